package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.eventing.event.QueryRecord;

/**
 * An item of an indexer thread's queue: a record to add, or a commit or close request.
 */
public class EventWrapper {

	public enum DataType {
		RECORD, COMMIT, CLOSE
	}

	/**
	 * Final, so the indexer thread sees both fields set once it has the item.
	 */
	final DataType type;

	final QueryRecord record;

	public EventWrapper(DataType type, QueryRecord record) {
		this.type = type;
		this.record = record;
	}
}
