/*
 * A long event field that reports its number through the whole-number display rules.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * A long (or time) event field.
 */
public class LongEvField extends WholeNumberEvField {

	private long value;

	public LongEvField(int id, long value) {
		super(id);
		this.value = value;
	}

	@Override
	public long getLongValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return Long.valueOf(value);
	}

	@Override
	public void assignValue(AssignableValue v) {
		// Only leading and trailing whitespace is trimmed; "1,000" or "1.5" throws
		// NumberFormatException.
		value = Long.parseLong(v.getStringValue().trim());
	}
}
