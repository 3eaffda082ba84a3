/*
 * Holds the aggregate value of one catalog field with its kind. getStoredId combines the two, and
 * that stored id is what the codec writes and what the index uses for its name. Name and indexing
 * are looked up by the plain catalog id, so SUM and MAX of the same field share both.
 */
package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;

/**
 * A value field of a report record: a long that an aggregate operator folds, stored under
 * the id its Type gives the catalog id.
 */
public class ReportField implements QueryField, NumericField {

	private final int id;
	private final Type type;
	private long value;

	public ReportField(int id, long value) {
		// EVENT_CATALOG_FIELD has code 0, so the stored id equals the catalog id.
		this(id, Type.EVENT_CATALOG_FIELD, value);
	}

	public ReportField(int id, Type type, long value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	/**
	 * The value is mutable so an aggregator can fold new values into the same field.
	 */
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public long getLongValue() {
		return value;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public long getStoredId() {
		// Recomputed on every call. For SUM (code 1) over id 7 this gives 4294967303.
		return type.convertIdToStoredId(id);
	}

	@Override
	public Object getValue() {
		return Long.valueOf(value);
	}

	@Override
	public Object getComparableValue() {
		return getValue();
	}

	@Override
	public String getFieldName() {
		// Throws if the catalog has no definition for the id.
		return EvFieldCatalog.getInstance().getEvFieldDef(id).getName();
	}

	@Override
	public boolean isIndexed() {
		return EvFieldCatalog.getInstance().getEvFieldDef(id).isIndexedField();
	}

	@Override
	public String getIndexIdString() {
		// The stored id in hex: SUM over id 7 gives "100000007", and a code-0 kind gives the
		// catalog id alone, for example "7".
		return Long.toHexString(getStoredId());
	}

	@Override
	public String getDisplayString() {
		return String.valueOf(value);
	}

	@Override
	public int getValueHashCode() {
		// The same as Long.valueOf(value).hashCode(), so it agrees with the hash of getValue().
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		// Calls getFieldName, so toString also needs the catalog entry.
		return getFieldName() + ":" + type + "(" + getStoredId() + ")=" + value;
	}
}
