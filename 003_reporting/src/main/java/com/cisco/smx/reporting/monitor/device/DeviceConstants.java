/*
 * Shared device-level constants: numeric codes with matching display labels, bit flags, dotted
 * device-type keys, error-code strings, property keys and message text. Declaring them in an
 * interface makes each field implicitly public, static and final, so a class that implements it
 * can use the names unqualified. Some groups are bit flags meant to be OR-combined and tested with
 * a mask, while others are plain codes where only one value applies. A few label arrays line up
 * with code values by index, as noted on each. There is no state and no required call order; the
 * only nested type is the memory-check enum.
 */
package com.cisco.smx.reporting.monitor.device;

import java.io.Serializable;

/**
 * Extending Serializable adds no methods; it makes any implementing class serializable as a type,
 * while these static constants are never part of serialized instance state.
 */
public interface DeviceConstants extends Serializable
{
	/**
	 * <code>ID_UNDEFINED</code> : Used when ID is not defined yet.
	 */
    public static final long ID_UNDEFINED = -1L;
    
	/**
	 * <code>CONTAINMENT_ROOT_ID</code> : Id of the root node.
	 */
    public static final long CONTAINMENT_ROOT_ID = 0L;
    
    /**
	 * <code>CONTAINMENT_ROOT_NAME</code> : Objects are stored in root node.
	 */
    public static final String CONTAINMENT_ROOT_NAME = "Physical Containment";
    
    /**
	 * <code>CONTAINMENT_ROOT_DESC</code> : Objects are stored in root node.
	 */
    public static final String CONTAINMENT_ROOT_DESC = "Physical Containment Root Node";

    /**
     * HTTP server port
     */
    public static final int HTTP_SERVER_PORT = 80;
    
    /**
     * HTTPS server port
     */
    public static final int HTTPS_SERVER_PORT = 443;

    /**
     * EMPTY_STRING : "" Used as constant.
     */
    public static final String EMPTY_STRING = "";
    
    /**
     * Dynamic IP address default value.
     */
    public static final String DEFAULT_DYANMIC_IP_ADDRESS = "0.0.0.0";

    public static final String SNMP_AUTH_ALGO_MD5 = "MD5";

    public static final String SNMP_AUTH_ALGO_SHA = "SHA";
    /*
     * ####################################################
     * Device deployment type properties. 
     * ####################################################
     */
    // Device deployment type flags.
    public static final int DCS_DEPLOYMENT_TYPE_DEVICE = 1;
    /**
     * Deployment types are powers of two (1, 2, 4, 8, 16), so several can be OR-combined in one
     * int and tested with a mask; for example DEVICE | AUS gives 5, and 5 &
     * DCS_DEPLOYMENT_TYPE_FILE is 0.
     */
    public static final int DCS_DEPLOYMENT_TYPE_FILE   = 2;
	public static final int DCS_DEPLOYMENT_TYPE_AUS  = 4;
	public static final int DCS_DEPLOYMENT_TYPE_CNS  = 8;
	public static final int DCS_DEPLOYMENT_TYPE_TMS  = 16;

    /**
     * One display label per deployment flag, in the same order; the strings have no link to the
     * bit values, so a combined mask stands for several labels at once.
     */
    public static final String DCS_DEPLOYMENT_TYPE_DEVICE_LABEL = "Device";
    public static final String DCS_DEPLOYMENT_TYPE_FILE_LABEL   = "File";
	public static final String DCS_DEPLOYMENT_TYPE_AUS_LABEL  = "AUS";
	public static final String DCS_DEPLOYMENT_TYPE_CNS_LABEL  = "CNS";
	public static final String DCS_DEPLOYMENT_TYPE_TMS_LABEL  = "TMS";
	/*
     * Deployment error actions on error deploying a device config
     */
    public static final int DCS_STOP_ON_DEPLOYMENT_ERROR      = 1;
    /**
     * Error actions are sequential codes 1 to 3, not bits, so combining them lands on another
     * code: 1 | 2 equals 3, the restore action.
     */
    public static final int DCS_CONTINUE_ON_DEPLOYMENT_ERROR  = 2;
    public static final int DCS_RESTORE_ON_DEPLOYMENT_ERROR   = 3;

    /*
     * ####################################################
     * Device transport protocol properties.
     * ####################################################
     */
    // Protocol flags.
    public static final int DCS_TRANSPORT_PROTOCOL_SSH               = 1;
    /**
     * Despite the flags comment above, protocol values are ordinal codes rather than bits; across
     * this group and the later ones every value from 1 to 22 is used exactly once, so two
     * protocols cannot share one int.
     */
    public static final int DCS_TRANSPORT_PROTOCOL_CNS               = 2;
    public static final int DCS_TRANSPORT_PROTOCOL_TELNET            = 5;
    public static final int DCS_TRANSPORT_PROTOCOL_SSL_BULK          = 7;
    public static final int DCS_TRANSPORT_PROTOCOL_TMS               = 11;
    public static final int DCS_TRANSPORT_PROTOCOL_AUS               = 12;
    public static final int DCS_TRANSPORT_PROTOCOL_CE_AUS            = 14;
    public static final int DCS_TRANSPORT_PROTOCOL_CE_CNS            = 15;
    public static final int DCS_TRANSPORT_PROTOCOL_NOT_APPLICABLE    = 16;
    public static final int DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_SSL   = 17;
    public static final int DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_TMS   = 18;
    public static final int DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_SSH   = 19;
    /**
     * The gateway Telnet code is 22 and sits before HTTP (20) and HTTPS (21), so declaration order
     * is not numeric order.
     */
    public static final int DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_TELNET = 22;
    public static final int DCS_TRANSPORT_PROTOCOL_HTTP				 = 20;
    public static final int DCS_TRANSPORT_PROTOCOL_HTTPS			 = 21;

    public static final int DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY       = 13;

    /**
     * These six codes fill the gaps 3, 4, 6, 8, 9 and 10 left by the first group, with 13 declared
     * just above.
     */
    public static final int DCS_TRANSPORT_PROTOCOL_SSL               = 3;
    public static final int DCS_TRANSPORT_PROTOCOL_RDEP              = 4;
    public static final int DCS_TRANSPORT_PROTOCOL_TFTP              = 6;
    public static final int DCS_TRANSPORT_PROTOCOL_SSL_INTERACTIVE   = 8;
    public static final int DCS_TRANSPORT_PROTOCOL_SSHv1             = 9;
    public static final int DCS_TRANSPORT_PROTOCOL_SSHv2             = 10;

    // Protocol labels.
    public static final String DCS_TRANSPORT_PROTOCOL_SSH_LABEL           = "SSH";
    /**
     * Each label pairs with the code of the same name above; the labels are display text and carry
     * no numeric value.
     */
    public static final String DCS_TRANSPORT_PROTOCOL_CNS_LABEL           = "CNS";
    public static final String DCS_TRANSPORT_PROTOCOL_TELNET_LABEL        = "Telnet";
    /**
     * The bulk SSL code (7), the SSL code (3) and the HTTPS code (21) all carry the label "HTTPS",
     * so a label alone does not identify one protocol code.
     */
    public static final String DCS_TRANSPORT_PROTOCOL_SSL_BULK_LABEL      = "HTTPS";
    public static final String DCS_TRANSPORT_PROTOCOL_TMS_LABEL           = "TMS";
    public static final String DCS_TRANSPORT_PROTOCOL_AUS_LABEL           = "AUS";
    public static final String DCS_TRANSPORT_PROTOCOL_CE_AUS_LABEL        = "CE (PIX/ASA)";
    public static final String DCS_TRANSPORT_PROTOCOL_CE_CNS_LABEL        = "CE (IOS)";
    public static final String DCS_TRANSPORT_PROTOCOL_NOT_APPLICABLE_LABEL= "Not Applicable";
    public static final String DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_SSL_LABEL   = "CNS-Gateway (HTTPS)";
    public static final String DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_TMS_LABEL   = "CNS-Gateway (TMS)";
    public static final String DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_SSH_LABEL   = "CNS-Gateway (SSH)";
    public static final String DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_TELNET_LABEL   = "CNS-Gateway (Telnet)";
    public static final String DCS_TRANSPORT_PROTOCOL_HTTP_LABEL		  = "HTTP";
    public static final String DCS_TRANSPORT_PROTOCOL_HTTPS_LABEL  		  = "HTTPS";

    public static final String DCS_TRANSPORT_PROTOCOL_CNS_GATEWAY_LABEL   = "CNS-Gateway";

    public static final String DCS_TRANSPORT_PROTOCOL_SSL_LABEL           = "HTTPS";
    public static final String DCS_TRANSPORT_PROTOCOL_RDEP_LABEL          = "RDEP";
    public static final String DCS_TRANSPORT_PROTOCOL_TFTP_LABEL          = "TFTP";
    public static final String DCS_TRANSPORT_PROTOCOL_SSL_INTERACTIVE_LABEL = "SSL Interactive";
    public static final String DCS_TRANSPORT_PROTOCOL_SSHv1_LABEL         = "SSH v1";
    public static final String DCS_TRANSPORT_PROTOCOL_SSHv2_LABEL         = "SSH v2";
    public static final int DCS_TIMEOUT_DEFAULT = 30;
    
    /**
     * Call-home modes run 0 to 2, with 0 meaning no call-home manager applies; they are numbered
     * apart from the management types below.
     */
    public static final int CALLHOME_MODE_NOT_APPLICABLE = 0;
    public static final int CALLHOME_MODE_AUS = 1;
    public static final int CALLHOME_MODE_CNS = 2;

    public static final String AUS_MANAGER_LABEL = "Auto Update Server";
    public static final String CNS_MANAGER_LABEL = "Configuration Engine";

    /**
     * The two labels follow call-home modes 1 and 2, so mode minus one selects a label:
     * CALLHOME_MODE_CNS (2) gives index 1, "Configuration Engine", while mode 0 has no entry and
     * would give index -1.
     */
    public static final String[] CALLHOME_MANAGER_LABELS = {AUS_MANAGER_LABEL, CNS_MANAGER_LABEL};
    

    /* DEVICE TYPES */
    public static final String TARGET_TYPE_PIX							= "TARGET.PIX";
    /**
     * Device types are dotted keys under the "TARGET." prefix, and more specific keys extend a
     * parent key, as "TARGET.ASA.L3" extends "TARGET.ASA".
     */
    public static final String TARGET_TYPE_ASA							= "TARGET.ASA";
    public static final String TARGET_TYPE_ASA_L3						= "TARGET.ASA.L3";
    public static final String TARGET_TYPE_ASA_L2						= "TARGET.ASA.L2";
    public static final String TARGET_TYPE_ASA_VC_L3	     			= "TARGET.ASA.VC.L3";
    public static final String TARGET_TYPE_ASA_VC_L2       			= "TARGET.ASA.VC.L2";
	public static final String TARGET_TYPE_ASA_SYS						= "TARGET.ASA.SYS";
	public static final String TARGET_TYPE_ASA_SYS_L3					= "TARGET.ASA.SYS.L3";
	public static final String TARGET_TYPE_ASA_SYS_L2					= "TARGET.ASA.SYS.L2";
    /**
     * A bare prefix match on "TARGET.FWSM" also matches the "TARGET.FWSM3" keys below, since no
     * dot follows; matching "TARGET.FWSM." keeps the two families apart.
     */
    public static final String TARGET_TYPE_FWSM							= "TARGET.FWSM";
    public static final String TARGET_TYPE_FWSM_L3						= "TARGET.FWSM.L3";
    public static final String TARGET_TYPE_FWSM_L2						= "TARGET.FWSM.L2";
	public static final String TARGET_TYPE_FWSM_VC_L3					= "TARGET.FWSM.VC.L3";
	public static final String TARGET_TYPE_FWSM_VC_L2					= "TARGET.FWSM.VC.L2";
	public static final String TARGET_TYPE_FWSM_SYS						= "TARGET.FWSM.SYS";
	public static final String TARGET_TYPE_FWSM_SYS_L3					= "TARGET.FWSM.SYS.L3";
	public static final String TARGET_TYPE_FWSM_SYS_L2					= "TARGET.FWSM.SYS.L2";
    public static final String TARGET_TYPE_RTR							= "TARGET.RTR";
    public static final String TARGET_TYPE_IDS									= "TARGET.IDS";
    public static final String TARGET_TYPE_RTR_IPS             					= "TARGET.RTR.IPS";
    public static final String TARGET_TYPE_LEGACY_RTR           				= "TARGET.LEGACY.RTR";
    public static final String TARGET_TYPE_DESKTOP_SWITCHES             		= "TARGET.DESK.SWITCH";
    /**
     * These keys nest further: "TARGET.CAT6K.FWSM.VC.L3" begins with both "TARGET.CAT6K" and
     * "TARGET.CAT6K.FWSM".
     */
    public static final String TARGET_TYPE_CAT6K          					= "TARGET.CAT6K";
    public static final String TARGET_TYPE_CAT6K_FWSM_L3  					= "TARGET.CAT6K.FWSM.L3";
    public static final String TARGET_TYPE_CAT6K_FWSM_L2					= "TARGET.CAT6K.FWSM.L2";
    public static final String TARGET_TYPE_CAT6K_FWSM_SYS_L3 				= "TARGET.CAT6K.FWSM.SYS.L3";
    public static final String TARGET_TYPE_CAT6K_FWSM_SYS_L2				= "TARGET.CAT6K.FWSM.SYS.L2";
    public static final String TARGET_TYPE_CAT6K_FWSM_VC_L2 		        = "TARGET.CAT6K.FWSM.VC.L2";
    public static final String TARGET_TYPE_CAT6K_FWSM_VC_L3                 = "TARGET.CAT6K.FWSM.VC.L3";
    public static final String TARGET_TYPE_FWSM3_L3        					= "TARGET.FWSM3.L3";
	public static final String TARGET_TYPE_FWSM3_L2							= "TARGET.FWSM3.L2";
	public static final String TARGET_TYPE_FWSM3_SYS						= "TARGET.FWSM3.SYS";
	public static final String TARGET_TYPE_FWSM3_VC_L2				        = "TARGET.FWSM3.VC.L2";
	public static final String TARGET_TYPE_FWSM3_VC_L3                      = "TARGET.FWSM3.VC.L3";
	public static final String TARGET_TYPE_CAT6K_FWSM       				= "TARGET.CAT6K.FWSM";
	public static final String TARGET_TYPE_CAT6K_FWSM_VC    				= "TARGET.CAT6K.FWSM.VC";
	/**
	 * The undefined key keeps the "TARGET." prefix, so a check on that prefix alone also accepts
	 * it.
	 */
	public static final String TARGET_UNDEFINED    							= "TARGET.UNDEFINED";

	/**
	 * These two parent keys are prefixes of the matching ".L2" and ".L3" keys declared earlier.
	 */
	public static final String TARGET_TYPE_ASA_VC          = "TARGET.ASA.VC";
	public static final String TARGET_TYPE_FWSM_VC         = "TARGET.FWSM.VC";
    
    /*
     * Management Type properties.
     */
    public static final int    MGMT_TYPE_STANDARD_MANAGED         = 0;
    /**
     * Management types run 0 to 7 with no gaps once MGMT_TYPE_CALLHOME (2) below is counted, and
     * each value is the index of its label in mgmtTypesAll.
     */
    public static final int    MGMT_TYPE_STANDARD_UNMANAGED       = 1;

    public static final int    MGMT_TYPE_DYNAMIC_IP_AUS_MANAGED   = 3;
    public static final int    MGMT_TYPE_DYNAMIC_IP_CNS_MANAGED   = 4;
    public static final int    MGMT_TYPE_DYNAMIC_IP_CNS_GATEWAY   = 5;
    public static final int    MGMT_TYPE_CALLHOME_CE              = 6;
    public static final int    MGMT_TYPE_CALLHOME_AUS             = 7;
    /**
     * Declared last but valued 2, which is why mgmtTypesAll holds "Call Home" at index 2, between
     * "Unmanaged" and "Dynamic IP (AUS)".
     */
    public static final int    MGMT_TYPE_CALLHOME = 2;
    

    /**
     * Indexed by management type: mgmtTypesAll[MGMT_TYPE_DYNAMIC_IP_CNS_GATEWAY] is
     * mgmtTypesAll[5], "Dynamic IP (CNS Gateway)"; the eight entries cover values 0 to 7, so any
     * other value is out of bounds.
     */
    public static final String[] mgmtTypesAll = {
        "Managed",
        "Unmanaged",
        "Call Home",
        "Dynamic IP (AUS)",
        "Dynamic IP (CE)",
        "Dynamic IP (CNS Gateway)",
        "CE Managed",
        "AUS Managed"
    };

    /*
     * State property bit flags.
     */
    public static final int STATE_DELETED_IN_DCR 					= 1;
    /**
     * State values are single bits (1 to 32) combined in one int; for example 1 | 4 = 5 marks a
     * device both deleted and not deployable, and state & STATE_NOT_DEPLOYABLE is nonzero exactly
     * when that bit is set.
     */
    public static final int STATE_ANCESTOR_DELETED_IN_DCR 			= 2;
    public static final int STATE_NOT_DEPLOYABLE = 4;
    public static final int STATE_BROKEN_ON_UPGRADE = 8;
    public static final int STATE_VC_NEW = 16; //Marks a virtual device's state as new
    public static final int STATE_NO_CALLHOME_SERVER = 32;
	
    
//  exception codes which can be passed on to the UI

	public static final String EX_CODE_ILLEGAL_ARGUMENTS           = "ILLEGAL_ARGUMENTS";
	/**
	 * Each code string equals its constant name without the EX_CODE_ prefix.
	 */
	public static final String EX_CODE_DUPLICATE_DEVICE_NAME       = "DUPLICATE_DEVICE_NAME";
	public static final String EX_CODE_DUPLICATE_DNS_NAME          = "DUPLICATE_DNS_NAME";
	public static final String EX_CODE_MANDATORY_ATTRIBUTES_NOT_SPECIFIED = "MANDATORY_ATTRIBUTES_NOT_SPECIFIED";
    public static final String EX_CODE_DCR_CONNECTION_ERROR		   = "DCR_CONNECTION_ERROR";
    public static final String EX_CODE_DATABASE_EXCEPTION          = "DATABASE_EXCEPTION";
    public static final String EX_CODE_OBJECT_NOT_FOUND            = "OBJECT_NOT_FOUND";
    public static final String EX_CODE_DCR_EXCEPTION               = "DCR_EXCEPTION";
    public static final String EX_CODE_INTERNAL_ERROR              = "INTERNAL_ERROR";
    
    /*
     * SNMP V3 Defines.
     */
    public static final String SNMP_V3_AUTH_SHA_1        = "SHA-1";
    /**
     * This list spells SHA as "SHA-1", while SNMP_AUTH_ALGO_SHA near the top is "SHA", so a value
     * from one set never equals the SHA entry of the other; MD5 is spelled the same in both.
     */
    public static final String SNMP_V3_AUTH_MD5        = "MD5";
    /**
     * SHA-1 comes first, so element 0 is "SHA-1" and element 1 is "MD5".
     */
    public static final String[] SNMP_V3_AUTH_ALGORITHMS = new String[] {SNMP_V3_AUTH_SHA_1, SNMP_V3_AUTH_MD5};

    /*
     * HTTP Modes
     */
    public static final int HTTP_MODE = 0;
    public static final int HTTPS_MODE = 1;
    public static final String HTTP_MODE_LABEL = "HTTP";
    public static final String HTTPS_MODE_LABEL = "HTTPS";
    /**
     * The array lists HTTPS first, so its indexes do not match the mode codes:
     * HTTP_MODES[HTTP_MODE] is HTTP_MODES[0], which is "HTTPS".
     */
    public static final String[] HTTP_MODES = {HTTPS_MODE_LABEL, HTTP_MODE_LABEL};

    /*
     * Default Admin String Properties
     */
    public static final String DEFAULT_PROTOCOL_PIX_ADMIN_STR = "dev.pix.protocol";
    public static final String DEFAULT_PROTOCOL_IOS_RTR_ADMIN_STR = "dev.ios.router.protocol";
    public static final String DEFAULT_PROTOCOL_CAT6K_ADMIN_STR = "dev.cat6k.protocol";
    public static final String DEFAULT_PROTOCOL_IPS_ADMIN_STR = "dev.ids.protocol";
    public static final String DEFAULT_PROTOCOL_FWSM_ADMIN_STR = "dev.fwsm.protocol";
    public static final String DEFAULT_PROTOCOL_LEGACY_RTR_ADMIN_STR = "dev.legacy.router.protocol";
    public static final String DEFAULT_HTTPS_PORT_ADMIN_STR = "ssl.portnumber";
    /**
     * Same key string as DEFAULT_PROTOCOL_IPS_ADMIN_STR, so both constants name one property.
     */
    public static final String DEFAULT_HTTP_MODE_ADMIN_STR = "dev.ids.protocol";

    //OSMetaInfo Type
    public static final String OS_META_INFO = "OsMetaInfo";

    /**
     * <code>ADD_DEVICE_POLICIES</code>: Property specifies whether to add device policies.
     */
    public static final String ADD_DEVICE_POLICIES = "POLICIES";

    /**
     * <code>ROUTER_FAMILY_MDFID</code>: Strings for Router family MDFIDs.
     */
    public static final String ROUTER_FAMILY_MDFID = "268437899";
    /**
     * Family IDs are held as decimal digit strings rather than numbers, so equality with them
     * works on text, not numeric value.
     */
    public static final String CATALYST_FAMILY_MDFID = "270638920";
    public static final String SWITCH_FAMILY_MDFID = "268438038";

    /**
     * Strings for MDFIDs for which Licensing Status is Not Applicable
     */
  public static final String [] MDF_IDS_NOT_APPLICABLE_TOWARDS_LICESNING =
      {"278279418","999990417","999990418","280432811","281235665"};


  /**
   * Strings for MDFIDs for which Activation with Standard License is not allowed
   */
  public static final String [] MDF_IDS_NOT_ALLOWED_WITH_STANDARD_LICENSE =
      {"277997776","999990955"};

    /**
     * <code>INV_INIT_PARAM_PRIMARY_HTTP_MIGRATION</code>: Invalidation Init param for
     * Primary HTTP device migration.
     */
    public static final String INV_INIT_PARAM_PRIMARY_HTTP_MIGRATION = "primaryToHttpCredMigration";

    /**
     * <code>INV_INIT_PARAM_3_1_IPS_MIGRATION</code>: Invalidation Init param for
     * 3.1 ips migration
     */
    public static final String INV_INIT_PARAM_3_1_IPS_MIGRATION = "3_1_IPSMigration";

    public static final String DELETE_DEVICE_OPERATION = "delete device";
    /**
     * Both message parts end in two newlines, so text that follows either one begins after a blank
     * line.
     */
    public static final String DELETE_ERROR_MESSAGE_START = "Unable to delete the device.\n" +
                                                            "\n" ;
    public static final String DELETE_ERROR_MESSAGE_END   = "Please wait until the other user's operation " +
                                                            "is complete and then retry device deletion.\n"+
                                                            "\n" ;


    public static final String CHECK_ASA_MIN_MEM = "fwsvc.checkASAMinMemory";

    /**
     * Exact phrase including the uppercase "NOT"; String.contains and indexOf are case-sensitive,
     * so a text search finds only this casing.
     */
    public static final String ASA_MIN_MEM_SUBSTRING = "Minimum Memory Requirements NOT Met";
    
//  Levels of performance monitoring of a device.
    public static final int HPM_UNMONITORED = 0;
    /**
     * Performance monitoring levels are three exclusive codes 0 to 2, not bits.
     */
    public static final int HPM_ACTIVELY_MONITORED = 1;
    public static final int HPM_NON_ACTIVELY_MONITORED = 2;
    
//  Different levels of vpn monitoring. 
    public static final int HPM_VPN_UNMONITORED = 0;
    /**
     * The VPN levels act as bits: site-to-site is 1, remote access is 2, and both together is 1 |
     * 2 = 3, the value of HPM_VPN_S2S_AND_RA_MONITORED, so a mask with 1 or 2 tests each kind.
     */
    public static final int HPM_VPN_S2S_MONITORED = 1;
    public static final int HPM_VPN_RA_MONITORED = 2;
    public static final int HPM_VPN_S2S_AND_RA_MONITORED = 3;
    
    /**
     * <code>memoryChk</code>: Enum of the possible memory check results
     */
    public enum memoryChk { 
        /**
         * Declaration order gives ordinals 0, 1 and 2; reordering these constants changes
         * ordinal() and the order compareTo gives.
         */
        MIN_MEM_CHECK_NOT_REQUIRED,
        MIN_MEM_MET,
        MIN_MEM_NOT_MET
    };

}
