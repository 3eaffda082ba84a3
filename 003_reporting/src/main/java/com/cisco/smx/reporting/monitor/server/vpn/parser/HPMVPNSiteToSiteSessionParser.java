/*
 * Declares the session header, session ID texts, IKE and IPsec labels, a slash delimiter and an
 * "Index: " prefix for LAN-to-LAN detail output. parse returns the instance's table unchanged and,
 * unlike the other parse methods here, declares no HPMException.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNSiteToSiteSessionParser implements HPMDataParserIf{


	private static final Class<HPMVPNSiteToSiteSessionParser> clazz = HPMVPNSiteToSiteSessionParser.class;
	private static String  SESSION_TYPE = "Session Type: LAN-to-LAN Detailed";
	/**
	 * Keeps the trailing colon that SESS_ID_KEY leaves out.
	 */
	private static String  SESSION_ID = "Session ID:";
	private static String  SESS_ID_KEY = "Session ID";
	private static String  IKE_KEY = "IKE"; 
	private static String  IPSEC = "Type: IPsec";
	private static String  IPSEC_KEY = "IPsec";
	private String DELIMITER = "/";
	
	private HashMap<String, Serializable> table = new HashMap<String, Serializable>();
	private String commandID;
	private boolean is7XDevice = false;
	private static String SESSION_ID_7X = "Index: ";

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj) {
		return table;
	}
}
