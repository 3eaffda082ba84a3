/*
 * A mutable UUID event field; text assigned to it is parsed in the standard hyphenated form.
 */
package com.cisco.smx.eventing.event.fields;

import java.util.UUID;

/**
 * A UUID event field.
 */
public class UUIDEvField extends EvField implements AssignableField {

	private UUID value;

	public UUIDEvField(int id, UUID value) {
		super(id);
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void assignValue(AssignableValue v) {
		// fromString needs five hyphen-separated hex groups; other text throws
		// IllegalArgumentException.
		value = UUID.fromString(v.getStringValue().trim());
	}

	@Override
	public String getDisplayString() {
		return value.toString();
	}

	@Override
	public String getDisplayString(Long eventTypeId) {
		return getDisplayString();
	}
}
