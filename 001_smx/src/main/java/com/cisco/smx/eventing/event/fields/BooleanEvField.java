/*
 * A mutable boolean event field that displays the same with or without an event type.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * A boolean event field.
 */
public class BooleanEvField extends EvField implements AssignableField {

	private boolean value;

	public BooleanEvField(int id, boolean value) {
		super(id);
		this.value = value;
	}

	public boolean getBooleanValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return Boolean.valueOf(value);
	}

	@Override
	public void assignValue(AssignableValue v) {
		// parseBoolean gives true only for "true" in any case, after trimming. Any other text,
		// including "", "yes" or "1", gives false and never throws.
		value = Boolean.parseBoolean(v.getStringValue().trim());
	}

	@Override
	public String getDisplayString() {
		return String.valueOf(value);
	}

	@Override
	public String getDisplayString(Long eventTypeId) {
		return getDisplayString();
	}
}
