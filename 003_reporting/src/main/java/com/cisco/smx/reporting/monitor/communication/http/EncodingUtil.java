package com.cisco.smx.reporting.monitor.communication.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings for request paths and Basic credentials.
 */
public class EncodingUtil {

	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";

	/**
	 * Percent-encodes the UTF-8 bytes except A-Za-z0-9-_.~, so a space becomes %20, not +.
	 */
	public static String urlEncode(String text) {
		StringBuilder encoded = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes of non-ASCII characters are negative, and the b >= 0 check keeps them
			// from matching the table. "é" becomes %C3%A9.
			if (b >= 0 && UNRESERVED.indexOf(b) >= 0) {
				encoded.append((char) b);
			} else {
				// b & 0xFF turns -61 into 195, which prints as C3.
				encoded.append(String.format("%%%02X", b & 0xFF));
			}
		}
		return encoded.toString();
	}

	/**
	 * Base64 of the UTF-8 bytes, without line breaks.
	 */
	public static String getBase64String(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
