package com.cisco.smx.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Hex conversion and the date helpers of the stores and reports. Dates are in the local time zone,
 * as the store directories ("yyyy-MM-dd") and partitions ("HH-mm-ss") are named.
 */
public final class Util {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "HH-mm-ss";
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long FIVE_MINUTES = 5 * ONE_MINUTE;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = 7 * ONE_DAY;

	private Util() {
	}

	public static byte[] convertToBytesFromHexString(String hex) {
		// An odd trailing hex digit is ignored; "0aff" gives 10, -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String convertToHexStringFromBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** A duration as "HH:mm:ss.SSS". */
	public static String formatMilliseconds(long ms) {
		// Hours don't wrap at 24: 90061001 ms gives "25:01:01.001".
		return String.format("%02d:%02d:%02d.%03d", ms / ONE_HOUR, (ms % ONE_HOUR) / ONE_MINUTE,
				(ms % ONE_MINUTE) / 1000, ms % 1000);
	}

	/** The day directory name of a timestamp, "yyyy-MM-dd". */
	public static String getDateFromTimestamp(long timestamp) {
		// A new SimpleDateFormat per call, as the class is not thread-safe; the default time zone
		// applies.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(timestamp));
	}

	/** The partition name of a timestamp, "HH-mm-ss". */
	public static String getTimeFromTimestamp(long timestamp) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(timestamp));
	}

	/** Parses "yyyy-MM-dd HH-mm-ss"; text after it (e.g. "-edev5") is ignored. */
	public static long getTimestampFromDate(String date) throws ParseException {
		// A text not starting with the pattern throws ParseException.
		return new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT).parse(date).getTime();
	}

	public static Date getDateFromString(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date);
	}

	/** A timestamp for display, "yyyy-MM-dd HH:mm:ss". */
	public static String getDateAndTimeFromTimestamp(long timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
	}

	/** True when a query end time lies within the last minute or later, i.e. the query ends now. */
	public static boolean isEndTimeCurrent(long endTime) {
		// E.g. with now at 12:00:30, an end time of 11:59:30 or later counts as current.
		return endTime >= System.currentTimeMillis() - ONE_MINUTE;
	}

	public static long getMinuteBoundaryTimestamp(long ts) {
		return ts - ts % ONE_MINUTE;
	}

	/** Rounds ts down to a multiple of interval counted from the start of its (local) day. */
	public static long roundToDayStartInterval(long ts, long interval) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long dayStart = cal.getTimeInMillis();
		// E.g. a 5-minute interval takes local 10:07:30 to 10:05:00; an interval of zero throws
		// ArithmeticException.
		return dayStart + ((ts - dayStart) / interval) * interval;
	}

	/**
	 * The partition timestamp at or before time of the report store with the given name
	 * ("report5MinStore", "reportHourStore", "reportDayStore", "reportWeekStore"), as the rotators
	 * set it with roundToDayStartInterval; time itself for other names.
	 */
	public static long getPreviousBoundaryOfStoreForGivenTime(long time, String storeName) {
		String name = storeName.toLowerCase();
		// Substring tests on the lower-cased name, with "5min" checked first.
		if (name.contains("5min")) {
			return roundToDayStartInterval(time, FIVE_MINUTES);
		} else if (name.contains("hour")) {
			return roundToDayStartInterval(time, ONE_HOUR);
		} else if (name.contains("day")) {
			return roundToDayStartInterval(time, ONE_DAY);
		} else if (name.contains("week")) {
			return roundToDayStartInterval(time - time % ONE_WEEK, ONE_WEEK);
		}
		return time;
	}

	/** The timestamps start, start + interval, ... before end, in order. */
	public static Set<Long> getIdealTimeStamps(long start, long end, long interval) {
		Set<Long> timestamps = new TreeSet<Long>();
		// end is exclusive and interval must be positive for the loop to end; start 0, end 15 min,
		// interval 5 min give 0, 5, 10 min.
		for (long ts = start; ts < end; ts += interval) {
			timestamps.add(ts);
		}
		return timestamps;
	}
}
