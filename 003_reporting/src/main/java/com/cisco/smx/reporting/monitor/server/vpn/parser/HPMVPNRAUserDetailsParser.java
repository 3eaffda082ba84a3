/*
 * Parser for remote-access user detail output. parse returns the instance's table without reading
 * the collection object. Fields hold session-type header strings, the "Session ID: " and "Index: "
 * prefixes, operating-system names and a limit of 100. There are also flags for session kind and
 * for is7XDevice, all false at first.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.HashMap;

public class HPMVPNRAUserDetailsParser implements HPMDataParserIf{
	
	private static String SESSION_TYPE_WEBVPN = "Session Type: WebVPN";
	private static String SESSION_TYPE_IPSEC = "Session Type: IPsec";
	private static String SESSION_TYPE_IPSEC_IKEv1 = "Session Type: IKEv1 IPsec";
	private static String SESSION_TYPE_SVC = "Session Type: SVC";
	private static String SESSION_ID = "Session ID: ";
	private static String SESSION_ID_7X = "Index: ";
	private static String SESSSION_TYPE_ANYCONNECT = "Session Type: AnyConnect Detailed";
	private static final int TOP_100 = 100;	
	private HashMap<String, Serializable> table = new HashMap<String, Serializable>();
	private Class<HPMVPNRAUserDetailsParser> clazz = HPMVPNRAUserDetailsParser.class; 
	private boolean webvpnSession = false;
	private boolean ipsecRAvpnSession = false;
	private boolean svcClientRAvpnSession = false;
	private boolean raAnyConnectSesion = false;
	private String commandID;
	private String EP_WINDOWS = "Windows";
	private String EP_LINUX = "Linux";
	private String topX = null;
	private String EP_MACINTOSH = "Macintosh";
	private String EP_MAC_OS = "Mac OS";
	private String EP_IPHONE = "iPhone";
	private String EP_IPHONE_OS = "iPhone OS";
	private boolean is7XDevice = false;

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		// Always the same map instance, so every call on this object returns one shared table.
		return table;
	}
}
