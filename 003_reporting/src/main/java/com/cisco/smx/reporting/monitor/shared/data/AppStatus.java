package com.cisco.smx.reporting.monitor.shared.data;

/**
 * Enum containing application Status Values
 */
public enum AppStatus {

	/**
	 * Application Status: "Up"
	 */
	APP_UP("Up"),

	/**
	 * Application Status: "Down"
	 */
	APP_DOWN("Down"),

	/**
	 * Application Status: "Starting"
	 */
	APP_STARTING("Starting"),

	/**
	 * Application Status: "Stopping"
	 */
	APP_STOPPING("Stopping"),

	/**
	 * Application Status: "Running"
	 */
	APP_RUNNING("Running"),

	/**
	 * Application Status: "NotRunning"
	 */
	APP_NOT_RUNNING("NotRunning"),

	/**
	 * Application Status: "NotResponding"
	 */
	APP_NOT_RESPONDING("NotResponding"),

	/**
	 * Application Status: "Reconfiguring"
	 */
	APP_RECONFIG("Reconfiguring"),

	/**
	 * Application Status: "UpgradeInProgress"
	 */
	APP_UPGRADE_IN_PROGRESS("UpgradeInProgress"),

	/**
	 * Application Status: "UpgradeCompleted"
	 */
	APP_UPGRADE_COMPLETED("UpgradeCompleted"),
	
	/**
	 * Application Status: "ProcessingTransaction"
	 */
	APP_PROCESS_TXN("ProcessingTransaction"),

	/**
	 * Default Status: "Unknown"
	 */
	UNKNOWN("Unknown");

	private final String value;

	/**
	 * parameterized constructor for {@link AppStatus}
	 * 
	 * @param val the status value
	 */
	AppStatus(String val) {
		value = val;
	}

	/**
	 * @return the status value
	 */
	public String value() {
		return value;
	}

	/** looks up the status by its value, ignoring case */
	public static AppStatus fromValue(String val) {

		// Matching ignores case, so "up" and "UP" both give APP_UP. The first constant that
		// matches wins.
		for (AppStatus c : AppStatus.values())
			if (c.value.equalsIgnoreCase(val))
				return c;

		// Input that matches no value, null included, throws instead of falling back to UNKNOWN.
		throw new IllegalArgumentException(val);
	}
}
