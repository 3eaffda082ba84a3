/*
 * Checked, message-only exception; the UI dispatcher returns its message as an error answer.
 */
package com.cisco.smx.ui.report;

public class ReportDataQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportDataQueryException(String message) {
		super(message);
	}
}
