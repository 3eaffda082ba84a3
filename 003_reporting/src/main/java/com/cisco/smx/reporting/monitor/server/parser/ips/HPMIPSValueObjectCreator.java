/*
 * Implements the value-object creator interface for IPS data: creteValueObjects ignores its
 * collection object and key list and returns null, so a caller gets no collection back from it and
 * has to check for null.
 */
package com.cisco.smx.reporting.monitor.server.parser.ips;

import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMValueObjectCreatorIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.Collection;

public class HPMIPSValueObjectCreator implements HPMValueObjectCreatorIf {
	public final Class<HPMIPSValueObjectCreator> clazz = HPMIPSValueObjectCreator.class;

	@Override
	public Collection<HPMDataIf> creteValueObjects(
			HPMDataCollectionObj dataCollectionObj,
			Collection<HPMValueObjectKeys> valueObjectsKeyList) {
		return null;
	}

}
