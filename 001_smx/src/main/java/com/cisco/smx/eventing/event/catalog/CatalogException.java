package com.cisco.smx.eventing.event.catalog;

/**
 * Unchecked error of a field catalog lookup.
 */
public class CatalogException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no cause.
	 */
	public CatalogException(String message) {
		super(message);
	}
}
