package com.cisco.smx.reporting.monitor.communication.http;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A reply being decoded. Partial replies are kept in the data collection cache, so it is
 * Serializable and holds its content in a byte array.
 */
public class HttpResponseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 status line, 1 after a 100 Continue, 2 headers, 3 content, 6 done.
	 */
	private int state = 0;
	private int statusCode;
	private String statusMessage;
	/**
	 * Keyed by name, so a header that repeats keeps only its last value.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private byte[] content = new byte[0];

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Appends to the content read so far.
	 */
	public void addContent(byte[] bytes) {
		int length = content.length;
		// Each call copies into a fresh array: after chunks of 4 and 6 bytes, content holds 10
		// bytes, earlier bytes first.
		content = Arrays.copyOf(content, length + bytes.length);
		System.arraycopy(bytes, 0, content, length, bytes.length);
	}

	public void resetContent() {
		// After this, getStringContent returns "" until more content is added.
		content = new byte[0];
	}

	/**
	 * All content as UTF-8, or "" when there is none.
	 */
	public String getStringContent() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
