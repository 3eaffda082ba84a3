/*
 * Indexes a value as one lower-cased, untokenized string term and builds term and term-range
 * queries on the same form. Conditions and indexed values both go through toTerm, so they compare
 * the same way, and subclasses change only toTerm.
 */
package com.cisco.smx.eventing.event.fields.indexers;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvFieldIndexer;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

/**
 * A value's text, lower-cased (condition values are lower-cased too), as one untokenized term.
 */
public class ToStringIndexer extends EvFieldIndexer {

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.STRING;
	}

	/**
	 * The term that is indexed for value.
	 */
	protected String toTerm(Object value) {
		// Lower-casing uses the default locale; a null value throws NullPointerException here.
		return value.toString().toLowerCase();
	}

	@Override
	public void setIndexFieldValue(EvFieldDef.EvFieldType type, Object value, Field field) {
		field.setStringValue(toTerm(value));
	}

	@Override
	public Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh) {
		// The range compares terms as strings, so "10" sorts before "9"; only fixed-width terms
		// such as the hex addresses keep numeric order.
		return TermRangeQuery.newStringRange(name, low == null ? null : toTerm(low),
				high == null ? null : toTerm(high), includeLow, includeHigh);
	}

	@Override
	public Query constructSingleTermQuery(String name, EvFieldDef.EvFieldType type, Object value) {
		// Matches the exact lower-cased term, so "ABC" finds a value indexed as "abc".
		return new TermQuery(new Term(name, toTerm(value)));
	}

	@Override
	public Field createField(String name) {
		// A StringField is neither tokenized nor stored; the empty text is replaced for each
		// record.
		return new StringField(name, "", Field.Store.NO);
	}
}
