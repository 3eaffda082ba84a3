package com.cisco.smx.eventing.event.fields.constraint;

import com.cisco.smx.eventing.event.QueryRecord;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;

/**
 * A condition on one stored field id, matched in memory or turned into a Lucene query.
 */
public abstract class FieldConstraint {

	public enum Inclusion {
		INCLUDE, EXCLUDE
	}

	public enum Operator {
		/**
		 * RNG given alone to a range factory yields a single value.
		 */
		LT("<"), LTE("<="), GT(">"), GTE(">="), RNG("-");

		private final String operator;

		Operator(String operator) {
			this.operator = operator;
		}

		public String getOperator() {
			return operator;
		}
	}

	/**
	 * The stored id; its low word is the catalog id.
	 */
	private final long _id;
	private final Inclusion _included;

	public FieldConstraint(long id, Inclusion included) {
		_id = id;
		_included = included;
	}

	public long getFieldID() {
		return _id;
	}

	/**
	 * Turns "the value was found" into the result, inverted for EXCLUDE.
	 */
	protected boolean shouldMatch(boolean found) {
		// INCLUDE matches when found, EXCLUDE when not, so a record without the field matches an
		// EXCLUDE constraint.
		return (_included == Inclusion.INCLUDE) == found;
	}

	/**
	 * ORs the parts; for EXCLUDE the OR is negated against all documents, because a purely
	 * negative query matches nothing in Lucene.
	 */
	protected Query makeFinalLuceneQueryObject(Query[] qs) {
		// SHOULD-only clauses: a document matching any part matches. An empty array gives a query
		// matching nothing, which EXCLUDE turns into all documents.
		BooleanQuery.Builder or = new BooleanQuery.Builder();
		for (Query q : qs) {
			or.add(q, BooleanClause.Occur.SHOULD);
		}
		if (_included == Inclusion.INCLUDE) {
			return or.build();
		}
		BooleanQuery.Builder not = new BooleanQuery.Builder();
		not.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
		not.add(or.build(), BooleanClause.Occur.MUST_NOT);
		return not.build();
	}

	public abstract boolean match(QueryRecord record);

	public abstract Query toLuceneQuery();

	@Override
	public String toString() {
		return _id + " " + _included;
	}
}
