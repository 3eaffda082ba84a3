/*
 * An int event field that reports its number through the whole-number display rules.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * An int event field.
 */
public class IntEvField extends WholeNumberEvField {

	private int value;

	public IntEvField(int id, int value) {
		super(id);
		this.value = value;
	}

	@Override
	public long getLongValue() {
		return value;
	}

	@Override
	public Object getValue() {
		return Integer.valueOf(value);
	}

	@Override
	public void assignValue(AssignableValue v) {
		// Text outside the int range, such as "3000000000", throws NumberFormatException and
		// leaves the value unchanged.
		value = Integer.parseInt(v.getStringValue().trim());
	}
}
