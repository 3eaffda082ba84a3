package com.cisco.smx.controlevent;

/**
 * Control event types; the ids are the raw ids of catalog/ControlEventTypeCatalog.xml.
 */
public enum ControlEventTypeEnum {
	/**
	 * Ids must stay equal to the catalog's raw ids.
	 */
	CONFIGURATION_CHANGED(1);

	private final int id;

	ControlEventTypeEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
