package com.cisco.smx.eventing.event.catalog;

/**
 * Thrown when a field name is not in the field catalog.
 */
public class CatalogInvalidFieldNameException extends CatalogException {

	private static final long serialVersionUID = 1L;

	public CatalogInvalidFieldNameException(String fieldName) {
		// The message is, for example, "No field srcIp in catalog".
		super("No field " + fieldName + " in catalog");
	}
}
