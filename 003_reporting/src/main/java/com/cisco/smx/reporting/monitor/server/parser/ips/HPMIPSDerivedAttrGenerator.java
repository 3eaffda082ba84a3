/*
 * Implements derived-attribute generation for IPS data by returning a new, empty HashMap on every
 * call to generateDerivedAttrs, whatever cache key prefix and key list are passed.
 */
package com.cisco.smx.reporting.monitor.server.parser.ips;

import com.cisco.smx.reporting.monitor.data.processor.HPMDerviedAttrGeneratorIf;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class HPMIPSDerivedAttrGenerator implements HPMDerviedAttrGeneratorIf {
	public static int count = 0;

	@Override
	public HashMap<String, Serializable> generateDerivedAttrs(
			String cacheKeyPrefix,
			Collection<String> remainingDerAttrkeyList) {

		HashMap<String, Serializable> derivedAttrsMap = new HashMap<String, Serializable>();

		return derivedAttrsMap;

	}

}
