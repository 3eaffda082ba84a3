/*
 * Checked exception carrying only a message about invalid request data.
 */
package com.cisco.smx.ui.report;

public class InvalidRequestDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRequestDataException(String message) {
		super(message);
	}
}
