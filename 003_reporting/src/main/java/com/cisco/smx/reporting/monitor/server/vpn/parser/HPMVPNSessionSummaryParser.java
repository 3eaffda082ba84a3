/*
 * Holds the VPN type labels, a license-line regex and the summary column headings for session
 * summary output. parse returns the instance's result map unchanged and does not read the
 * collection object.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNSessionSummaryParser implements HPMDataParserIf {

	public static final String SSL_VPN 				= "SSL VPN";
	public static final String CLIENTLESS_ONLY 		= "Clientless only";
	public static final String CLIENT_BASED 		= "With client";
	public static final String EMAIL_PROXY 			= "Email Proxy";
	public static final String IPSEC_SITE_TO_SITE	= "IPsec LAN-to-LAN";
	public static final String IPSEC_REMOTE_ACCESS	= "IPsec Remote Access";
	
	/**
	 * Five groups: the label before the first colon, the numbers after it and after Configured and
	 * Active, and the rest after Load. Example: "IPsec : 10 Configured : 250 Active : 3 Load : 1%"
	 * gives "IPsec " with its trailing space, "10", "250", "3" and "1%".
	 */
	public static final String LICENSEINFO_REGEX = "\\s*(.*)\\s*:\\s*(\\d*)\\s*Configured\\s*:\\s*(\\d*)\\s*Active\\s*:\\s*(\\d*)\\s*Load\\s*:\\s*(\\d*.*)";
	/**
	 * Column headings in order: VPN type, then the active, cumulative, peak concurrent and
	 * inactive counts.
	 */
	private static final String[] sessionParams = {"VPNType","Active","Cumulative","Peak Concurrent","InActive"};
	
	private Class<HPMVPNSessionSummaryParser> clazz = HPMVPNSessionSummaryParser.class;
	private String SESSIONS_TOKEN = "Sessions:";
	private String LICENSE_TOKEN = "License Information:";
	private String NAC_TOKEN = "Active NAC Sessions:";
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private String commandID;

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		return retValuesMap;
	}
}
