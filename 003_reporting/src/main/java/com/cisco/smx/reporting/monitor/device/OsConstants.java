/*
 * Numeric codes and matching display strings for a device's operating-system type, mode and
 * security context, plus option and module label strings. Each numeric group counts up from 0, and
 * the matching ALL_STR_ array lists labels in that order so a code indexes its label; the NO_IDS
 * arrays drop the IDS entry. Interface fields are implicitly public, static and final, so lines
 * with and without those modifiers mean the same.
 */
package com.cisco.smx.reporting.monitor.device;

import java.io.Serializable;

public interface OsConstants extends Serializable
{
	int OS_TYPE_UNDEFINED = 0;
	int OS_TYPE_IOS   = 1;
	int OS_TYPE_CATOS = 2;
	int OS_TYPE_PIX   = 3;
	int OS_TYPE_FWSM  = 4;
	int OS_TYPE_IDS   = 5;
	int OS_TYPE_ASA   = 6;
	
	/**
	 * Listed in value order, so ALL_OS_TYPES[i] equals i for 0 to 6.
	 */
	int ALL_OS_TYPES [] = { OS_TYPE_UNDEFINED, OS_TYPE_IOS, OS_TYPE_CATOS, OS_TYPE_PIX, OS_TYPE_FWSM, OS_TYPE_IDS, OS_TYPE_ASA};
	
    /**
     * Without IDS (5) the positions shift: index 5 holds OS_TYPE_ASA (6), so index and code no
     * longer match here.
     */
    int ALL_OS_TYPES_NO_IDS [] = { OS_TYPE_UNDEFINED, OS_TYPE_IOS, OS_TYPE_CATOS, OS_TYPE_PIX, OS_TYPE_FWSM, OS_TYPE_ASA};
    
	String  STR_OS_TYPE_UNDEFINED         = "UNDEFINED";
    String  STR_OS_TYPE_IOS               = "IOS";
    String  STR_OS_TYPE_IOS_CURRENT       = "IOS - 12.3+";
    String  STR_OS_TYPE_IOS_LEGACY        = "IOS - 12.2, 12.1";
    String  STR_OS_TYPE_IOS_CATALYST      = "IOS - Catalyst Switch/7600";
    String  STR_OS_TYPE_CATOS             = "CATOS";
    String  STR_OS_TYPE_PIX               = "PIX";
    String  STR_OS_TYPE_FWSM              = "FWSM";
    /**
     * The IDS code's label reads "IPS", so ALL_STR_OS_TYPES[OS_TYPE_IDS] is "IPS".
     */
    String  STR_OS_TYPE_IDS               = "IPS";
    String  STR_OS_TYPE_ASA               = "ASA";
	String  ALL_STR_OS_TYPES           [] = { STR_OS_TYPE_UNDEFINED, STR_OS_TYPE_IOS, STR_OS_TYPE_CATOS, STR_OS_TYPE_PIX, STR_OS_TYPE_FWSM, STR_OS_TYPE_IDS, STR_OS_TYPE_ASA };
    String  ALL_STR_OS_TYPES_NO_IDS    [] = { STR_OS_TYPE_UNDEFINED, STR_OS_TYPE_IOS, STR_OS_TYPE_CATOS, STR_OS_TYPE_PIX, STR_OS_TYPE_FWSM, STR_OS_TYPE_ASA };
    /**
     * Not parallel to the code arrays: it has no undefined entry, splits the IOS label into three
     * versions and leaves out CATOS.
     */
    String  ALL_NETWORK_STR_OS_TYPES   [] = { STR_OS_TYPE_IOS_CURRENT, STR_OS_TYPE_IOS_LEGACY, STR_OS_TYPE_IOS_CATALYST, STR_OS_TYPE_PIX, STR_OS_TYPE_FWSM, STR_OS_TYPE_IDS, STR_OS_TYPE_ASA };

	int OS_MODE_NOT_APPLICABLE = 0;
	int OS_MODE_TRANSPARENT    = 1;
	int OS_MODE_ROUTED         = 2;
	int OS_MODE_MIXED          = 3;
	
	public String STR_OS_MODE_NOT_APPLICABLE = "NOT_APPLICABLE";
	public String STR_OS_MODE_TRANSPARENT = "TRANSPARENT";
	/**
	 * Routed mode's label is "ROUTER", so ALL_STR_OS_MODES[OS_MODE_ROUTED], index 2, gives
	 * "ROUTER".
	 */
	public String STR_OS_MODE_ROUTED = "ROUTER";
	public String STR_OS_MODE_MIXED = "MIXED";
	public String [] ALL_STR_OS_MODES = {STR_OS_MODE_NOT_APPLICABLE, STR_OS_MODE_TRANSPARENT, STR_OS_MODE_ROUTED, STR_OS_MODE_MIXED};
    
	int OS_CONTEXT_NOT_APPLICABLE = 0;
	int OS_CONTEXT_SINGLE = 1;
	int OS_CONTEXT_MULTI = 2;
	
	public String STR_OS_CONTEXT_NOT_APPLICABLE = "NOT_APPLICABLE";
	public String STR_OS_CONTEXT_SINGLE = "SINGLE";
	public String STR_OS_CONTEXT_MULTI = "MULTI";
	
	public String [] ALL_STR_CONTEXTS = {STR_OS_CONTEXT_NOT_APPLICABLE, STR_OS_CONTEXT_SINGLE, STR_OS_CONTEXT_MULTI};
	
	public String STR_OPTIONS_NONE = "NONE";
    public String STR_OPTIONS_IPS = "IPS";
    public String STR_OPTIONS_DEFAULT = "DEFAULT";

	public static final String STR_ANC_OS_NOT_APPLICABLE = "NA";
	/*
	 * ASA services module related strings
	 */
	public static final String ASA_SERVICES_MODULE = "ASA Services Module";
	public static final String ASASM_SECURITY_CTX = "ASA Services Module Security Context";
}
