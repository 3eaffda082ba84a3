package com.cisco.smx.eventing.event.fields.constraint;

/**
 * A condition value that does not parse for its field.
 */
public class InvalidConstraintValueException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidConstraintValueException(long fieldId, String value) {
		// The message carries the stored field id and the rejected text.
		super("Invalid value " + value + " for field " + fieldId);
	}
}
