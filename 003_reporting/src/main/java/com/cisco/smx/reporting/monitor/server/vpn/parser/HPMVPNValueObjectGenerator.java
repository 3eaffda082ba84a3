/*
 * Serves as the value-object creation step for VPN data and returns a new, empty ArrayList on
 * every call, without reading the collection object or the key list.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMValueObjectCreatorIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMDataIf;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;

import java.util.ArrayList;
import java.util.Collection;

public class HPMVPNValueObjectGenerator implements HPMValueObjectCreatorIf {

	private Class<HPMVPNValueObjectGenerator> clazz = HPMVPNValueObjectGenerator.class;

	@Override
	public Collection<HPMDataIf> creteValueObjects(
			HPMDataCollectionObj dco,
			Collection<HPMValueObjectKeys> valueObjectsKeyList) {
		
		// A fresh list per call, so a caller that adds to it does not affect later calls.
		ArrayList<HPMDataIf> voList = new ArrayList<HPMDataIf>();
		
		return voList;
	}

}
