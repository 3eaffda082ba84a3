/*
 * Parser for license data output. parse returns the instance's result map without reading the
 * collection object, so a fresh instance hands back an empty map. Constants declare a newline
 * separator, a usage-summary heading and a colon delimiter.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNLicenseDataParser84X  implements HPMDataParserIf{

	private static final String LINE_SEPERATOR= "\n";
	private static final String VPN_USAGE_STR = "VPN Licenses Usage Summary";
	private static final String LICENSE_DELIMITOR = ":";
	
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private String commandID;
	private Class<HPMVPNLicenseDataParser84X> clazz = HPMVPNLicenseDataParser84X.class; 

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		return retValuesMap;
	}

}
