/*
 * Keeps the largest argument value, e.g. 3, 9, 5 gives 9.
 */
package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.QueryField;

public class MaxOperator extends FieldOperator {

	@Override
	public String getName() {
		return "max";
	}

	@Override
	public QueryField.Type resultFieldType() {
		return QueryField.Type.MAX;
	}

	/**
	 * The first element (n == 1) replaces the initial 0.
	 */
	@Override
	public long operate(long cur, long v, long n) {
		return n == 1 ? v : Math.max(cur, v);
	}

	@Override
	public long getFinalValue(long v, long n) {
		// No final step is needed; with no arguments, FieldOperator.operate passes the initial 0
		// through unchanged.
		return v;
	}
}
