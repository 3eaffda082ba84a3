package com.cisco.smx.eventing.event.fields;

/**
 * A field whose value can be set from a value given as text.
 */
public interface AssignableField {

	/**
	 * A parse failure is thrown by the field's parse call before assignment, so the old value
	 * stays.
	 */
	void assignValue(AssignableValue value);
}
