package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import org.apache.lucene.document.Field;
import org.apache.lucene.search.Query;

/**
 * Puts the values of one kind of catalog field into Lucene fields and builds the queries that
 * find them. Lucene field names are the field ids in hex.
 */
public abstract class EvFieldIndexer {

	/**
	 * Whatever the kind, the Lucene field name is Long.toHexString of the stored id; id 26 is
	 * "1a".
	 */
	public enum ConstraintType {
		UUID, STRING, BYTE, INT, LONG, FLOAT, SHIFTABLE_LONG, IP_ADDRESS
	}

	/**
	 * The kind of constraint that conditions on fields of this indexer are built as.
	 */
	public abstract ConstraintType getConstraintType();

	/**
	 * Sets value into field, a field that createField made.
	 */
	public abstract void setIndexFieldValue(EvFieldDef.EvFieldType type, Object value, Field field);

	/**
	 * A null low or high leaves that end open.
	 */
	public abstract Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh);

	/**
	 * The float and int indexers build this as the inclusive range [value, value].
	 */
	public abstract Query constructSingleTermQuery(String name, EvFieldDef.EvFieldType type, Object value);

	/**
	 * A reusable, unstored Lucene field of this indexer's kind.
	 */
	public abstract Field createField(String name);
}
