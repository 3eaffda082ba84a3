package com.cisco.smx.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conversions between IP address texts, numbers and byte arrays (network byte order).
 */
public final class IpUtils {

	private IpUtils() {
	}

	public static byte[] ipV4ToBytes(long value) {
		return ipV4ToBytes((int) value);
	}

	public static byte[] ipV4ToBytes(int value) {
		// Most significant byte first, e.g. 0xC0A80001 gives 192, 168, 0, 1.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * 16 bytes, or the last 4 for an IPv4-mapped address ("::ffff:a.b.c.d"); null if the text is
	 * no IPv6 address.
	 */
	public static byte[] ipV6ToByteArray(String s) {
		// The -1 limit keeps empty halves, so a leading or trailing "::" still gives two halves.
		String[] halves = s.split("::", -1);
		// A second "::" or a dotted IPv4 part before "::" is invalid.
		if (halves.length > 2 || (halves.length == 2 && halves[0].indexOf('.') > -1)) {
			return null;
		}
		List<Integer> head = ipV6Groups(halves[0]);
		List<Integer> tail = halves.length == 2 ? ipV6Groups(halves[1]) : new ArrayList<Integer>();
		if (head == null || tail == null) {
			return null;
		}
		int zeros = 8 - head.size() - tail.size();
		// "::" must stand for at least one zero group; without it there must be exactly eight
		// groups.
		if (halves.length == 2 ? zeros < 1 : zeros != 0) {
			return null;
		}
		byte[] bytes = new byte[16];
		int i = 0;
		for (int group : head) {
			bytes[i++] = (byte) (group >> 8);
			bytes[i++] = (byte) group;
		}
		// The skipped bytes stay zero, e.g. "2001:db8::1" leaves five zero groups between.
		i += 2 * zeros;
		for (int group : tail) {
			bytes[i++] = (byte) (group >> 8);
			bytes[i++] = (byte) group;
		}
		byte[] mappedPrefix = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff };
		// An IPv4-mapped address gives the same 4 bytes as its dotted form.
		if (Arrays.equals(Arrays.copyOf(bytes, 12), mappedPrefix)) {
			return Arrays.copyOfRange(bytes, 12, 16);
		}
		return bytes;
	}

	/** The 16-bit groups of a colon list whose last item may be a dotted IPv4 address; null if invalid. */
	private static List<Integer> ipV6Groups(String part) {
		List<Integer> groups = new ArrayList<Integer>();
		if (part.isEmpty()) {
			return groups;
		}
		String[] items = part.split(":", -1);
		for (int i = 0; i < items.length; i++) {
			// A dotted IPv4 item, allowed only last, fills two groups.
			if (i == items.length - 1 && items[i].indexOf('.') > -1) {
				byte[] v4 = ipV4ToByteArray(items[i]);
				if (v4 == null) {
					return null;
				}
				groups.add(((v4[0] & 0xff) << 8) | (v4[1] & 0xff));
				groups.add(((v4[2] & 0xff) << 8) | (v4[3] & 0xff));
			} else if (items[i].matches("[0-9a-fA-F]{1,4}")) {
				groups.add(Integer.parseInt(items[i], 16));
			} else {
				return null;
			}
		}
		return groups;
	}

	/** 4 bytes, or null if the text is no dotted IPv4 address. */
	public static byte[] ipV4ToByteArray(String s) {
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4) {
			return null;
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// One to three ASCII digits up to 255; leading zeros read as decimal, so "010" is 10.
			if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
				return null;
			}
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		return bytes;
	}

	public static int ipV4ToInt(byte[] bytes) {
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	/** Eight groups of four hex digits, e.g. "2001:0db8:0000:0000:0000:0000:0000:0001". */
	public static String getUnCompressedIpv6Address(byte[] bytes) {
		StringBuilder sb = new StringBuilder(39);
		for (int i = 0; i < bytes.length; i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02x%02x", bytes[i] & 0xff, bytes[i + 1] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The RFC 5952 form of an uncompressed IPv6 address: no leading zeros, and the first longest
	 * run of two or more zero groups written as "::".
	 */
	public static String getNormalizedFormIpv6Address(String address) {
		// The input must be uncompressed; an empty group from "::" would fail parseInt.
		String[] groups = address.split(":");
		int[] values = new int[groups.length];
		// bestLen starts at 1, so a lone zero group is never compressed; the strict > keeps the
		// first of equal runs, e.g. "2001:0db8:0000:0000:0001:0000:0000:0001" gives
		// "2001:db8::1:0:0:1".
		int bestStart = -1, bestLen = 1;
		for (int i = 0, runStart = -1; i < groups.length; i++) {
			values[i] = Integer.parseInt(groups[i], 16);
			if (values[i] != 0) {
				runStart = -1;
			} else {
				if (runStart < 0) {
					runStart = i;
				}
				if (i - runStart + 1 > bestLen) {
					bestStart = runStart;
					bestLen = i - runStart + 1;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i == bestStart) {
				sb.append("::");
				i += bestLen - 1;
				continue;
			}
			// No separator at the start or right after "::".
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':') {
				sb.append(':');
			}
			sb.append(Integer.toHexString(values[i]));
		}
		return sb.toString();
	}

	/** Two hex digits per byte, so that strings of addresses of one family sort as the addresses. */
	public static String toCompactString(byte[] bytes) {
		return Util.convertToHexStringFromBytes(bytes);
	}
}
