package com.cisco.smx.common.util;

/**
 * String helpers of the project (not commons-lang).
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * A display name from a type name: words are split at underscores and where a capital letter
	 * follows a lower-case letter or digit, and each word is capitalized, e.g. "CONNECTION_EVENT"
	 * and "connectionEvent" both give "Connection Event".
	 */
	public static String toWords(String name) {
		StringBuilder sb = new StringBuilder();
		// Runs of capitals are not split, so "HTTPServer" gives "Httpserver"; empty words from
		// leading underscores are skipped.
		for (String word : name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").split("[_\\s]+")) {
			if (word.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
		}
		return sb.toString();
	}
}
