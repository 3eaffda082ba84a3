/*
 * Gathers the string keys and fixed values shared by the firewall monitoring code. They fall into
 * metric key names, section and field tokens, HPMData field names, fallback texts, and a numeric
 * sentinel. HPMFWIFTable reads its interface maps with the FW_IF_* keys and IF_CRC.
 * HPMFWHealthData uses UNDEFINED as the starting value of its drop counters. All are compile-time
 * constants, so Java copies their values into the classes that use them; after changing a value,
 * recompile those classes as well.
 */
package com.cisco.smx.reporting.monitor.shared.data.firewall;

public class FWDataConstants {
	
	
	/*
	 * metrics info
	 */
	public static final String MEM_USED = "MEM_USED";
	public static final String MEM_FREE = "MEM_FREE";
	
	public static final String FW_IF_THROUGHPUT = "FW_IF_THROUGHPUT";
	public static final String FW_IF_DROPPED_PKTS = "FW_IF_DROPPED_PKTS";
	public static final String FW_IF_ADMIN_STATUS = "FW_IF_ADMIN_STATUS";
	public static final String FW_IF_LINE_STATUS = "FW_IF_LINE_STATUS";
	public static final String FW_IF_INPUT_BYTE_COUNT = "FW_IF_INPUT_BYTE_COUNT";
	public static final String FW_IF_OUTPUT_BYTE_COUNT = "FW_IF_OUTPUT_BYTE_COUNT";
	/**
	 * The next four values drop the FW_ prefix that their constant names carry. Any code that
	 * fills an interface map must use these constants, or HPMFWIFTable will read null.
	 */
	public static final String FW_IF_PKTS_ALLOWED = "IF_PKTS_ALLOWED";
	public static final String FW_IF_AVG_PKT_SIZE = "IF_AVG_PKT_SIZE";
	public static final String FW_IF_INPUT_PKT_RATE = "IF_INPUT_PKT_RATE";
	public static final String FW_IF_OUTPUT_PKT_RATE = "IF_OUTPUT_PKT_RATE";
	/**
	 * These six values are mixed-case single words. Map lookups are case sensitive, so "Overrun"
	 * and "OVERRUN" are different keys.
	 */
	public static final String FW_IF_Overrun = "Overrun";
	public static final String FW_IF_Frame = "Frame";
	public static final String FW_IF_Broadcast = "Broadcast";
	public static final String FW_IF_Underrun = "Underrun";
	public static final String FW_IF_Collision = "Collision";
	public static final String FW_IF_Late_Collision = "Late_Collision";
	
	/**
	 * The key under which the per-interface table sits, next to the per-device FW_ metrics below.
	 */
	public static final String FW_IF_TABLE = "FW_IF_TABLE";

	public static final String FW_THROUGHPUT = "FW_THROUGHPUT";
	public static final String FW_DROPPED_PKTS = "FW_DROPPED_PKTS";
	public static final String FW_CONNS = "FW_CONNS";
	public static final String FW_TRANSLATIONS = "FW_TRANSLATIONS";
	public static final String FW_CONNS_MAX = "FW_CONNS_MAX";
	public static final String FW_TRANSLATIONS_MAX = "FW_TRANSLATIONS_MAX";
	public static final String FW_CONNS_RATE = "FW_CONNS_RATE";
	public static final String FW_TRANSLATION_RATE = "FW_TRANSLATION_RATE";
	public static final String FW_FOVER_STATUS = "FW_FOVER_STATUS";
	public static final String FW_FOVER_PEER = "FW_FOVER_PEER";
	public static final String FW_FOVER_DATE = "FW_FOVER_DATE";
	public static final String FW_FOVER_REASON = "FW_FOVER_REASON";
	public static final String FW_FOVER_OCCURRED = "FW_FOVER_OCCURRED";
	public static final String FW_FOVER_HOST_ROLE = "FW_FOVER_HOST_ROLE";
	public static final String FW_FOVER_HOST_STATUS = "FW_FOVER_HOST_STATUS";
	public static final String FW_FOVER_HOST_DATE = "FW_FOVER_HOST_DATE";
	public static final String FW_FOVER_HOST_REASON = "FW_FOVER_HOST_REASON";
	public static final String FW_FOVER_PEER_ROLE = "FW_FOVER_PEER_ROLE";
	public static final String FW_FOVER_PEER_STATUS = "FW_FOVER_PEER_STATUS";
	public static final String FW_FOVER_PEER_DATE = "FW_FOVER_PEER_DATE";
	public static final String FW_FOVER_PEER_REASON = "FW_FOVER_PEER_REASON";
	public static final String FW_UPTIME = "FW_UPTIME";
	public static final String FW_CONFIG_MODIFIED = "FW_CONFIG_MODIFIED";
	public static final String FW_CONFIG_MODIFIED_VALUE = "FW_CONFIG_MODIFIED_VALUE";
	public static final String FW_CONFIG_SAVED_VALUE = "FW_CONFIG_SAVED_VALUE";
	public static final String FW_CONTEXT_MODE = "FW_CONTEXT_MODE";
	
	public static final String METRICS_INFO = "METRICS_INFO";
	
	/**
	 * Bare upper-case tokens from BEGIN to END name sections and fields. They are kept apart from
	 * the FW_ metric keys, and two constants must not share one value where both are read from the
	 * same map.
	 */
	public static final String BEGIN = "BEGIN";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String VERSION = "VERSION";
	public static final String ASA = "ASA";
	public static final String UPTIME = "UPTIME";
	public static final String CONFIG_MOD = "CONFIG_MOD";
	public static final String CONFIG_SAVED = "CONFIG_SAVED";
	public static final String INTERFACE = "INTERFACE";
	public static final String PHYSICALPORT = "PHYSICALPORT";
	public static final String VLAN = "VLAN";
	public static final String IP = "IP";
	public static final String MASK = "MASK";
	/**
	 * These counter tokens use short values ("IBC", "OBC", "IPC", "DPC", "RB", "CRC", "COLL")
	 * rather than their names. IF_CRC is also the key HPMFWIFTable uses to read a row's CRC count.
	 */
	public static final String INPUT_BYTE_COUNT = "IBC";
	public static final String OUTPUT_BYTE_COUNT = "OBC";
	public static final String INPUT_PKT_COUNT = "IPC";
	public static final String DROP_PKT_COUNT = "DPC";
	public static final String IF_RB = "RB";
	public static final String IF_CRC = "CRC";
	public static final String IF_COLLISION = "COLL";
	public static final String MEM = "MEM";
	public static final String FREE = "FREE";
	public static final String USED = "USED";
	
	public static final String CPU = "CPU";
	public static final String CPUCORES = "CPUCORES";
	public static final String PERFMON = "PERFMON";
	public static final String XLATES = "XLATES";
	public static final String CONNECTIONS = "CONNECTIONS";
	public static final String CONN = "CONN";
	public static final String XLATE = "XLATE";
	/**
	 * CUR and MAX sit beside CONN and XLATE as separate tokens, one for the current figure and one
	 * for the maximum.
	 */
	public static final String CUR = "CUR";
	public static final String MAX = "MAX";
	public static final String FOVER = "FOVER";
	/**
	 * NOT_CONFIGURED is the token and NOT_CONFIGURED_VALUE is the readable text that goes with it;
	 * do not swap the two.
	 */
	public static final String NOT_CONFIGURED = "NOT_CONFIGURED";
	public static final String NOT_CONFIGURED_VALUE = "Not Configured";
	
	/**
	 * The constant name differs from its value "CONFIGURED", so a search for the literal will not
	 * find FOVER_CONFIGURED.
	 */
	public static final String FOVER_CONFIGURED = "CONFIGURED";
	public static final String THIS_HOST = "THIS_HOST";
	public static final String OTHER_HOST = "OTHER_HOST";

	public static final String BLOCK = "BLOCK";
	public static final String SA = "SA";
	public static final String TUNNEL = "TUNNEL";
	
	public static final String PWR = "PWR";
	public static final String CFAN = "CFAN";
	public static final String PROCTEMP = "PROCTEMP";
	public static final String CHASSISTEMP = "CHASSISTEMP";
	
	/**
	 * The int -1 that HPMFWHealthData's constructor assigns to its four drop-packet counters, so
	 * that a counter never set can be told apart from a real zero.
	 */
	public static final int UNDEFINED = -1;
	/**
	 * Two separate fallback texts are kept; code that compares against one will not match the
	 * other.
	 */
	public static final String UNKNOWN = "Unknown";
	public static final String NOT_AVAILABLE = "Not Available";
		
	public static final String END = "END";
	
	/*
	 * HPMData fields
	 */
	public static final String CONNS_FIELD = "conns";
	public static final String XLATES_FIELD = "xlates";
	
	public static final String CONN_RATE_FIELD = "conn_rate";
	
	public static final String XLATE_RATE_FIELD = "xlate_rate";
	
	public static final String THROUGHPUT_FIELD = "throughput";
	public static final String DROPPED_PKTS_FIELD = "dropped_pkts";
	
	/**
	 * These constants carry the FW_ prefix in their names but have lower-case values, unlike
	 * FW_DROPPED_PKTS ("FW_DROPPED_PKTS"). They name the four drop categories held separately in
	 * HPMFWHealthData.
	 */
	public static final String FW_DROPPED_PKTS_ACL_DROP = "dropped_pkts_acl_drop";
	public static final String FW_DROPPED_PKTS_SCANNING_THREAT = "dropped_pkts_scanning_threat";
	public static final String FW_DROPPED_PKTS_INSP_DROP = "dropped_pkts_insp_drop";
	public static final String FW_DROPPED_PKTS_SYN_ATTACK = "dropped_pkts_syn_attack";
	
	/**
	 * Declared long, so it enters long arithmetic without a cast.
	 */
	public static final long DEFAULT_ASDM_POLL_TIME=10;
}
