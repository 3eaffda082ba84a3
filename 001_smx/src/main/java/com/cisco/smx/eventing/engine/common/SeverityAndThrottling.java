package com.cisco.smx.eventing.engine.common;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;

import java.util.logging.Level;

/**
 * Maps severities from several log sources onto one numeric scale and decides throttling drops on
 * it.
 */
public class SeverityAndThrottling {
	
	/*
	 * Note: There is a redefinition of severity levels between XBOW severity and SMART-X
	 * From: SMART-X generic logging enums
	 */
	/** Alert */
	public static final int LOGGING_NG_ALERT        = 0x1;
	/** Error */
	public static final int LOGGING_NG_ERROR        = 0x4;
	/** Info */
	public static final int LOGGING_NG_INFO         = 0x8;
	/** Debug */
	public static final int LOGGING_NG_DEBUG        = 0x12;
	
	
	/**
	 * Finds the Xbow.severity info mapped severity mapping
	 * 
	 * @param severity
	 *            Info severity
	 * @return Xbow severity
	 */
	public static byte getIpsEvAlertMappedSeverity(String severity) {
		byte result = 6;

		if (null != severity) {
			int strlen = severity.length();

			// Dispatches on string length only, so any other four-, six- or three-character value
			// maps the same way; null and other lengths give 6.
			if (strlen == 4) { // Info
				result = 8;
			} else if (strlen == 6) { // Detail
				result = 9;
			} else if (strlen == 3) { // Low
				result = 10;
			}
		}

		return result;

	} // getIpsEvAlertMappedSeverity

	/**
	 * Finds the Xbow.severity mapping for the given IPS Error Log severity
	 * 
	 * @param severity
	 *            IPS Error Log severity
	 * @return Xbow severity mapping
	 */
	public static byte getIpsEvErrorMappedSeverity(String severity) {
		// If unknown drop it down as warning
		byte result = 4;

		// Assumes lowercase and non-empty; null or "" throws.
		char firstLetter = severity.charAt(0);

		switch (firstLetter) {
		case 'f': // fatal and fault
			result = 0;
			break;
		case 'e': // error and err
			result = 3;
			break;
		default:
			break;
		}

		return result;

	} // getIpsEvErrorMappedSeverity

	/**
	 * Finds the Xbow.severity mapping for the given SMART-X Generic Error Log
	 * severity
	 * 
	 * @param loggingNgSeverity
	 *            SMART-X generic logging severity
	 * @return Xbow severity mapping
	 */
	public static byte getLoggingNgMappedSeverity(int loggingNgSeverity) {
		byte result = 6;

		switch (loggingNgSeverity) {
		// Alert or Emergency
		case LOGGING_NG_ALERT:
			result = 1;
			break;

		// Error
		case LOGGING_NG_ERROR:
			result = 3;
			break;

		// Debug
		case LOGGING_NG_DEBUG:
			result = 7;
			break;

		// Everything else
		default:
			break;
		}

		return result;

	} // getLoggingNgMappedSeverity

	// High means fatal, emergency, alert, critical or error
	public static boolean isHighSeverity(byte xbowSeverity) {
		// 8 counts as high, so the value mapped from a four-character alert severity is never
		// throttled below level 3.
		return xbowSeverity <= 3
				|| xbowSeverity == 8;
	}

	// Medium means warning or important
	public static boolean isMediumSeverity(byte xbowSeverity) {
		return xbowSeverity == 4
				|| xbowSeverity == 9;
	}

	// Low means info, low, ignore, notice, debug, object creation,
	// boot-related, configuration-related
	public static boolean isLowSeverity(byte xbowSeverity) {
		return (xbowSeverity >= 5 && xbowSeverity <= 7)
				|| xbowSeverity == 10;
	}

	/**
	 * Returns true if the event with the specified severity must be dropped
	 * based on the current global throttle level
	 *
	 */
	public static boolean dropByThrottleLevel(byte xbowSeverity) {
		boolean result = false;

		// Levels other than 1 to 3, including 0, drop nothing.
		switch (DeviceEventSharedBuffer.throttle) {
		// Drop LOW but keep MEDIUM and HIGH priority
		case 1:
			result = isLowSeverity(xbowSeverity);
			break;

		// Drop MEDIUM and LOW but keep HIGH priority
		case 2:
			result = isLowSeverity(xbowSeverity)
					|| isMediumSeverity(xbowSeverity);
			break;

		// Drop everything
		case 3:
			result = true;
			break;

		}

		return result;

	} // dropByThrottleLevel

	// Conversion from java logging levels to severity
	public static byte mapLogLevelToSeverity(Level logLevel) {
		if (logLevel.equals(LogUtil.FATAL)) {
			return 2;
		}
		if (logLevel.equals(LogUtil.ERROR)) {
			return 3;
		}
		if (logLevel.equals(LogUtil.WARN)) {
			return 4;
		}
		if (logLevel.equals(LogUtil.INFO)) {
			return 6;
		}
		if (logLevel.equals(LogUtil.DEBUG)) {
			return 7;
		}
		// Unrecognised levels are treated the same as INFO.
		return 6;
	}

}
