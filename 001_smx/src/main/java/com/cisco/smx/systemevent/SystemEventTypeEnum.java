package com.cisco.smx.systemevent;

/**
 * System event types; the ids are the raw ids of catalog/SystemEventTypeCatalog.xml.
 */
public enum SystemEventTypeEnum {
	/**
	 * The ids must equal the catalog file's raw ids; reordering constants does not change them.
	 */
	BACKLOG_EVENTS_DROPPED(1), BACKLOG_EVENTS_INTEGRATED(2), BACKLOG_SYS_EVENTS_INTEGRATED(3);

	private final int id;

	SystemEventTypeEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
