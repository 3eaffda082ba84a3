/*
 * Declares labels, section tokens, limit labels and a two-pair field regex for a session summary
 * layout that spells IPSec and WebVPN this way. parse returns the instance's result map unchanged.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNSessionSummaryParser7X implements HPMDataParserIf {

	public static final String SSL_VPN 				= "SSL VPN";
	public static final String WEBVPN 				= "WebVPN";
	public static final String SVC_VPN 				= "SSL VPN Client (SVC)";
	public static final String EMAIL_PROXY 			= "Email Proxy";
	public static final String IPSEC_SITE_TO_SITE	= "IPSec LAN-to-LAN";
	public static final String IPSEC_REMOTE_ACCESS	= "IPSec Remote Access";
	
	/**
	 * Captures two label and number pairs from one line. Example: "IPSec : 5 WebVPN : 2" yields
	 * "IPSec ", "5", "WebVPN " and "2". The greedy first label backtracks to the first colon
	 * because a second pair must still follow.
	 */
	public static final String FIELD_VALUE_REGEX = "\\s*(.*)\\s*:\\s*(\\d+)\\s*(.*)\\s*:\\s*(\\d+)\\s*";
	
	private Class<HPMVPNSessionSummaryParser7X> clazz = HPMVPNSessionSummaryParser7X.class;
	private String ACTIVE_SESSIONS_TOKEN = "Active Sessions:";
	private String SESSION_OTHER_TOKEN = "Session Information:";
	private static final String IPSEC_LIMIT = "IPSec Limit";
	private static final String WEBVPN_LIMIT = "WebVPN Limit";
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private String commandID;

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		
		return retValuesMap;
	}
}
