package com.cisco.smx.eventing.event.fields;

/**
 * A value, given as text, that an AssignableField parses for its type.
 */
public class AssignableValue {

	/**
	 * Kept as given; the boolean, number and UUID fields trim it, the string field does not.
	 */
	private final String value;

	public AssignableValue(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
