/*
 * Parser for remote-access user count output. parse returns the instance's result map without
 * reading the collection object. The constants hold CLI commands that filter session listings down
 * to lines containing "sername". They also hold a regex that captures the text between "Username
 * :" and " Index :".
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNRAUserCountParser implements HPMDataParserIf {
	/**
	 * Group 1 is greedy and the \s* after it can match nothing, so the capture may keep trailing
	 * spaces; only the one space required before Index is left out.
	 */
	public static final String USERNAME_REGEX = "\\s*Username\\s*:\\s*(.*)\\s* Index\\s*:.*";
	private static final String SHOW_RA_IPSEC_USER_COUNT = "show vpn-sessiondb remote | in sername";
	private static final String SHOW_RA_CLIETLESS_USER_COUNT = "show vpn-sessiondb webvpn | in sername";
	private static final String SHOW_RA_CLIENTBASED_USER_COUNT = "show vpn-sessiondb svc | in sername";
	private static final String SHOW_RA_IPSEC_84X_USER_COUNT = "show vpn-sessiondb ra-ikev1-ipsec | in sername";
	private static final String SHOW_RA_CLIENTBASED_84X_USER_COUNT = "show vpn-sessiondb anyconnect | in sername";

	
	private Class<HPMVPNRAUserCountParser> clazz = HPMVPNRAUserCountParser.class;
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private String commandID;

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		
		return retValuesMap;
	}
}
