/*
 * Holds process-wide settings read once from JVM system properties and environment variables when
 * the class loads. The static block settles the final run mode and SMX mode, forces the device
 * check bypass and forwarded syslog handling on in any non-production mode, and logs the result;
 * later code reads the public static fields and may still change them through the setters.
 */
package com.cisco.smx.eventing.engine.util;

import com.cisco.smx.common.util.LogUtil;

public final class EvSystemProps {

	public enum SmxMode {
		FALCON_UNMANAGED, FALCON_MANAGED, MDM
	};
	
	
	/**
	 * The static block always replaces this initial value, so the SMX mode after class loading
	 * comes from PLATFORM_PRODUCT, not from here.
	 */
	static public SmxMode smxMode = SmxMode.MDM;
	static public void setSmxMode(SmxMode smxMode) {
		EvSystemProps.smxMode = smxMode;
		LogUtil.info(clazz, "SMX Mode is now  " + EvSystemProps.smxMode);
	}

	public enum Mode {
		DEV, PRODUCTION, TEST_SYSLOG, TEST_STORE, TEST_REPORT, TEST_MONITOR, TEST_FALCON
	};

	public static final Mode mode;
	/**
	 * Only the presence of the property counts, so any value, even an empty one, turns the bypass
	 * on.
	 */
	public static boolean bypassDeviceCheck = System
			.getProperty("bypassDeviceCheck") != null;
	public static boolean processForwardedSyslogs = System
			.getProperty("ignoreForwardedSyslogs") == null;
	
	public static String evServerRoot = System.getProperty("NMSROOT");



	/**
	 * Declared above the static block, so it is already set when the block logs.
	 */
	static String clazz = EvSystemProps.class.getName();
	public static String managmentPlaneVersion = System.getenv(
			"MGMT_PLANE_VERSION");



	static {

		Mode tempMode = Mode.PRODUCTION;
		try {
			// Enum valueOf is case-sensitive, so a value such as "dev" throws and the mode falls
			// back to PRODUCTION.
			String str = System.getProperty("mode", Mode.PRODUCTION.toString());
			tempMode = Mode.valueOf(str);
		} catch (Exception e) {
			LogUtil.error(clazz, "Running in PRODUCTION mode dure to following failure ", e);
		} 
		mode = tempMode;

		if (mode != Mode.PRODUCTION) {
			bypassDeviceCheck = true;
			processForwardedSyslogs = true;
		}
		LogUtil.info(clazz, "EvSystemProps:mode=" + mode);
		LogUtil.info(clazz, "EvSystemProps:bypassDeviceCheck="
				+ bypassDeviceCheck);
		LogUtil.info(clazz, "EvSystemProps:processForwardedSyslogs="
				+ processForwardedSyslogs);
		String platform = 	System.getenv("PLATFORM_PRODUCT");  
		// Only "smx", in any letter case, selects MDM; an unset or different variable gives
		// FALCON_UNMANAGED.
		if (platform != null && platform.equalsIgnoreCase("smx")) {
			smxMode = SmxMode.MDM;
		} else {
			smxMode = SmxMode.FALCON_UNMANAGED;
		}
	}

	public static String getManagmentPlaneVersion() {
		return managmentPlaneVersion;
	}

	public static void setManagmentPlaneVersion(String managmentPlaneVersion) {
		EvSystemProps.managmentPlaneVersion = managmentPlaneVersion;
	}

}
