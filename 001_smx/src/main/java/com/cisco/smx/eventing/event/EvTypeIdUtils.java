package com.cisco.smx.eventing.event;

/**
 * An event type id holds the EvType code in its high word and the id within that kind in its
 * low word; FALCON_EVENT has code 0, so main-catalog ids equal their raw ids.
 */
public class EvTypeIdUtils {

	public static final long INVALID_EVENT_ID = -1;

	public static long getEvTypeId(EvType type, int id) {
		// The mask stops a negative id from filling the high word. ASA_SYSLOG with id 7 gives
		// 0x100000007.
		return ((long) type.getCode() << 32) | (id & 0xFFFFFFFFL);
	}

	/**
	 * Returns null when the high word is no EvType code.
	 */
	public static EvType getType(long evTypeId) {
		// Unsigned shift, so the code is read without sign bits.
		int code = (int) (evTypeId >>> 32);
		for (EvType type : EvType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return null;
	}

	public static int getId(long evTypeId) {
		return (int) evTypeId;
	}
}
