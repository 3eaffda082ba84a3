package com.cisco.smx.eventing.event;

/**
 * Kind of an event; its code is the high word of the event type id (see EvTypeIdUtils).
 */
public enum EvType {
	/**
	 * Codes go into event type ids, so changing one changes every id built from it.
	 */
	FALCON_EVENT(0), ASA_SYSLOG(1), SYSTEM(2), CONTROL(3), HPM_EVENT(4), SENSOR_EVENT(5);

	private final int code;

	EvType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
