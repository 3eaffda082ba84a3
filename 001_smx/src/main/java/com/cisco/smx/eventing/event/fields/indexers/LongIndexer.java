/*
 * Lucene indexing and querying for long values: each value becomes a long field that has numeric
 * doc values, and bounds and single values become numeric range queries. Every value, whether
 * indexed or used as a bound, passes through indexValue, so a subclass that changes that method
 * changes indexing and querying together.
 */
package com.cisco.smx.eventing.event.fields.indexers;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.DocValuesType;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;

/**
 * Long and time values as Lucene long fields with numeric doc values, so that searches can
 * sort on them (the received time, field 5).
 */
public class LongIndexer extends EvFieldIndexer {

	/**
	 * One frozen type serves every field this indexer creates; freezing it means later setter
	 * calls on it throw instead of changing all fields.
	 */
	private static final FieldType TYPE = new FieldType(LongField.TYPE_NOT_STORED);
	static {
		TYPE.setDocValuesType(DocValuesType.NUMERIC);
		TYPE.freeze();
	}

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.LONG;
	}

	/**
	 * The long that is indexed for value.
	 */
	protected long indexValue(Object value) {
		// Accepts any Number, so an int or a Long value gives the same term, while a non-Number
		// value throws ClassCastException.
		return ((Number) value).longValue();
	}

	@Override
	public void setIndexFieldValue(EvFieldDef.EvFieldType type, Object value, Field field) {
		field.setLongValue(indexValue(value));
	}

	@Override
	public Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh) {
		// A null bound leaves that side open, so low == null with high == 10 matches every value
		// up to 10.
		return NumericRangeQuery.newLongRange(name, low == null ? null : indexValue(low),
				high == null ? null : indexValue(high), includeLow, includeHigh);
	}

	@Override
	public Query constructSingleTermQuery(String name, EvFieldDef.EvFieldType type, Object value) {
		// A single value is queried as the inclusive range [v, v], so a shifting subclass matches
		// its whole bucket.
		return constructRangeQuery(name, type, value, value, true, true);
	}

	@Override
	public Field createField(String name) {
		// The 0L is only a placeholder; setIndexFieldValue overwrites it for each record.
		return new LongField(name, 0L, TYPE);
	}
}
