package com.cisco.smx.ui.eventing.view;

/** The answer of a filter value check. */
public class FilterValueValidationResponse {

	private boolean valid;
	private String message;
	private String filterName;

	/**
	 * All fields are set only here; the class has no setters or getters.
	 */
	public FilterValueValidationResponse(boolean valid, String message, String filterName) {
		this.valid = valid;
		this.message = message;
		this.filterName = filterName;
	}
}
