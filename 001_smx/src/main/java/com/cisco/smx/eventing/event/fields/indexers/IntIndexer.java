/*
 * Indexes byte and int values into a reused Lucene IntField and turns conditions into int range
 * queries. An exact value is searched as the closed range from that value to itself.
 */
package com.cisco.smx.eventing.event.fields.indexers;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;

/**
 * Byte and int values as Lucene int fields.
 */
public class IntIndexer extends EvFieldIndexer {

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.INT;
	}

	@Override
	public void setIndexFieldValue(EvFieldDef.EvFieldType type, Object value, Field field) {
		// intValue truncates a long outside the int range: 2^32 + 5 becomes 5.
		field.setIntValue(((Number) value).intValue());
	}

	@Override
	public Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh) {
		// Bounds narrow in the same way, so queries agree with what was indexed; a null bound
		// leaves that end open.
		return NumericRangeQuery.newIntRange(name, low == null ? null : ((Number) low).intValue(),
				high == null ? null : ((Number) high).intValue(), includeLow, includeHigh);
	}

	@Override
	public Query constructSingleTermQuery(String name, EvFieldDef.EvFieldType type, Object value) {
		// An exact match is the closed range [v, v], because trie-encoded int terms cannot be
		// matched as plain text.
		return constructRangeQuery(name, type, value, value, true, true);
	}

	@Override
	public Field createField(String name) {
		// The value 0 is a placeholder until setIndexFieldValue fills it in; the field is
		// searchable but not stored.
		return new IntField(name, 0, Field.Store.NO);
	}
}
