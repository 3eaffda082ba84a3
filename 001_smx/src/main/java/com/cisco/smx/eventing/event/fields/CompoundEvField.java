/*
 * A field whose value is the list of its sub-fields, held by reference as the constructor receives
 * it.
 */
package com.cisco.smx.eventing.event.fields;

import java.util.List;

/**
 * A field made of sub-fields, each with its own catalog id.
 */
public class CompoundEvField extends EvField {

	/**
	 * Not copied, so changes the caller makes to the list show through getValue and getSubFields.
	 */
	private final List<EvField> subFields;

	public CompoundEvField(int id, List<EvField> subFields) {
		super(id);
		this.subFields = subFields;
	}

	public List<EvField> getSubFields() {
		return subFields;
	}

	@Override
	public Object getValue() {
		return subFields;
	}

	@Override
	public String getDisplayString() {
		// List.toString uses each sub-field's toString, not its getDisplayString.
		return subFields.toString();
	}

	@Override
	public String getDisplayString(Long eventTypeId) {
		return getDisplayString();
	}
}
