/*
 * Shared string names for VPN monitoring values, plus one array of command ids. Every constant
 * except the VPN_TYPE labels, the id array and the *_FIELD names has a value spelled exactly like
 * its own name. Code that matches these keys therefore depends on that exact text, and changing a
 * value changes the key every user of the constant sees.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMVPNConstants {

	/**
	 * Session figures by kind: IPSEC, SSL_CLIENTLESS and ANYCONNECT each have active, peak and
	 * users keys. SSL_CLIENTBASED's active key is here, while its peak, users and inactive keys
	 * come further down. ANYCONNECT also has an inactive key.
	 */
	public static final String RA_IPSEC_ACTIVE_SESSIONS = "RA_IPSEC_ACTIVE_SESSIONS";
	public static final String RA_IPSEC_PEAK_SESSIONS = "RA_IPSEC_PEAK_SESSIONS";
	public static final String RA_IPSEC_ACTIVE_USERS = "RA_IPSEC_ACTIVE_USERS"; 
	public static final String RA_SSL_CLIENTLESS_ACTIVE = "RA_SSL_CLIENTLESS_ACTIVE";
	public static final String RA_SSL_CLIENTLESS_PEAK = "RA_SSL_CLIENTLESS_PEAK"; 
	public static final String RA_SSL_CLIENTLESS_USERS = "RA_SSL_CLIENTLESS_USERS"; 
	public static final String RA_SSL_CLIENTBASED_ACTIVE = "RA_SSL_CLIENTBASED_ACTIVE";
	public static final String RA_ANYCONNECT_ACTIVE = "RA_ANYCONNECT_ACTIVE";
	public static final String RA_ANYCONNECT_PEAK = "RA_ANYCONNECT_PEAK";
	public static final String RA_ANYCONNECT_INACTIVE = "RA_ANYCONNECT_INACTIVE";
	public static final String RA_ANYCONNECT_USERS = "RA_ANYCONNECT_USERS"; 


	public static final String RA_SSL_CLIENTBASED_PEAK= "RA_SSL_CLIENTBASED_PEAK";
	public static final String RA_SSL_CLIENTBASED_USERS ="RA_SSL_CLIENTBASED_USERS";
	public static final String RA_SSL_CLIENTBASED_INACTIVE ="RA_SSL_CLIENTBASED_INACTIVE";
	/**
	 * Byte counters come in encrypted and decrypted pairs, for IPSEC and SSL only.
	 */
	public static final String RA_IPSEC_ENCRYPTED_BYTES = "RA_IPSEC_ENCRYPTED_BYTES";
	public static final String RA_IPSEC_DECRYPTED_BYTES = "RA_IPSEC_DECRYPTED_BYTES";
	public static final String RA_SSL_ENCRYPTED_BYTES = "RA_SSL_ENCRYPTED_BYTES";
	public static final String RA_SSL_DECRYPTED_BYTES = "RA_SSL_DECRYPTED_BYTES";
	public static final String RA_USER_SESSION_ID = "RA_USER_SESSION_ID";

	/**
	 * CERT_EXPIRY_DATE and CERT_EXPIRY_DATE_LONG are separate keys for the expiry, just as
	 * TOTAL_THROUGHPUT_BYTES and TOTAL_THROUGHPUT_KBPS are for throughput. Each pair member needs
	 * its own lookup.
	 */
	public static final String CERT_EXPIRY_DATE = "CERT_EXPIRY_DATE";
	public static final String CERT_STATUS = "CERT_STATUS";
	public static final String CERT_ASSOCIATED_TP = "CERT_ASSOCIATED_TP";
	public static final String TOTAL_THROUGHPUT_BYTES = "TOTAL_THROUGHPUT_BYTES";
	public static final String TOTAL_THROUGHPUT_KBPS = "TOTAL_THROUGHPUT_KBPS";
	public static final String CERT_EXPIRY_DATE_LONG = "CERT_EXPIRY_DATE_LONG";
	public static final String DEVICE_CLOCK = "DEVICE_CLOCK";
	
	public static final String SITE_TO_SITE_ACTIVE_SESSIONS = "SITE_TO_SITE_ACTIVE_SESSIONS";
	public static final String SITE_TO_SITE_PEAK_SESSIONS = "SITE_TO_SITE_PEAK_SESSIONS";
	/**
	 * Per-tunnel keys. S2S_TUNNELS_TABLE and RA_USERS_TABLE are distinct keys from these per-row
	 * S2S_TUNNEL_* and RA_USER_* names.
	 */
	public static final String S2S_TUNNEL_LOCAL_END_POINT = "S2S_TUNNEL_LOCAL_END_POINT";
	public static final String S2S_TUNNEL_SESSION_ID = "S2S_TUNNEL_SESSION_ID";
	public static final String S2S_TUNNEL_REMOTE_END_POINT = "S2S_TUNNEL_REMOTE_END_POINT";
	public static final String S2S_TUNNEL_LOCAL_SUBNET = "S2S_TUNNEL_LOCAL_SUBNET";
	public static final String S2S_TUNNEL_REMOTE_SUBNET = "S2S_TUNNEL_REMOTE_SUBNET";
	public static final String S2S_TUNNEL_START_TIME = "S2S_TUNNEL_START_TIME";
	public static final String S2S_TUNNEL_UPTIME = "S2S_TUNNEL_UPTIME";
	public static final String S2S_TUNNEL_THROUGHPUT = "S2S_TUNNEL_THROUGHPUT";
	public static final String S2S_TUNNEL_ENCRYPTION = "S2S_TUNNEL_ENCRYPTION";
	public static final String S2S_TUNNELS_TABLE = "S2S_TUNNELS_TABLE";
	public static final String RA_USERS_TABLE = "RA_USERS_TABLE";
	public static final String RA_USER_NAME = "RA_USER_NAME";
	public static final String RA_USER_GROUP_POLICY = "RA_USER_GROUP_POLICY";
	public static final String RA_USER_GATEWAY = "RA_USER_GATEWAY";
	public static final String RA_USER_ASSIGNED_IP = "RA_USER_ASSIGNED_IP";
	public static final String RA_USER_PUBLIC_IP = "RA_USER_PUBLIC_IP";
	public static final String RA_USER_LOGIN_TIME = "RA_USER_LOGIN_TIME";
	public static final String RA_USER_SESSION_DURATION = "RA_USER_SESSION_DURATION";
	public static final String RA_USER_INACTIVITY_DURATION = "RA_USER_INACTIVITY_DURATION";
	public static final String RA_USER_THROUGHPUT = "RA_USER_THROUGHPUT";
	public static final String RA_USER_CLIENT_VERSION = "RA_USER_CLIENT_VERSION";
	public static final String RA_USER_EP_OS = "RA_USER_EP_OS";
	public static final String RA_USER_AUTH_METHOD = "RA_USER_AUTH_METHOD";
	public static final String RA_USER_ENCRYPTION = "RA_USER_ENCRYPTION";
	public static final String RA_USER_TUNNEL_TYPE = "RA_USER_TUNNEL_TYPE";
	
	/**
	 * Unlike the keys above, these values are display text with spaces and mixed case, so an
	 * equals check must match them character for character.
	 */
	public static final String VPN_TYPE_RA_IPSEC = "RA IPSec Sessions";
	public static final String VPN_TYPE_RA_SSL_CLIENTLESS = "RA SSL Clientless Sessions";
	public static final String VPN_TYPE_RA_SSL_CLIENTBASED = "RA SSL Clientbased Sessions";
	public static final String VPN_TYPE_RA_ANYCONNECT = "RA Anyconnect Sessions";
	public static final String VPN_TYPE_SITE_TO_SITE = "Site-to-Site Tunnels";
	
	public static final String S2S_TUNNEL_LOCAL_ENDPOINTS_MAP = "S2S_TUNNEL_LOCAL_ENDPOINTS_MAP";
	public static final String CA_CERTIFICATES = "CA_CERTIFICATES";	
	public static final String LICENSE_INFO = "LICENSE_INFO";
	public static final String VPN_SUMMARY = "VPN_SUMMARY";
	
	/**
	 * A one-element array, so code that loops over it sees exactly one id.
	 */
	public static final Integer[] RAVPN_USERS_COMMAND_IDS =  { 5013 };
	
	/**
	 * Lowercase names in the same style as the *_FIELD constants in CommonDataConstants, for
	 * example "ra_ipsec" rather than "RA_IPSEC".
	 */
	public static final String S2S_TUNNELS_FIELD = "s2s_tunnels";
	public static final String RA_IPSEC_FIELD = "ra_ipsec";
	public static final String RA_CLIENTBASED_FIELD = "ra_clientbased";
	public static final String RA_CLIENTLESS_FIELD = "ra_clientless";
	public static final String TOTAL_THROUGHPUT_FIELD = "throughput";
	
}
