/*
 * A mutable float event field whose translatable value is the boxed float. It reads as a long only
 * through truncation, and it displays as Float.toString.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * A float event field; as a NumericField it reads as the value cut to a long.
 */
public class FloatEvField extends EvField implements NumericField, TranslatableField, AssignableField {

	private float value;

	public FloatEvField(int id, float value) {
		super(id);
		this.value = value;
	}

	public float getFloatValue() {
		return value;
	}

	@Override
	public long getLongValue() {
		// The cast truncates toward zero: 2.9f gives 2 and -2.9f gives -2. NaN gives 0, and values
		// beyond the long range saturate at Long.MIN_VALUE or Long.MAX_VALUE.
		return (long) value;
	}

	@Override
	public Object getValue() {
		return Float.valueOf(value);
	}

	@Override
	public Object getTranslatableValue() {
		return getValue();
	}

	@Override
	public void assignValue(AssignableValue v) {
		// parseFloat also accepts forms such as "1e3", "NaN" or "Infinity"; text it cannot parse
		// throws NumberFormatException.
		value = Float.parseFloat(v.getStringValue().trim());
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
