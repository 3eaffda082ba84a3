/*
 * A constraint matching a field whose value equals one of a list of strings, ignoring case. match
 * checks an in-memory record by stored id, and toLuceneQuery builds one term query per value,
 * ORed. For EXCLUDE, the result is inverted in memory and negated in the query.
 */
package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.QueryField;

import java.util.Arrays;

import org.apache.lucene.search.Query;

/**
 * Matches a field whose value equals one of the given strings, ignoring case. Values are kept
 * lower-cased, as the string indexer stores them.
 */
public class StringConstraint extends FieldConstraint {

	private final String[] _values;

	public StringConstraint(long id, Inclusion included, String... values) {
		super(id, included);
		_values = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Lower-cased with the default locale, so the terms match what the string indexer
			// stored.
			_values[i] = values[i].toLowerCase();
		}
	}

	@Override
	public boolean match(QueryRecord record) {
		if (record == null) {
			return false;
		}
		boolean found = false;
		// The lookup is by stored id, so a missing field counts as not found. EXCLUDE then
		// matches: a record without the field passes "not x".
		QueryField field = record.getField(getFieldID());
		if (field != null) {
			// Values that are not strings compare by their text, so an Integer 5 matches "5".
			String val = String.valueOf(field.getValue());
			for (String v : _values) {
				if (v.equalsIgnoreCase(val)) {
					found = true;
					break;
				}
			}
		}
		return shouldMatch(found);
	}

	@Override
	public Query toLuceneQuery() {
		// The catalog id is the low 32 bits of the stored id.
		EvFieldDef fieldDef = EvFieldCatalog.getInstance().getEvFieldDef((int) getFieldID());
		Query[] qs = new Query[_values.length];
		for (int i = 0; i < _values.length; i++) {
			// The Lucene field name is the stored id in hex, the same name used when the field was
			// indexed. Each value becomes its own term query.
			qs[i] = fieldDef.getIndexer().constructSingleTermQuery(Long.toHexString(getFieldID()), fieldDef.getType(), _values[i]);
		}
		// With no values, the OR has no clauses and matches nothing, so EXCLUDE then matches every
		// document.
		return makeFinalLuceneQueryObject(qs);
	}

	@Override
	public String toString() {
		return "STRING_CONSTRAINT (" + super.toString() + ")" + Arrays.toString(_values);
	}
}
