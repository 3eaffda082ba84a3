package com.cisco.smx.eventing.event.fields.operators;

/**
 * Thrown when a conditional field cannot be set; the virtual field is then left out.
 */
public class ConditionalSetException extends RuntimeException {
	/**
	 * Fixed serial id, because RuntimeException is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
