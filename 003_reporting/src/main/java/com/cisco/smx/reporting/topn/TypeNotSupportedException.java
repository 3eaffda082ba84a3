/*
 * Declares a checked exception that can carry an optional detail message.
 */
package com.cisco.smx.reporting.topn;

public class TypeNotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the detail message null.
	 */
	public TypeNotSupportedException() {
	}

	public TypeNotSupportedException(String message) {
		super(message);
	}
}
