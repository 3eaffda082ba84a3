/*
 * Shared string keys and field names for device data.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class CommonDataConstants {
	public static final String DEV_NAME    ="DEV_NAME";
	public static final String DEV_HEALTH  ="DEV_HEALTH";
	/**
	 * Several values differ from their constant names: DEV_IP maps to "DEVICE_IP" and the
	 * INTERFACE_* keys use "IF_". Anything that matches stored text must use the value, not the
	 * name.
	 */
	public static final String DEV_IP      ="DEVICE_IP";
	public static final String MODE        ="MODE";
	public static final String SW_VERSION  ="SW_VERSION";
	public static final String MEM_USAGE   ="MEM_USAGE";
	public static final String CPU_USAGE   ="CPU_USAGE";
	public static final String INTERFACE_NAME   ="IF_NAME";
	public static final String INTERFACE_TYPE   ="IF_TYPE";
	public static final String INTERFACE_IP_ADDR   ="IF_IP_ADDR";
	

	
	/**
	 * These are lowercase field names, unlike the uppercase keys above.
	 */
	public static final String CPU_USAGE_FIELD   = "cpu";
	public static final String MEM_USAGE_FIELD   = "memory";
	
	public static final String TIMESTAMP_FIELD   = "time_stamp";
}
