/*
 * A mutable string event field whose value, display and translated display are all the raw string.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * A string event field.
 */
public class StringEvField extends EvField implements AssignableField {

	private String value;

	public StringEvField(int id, String value) {
		super(id);
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void assignValue(AssignableValue v) {
		// Unlike the numeric fields, the text is not trimmed, so surrounding spaces are kept in
		// the value.
		value = v.getStringValue();
	}

	@Override
	public String getDisplayString() {
		// Returns the value unchanged, so a field made with null displays as null.
		return value;
	}

	@Override
	public String getDisplayString(Long eventTypeId) {
		return value;
	}
}
