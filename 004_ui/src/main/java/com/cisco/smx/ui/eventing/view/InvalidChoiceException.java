package com.cisco.smx.ui.eventing.view;

/** A filter value or choice request that is refused; callers read the fields directly. */
public class InvalidChoiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public String message;
	public String filterName;

	public InvalidChoiceException(String message, String filterName) {
		super(message);
		// The public field holds the same string that getMessage() returns.
		this.message = message;
		this.filterName = filterName;
	}
}
