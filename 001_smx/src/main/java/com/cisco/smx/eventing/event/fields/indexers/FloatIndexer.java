/*
 * Indexes float values into a reused Lucene FloatField and turns float conditions into numeric
 * range queries. An exact value is searched as the closed range from that value to itself.
 */
package com.cisco.smx.eventing.event.fields.indexers;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FloatField;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;

/**
 * Float values as Lucene float fields.
 */
public class FloatIndexer extends EvFieldIndexer {

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.FLOAT;
	}

	@Override
	public void setIndexFieldValue(EvFieldDef.EvFieldType type, Object value, Field field) {
		// Any Number is narrowed to float, so a long or double loses precision just as it would at
		// query time.
		field.setFloatValue(((Number) value).floatValue());
	}

	@Override
	public Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh) {
		// A null bound stays null, which NumericRangeQuery treats as an open end.
		return NumericRangeQuery.newFloatRange(name, low == null ? null : ((Number) low).floatValue(),
				high == null ? null : ((Number) high).floatValue(), includeLow, includeHigh);
	}

	@Override
	public Query constructSingleTermQuery(String name, EvFieldDef.EvFieldType type, Object value) {
		// Numeric fields are indexed as trie terms, not as text, so an exact match is the closed
		// range [v, v].
		return constructRangeQuery(name, type, value, value, true, true);
	}

	@Override
	public Field createField(String name) {
		// The value 0f is a placeholder until setIndexFieldValue fills it in. Store.NO means the
		// value can be searched but not read back from the index.
		return new FloatField(name, 0f, Field.Store.NO);
	}
}
