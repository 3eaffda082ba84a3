/*
 * A byte event field that stores one signed byte and reports it through the whole-number display
 * rules.
 */
package com.cisco.smx.eventing.event.fields;

/**
 * A byte event field.
 */
public class ByteEvField extends WholeNumberEvField {

	private byte value;

	public ByteEvField(int id, byte value) {
		super(id);
		this.value = value;
	}

	public byte getByteValue() {
		return value;
	}

	@Override
	public long getLongValue() {
		// The byte is widened with its sign, so byte -1 reads as long -1, not 255.
		return value;
	}

	@Override
	public Object getValue() {
		return Byte.valueOf(value);
	}

	@Override
	public void assignValue(AssignableValue v) {
		// Text outside -128..127, such as "200", throws NumberFormatException and leaves the value
		// unchanged.
		value = Byte.parseByte(v.getStringValue().trim());
	}
}
