/*
 * Declares the VPN type labels and column headings for a session summary headed by "VPN Session
 * Summary". Its site-to-site and IKEv1 remote-access labels differ from those of the other summary
 * parsers. parse returns the instance's result map unchanged.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNSessionSummaryParser84X implements HPMDataParserIf {

	public static final String SSL_VPN 				 = "SSL VPN";
	public static final String CLIENTLESS_VPN 		 = "Clientless VPN";
	public static final String CLIENT_BASED 		 = "With client";
	public static final String EMAIL_PROXY 			 = "Email Proxy";
	public static final String IPSEC_SITE_TO_SITE	 = "Site-to-Site VPN";
	public static final String IPSEC_REMOTE_ACCESS_IKEv1	 = "IKEv1 IPsec/L2TP IPsec";
	public static final String ANYCONNECT_CLIENT	 = "AnyConnect Client";
	
	/**
	 * Same column order as the other summary heading list, but the peak heading is shortened to
	 * "Peak Concur".
	 */
	private static final String[] sessionParams = {"VPNType","Active","Cumulative","Peak Concur","InActive"};
	
	private Class<HPMVPNSessionSummaryParser84X> clazz = HPMVPNSessionSummaryParser84X.class;
	private String VPN_SESSIONS_TOKEN = "VPN Session Summary";
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private String commandID;

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		return retValuesMap;
	}
}
