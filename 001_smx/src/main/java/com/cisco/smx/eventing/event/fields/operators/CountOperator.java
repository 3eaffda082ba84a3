/*
 * Counts the arguments it is given and ignores their values.
 */
package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.QueryField;

public class CountOperator extends FieldOperator {

	@Override
	public String getName() {
		return "count";
	}

	@Override
	public QueryField.Type resultFieldType() {
		return QueryField.Type.COUNT;
	}

	/**
	 * Counts elements; the value itself is ignored.
	 */
	@Override
	public long operate(long cur, long v, long n) {
		return cur + 1;
	}

	@Override
	public long getFinalValue(long v, long n) {
		// The running count is already the result; with no arguments it stays 0.
		return v;
	}
}
