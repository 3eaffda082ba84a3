package com.cisco.smx.eventing.event;

import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.typecatalog.EventType;

import java.io.IOException;
import java.util.HashMap;

import org.apache.lucene.document.Document;

/**
 * A record that can be stored, queried and shown: an Event or a ReportRecord.
 */
public interface QueryRecord {

	/**
	 * The kind of records a store holds; the code is written into the partition properties.
	 */
	enum Type {
		/**
		 * Codes are written into partition properties, so existing stores rely on them staying the
		 * same.
		 */
		EVENT(1), TOPN(2);

		private final int code;

		Type(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * ReportRecord looks this id up as a stored id.
	 */
	QueryField getField(long id);

	EvField getPopulatedVirtualField(long id);

	void addVirtualField(EvField field);

	boolean hasField(int id);

	long getTimestamp();

	long getPartitionTimestamp();

	void setPartitionTimestamp(long timestamp);

	Type getRecordType();

	Document convertToDocument();

	EventType getEventType();

	boolean includeInReports();

	byte[] toBytes() throws IOException;

	HashMap<String, String> asDisplayableRec();
}
