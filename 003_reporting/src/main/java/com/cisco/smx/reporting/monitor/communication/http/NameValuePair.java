package com.cisco.smx.reporting.monitor.communication.http;

/**
 * One HTTP header: a name and its value.
 */
public class NameValuePair {

	private String name;
	private String value;

	/**
	 * Both are written as given, as "name: value" followed by CRLF.
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
