package com.cisco.smx.eventing.event.fields.constraint;

/**
 * A condition item that cannot be turned into a constraint.
 */
public class InvalidConstraintException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so parsing paths need not declare it.
	 */
	public InvalidConstraintException(String message) {
		super(message);
	}
}
