/*
 * An unchecked exception that carries a message describing why a translation could not be made.
 */
package com.cisco.smx.eventing.event.fields.translators;

public class TranslateException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TranslateException(String message) {
		super(message);
	}
}
