/*
 * Adds up the argument values, e.g. 3 and 4 give 7.
 */
package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.QueryField;

public class SumOperator extends FieldOperator {

	@Override
	public String getName() {
		return "sum";
	}

	@Override
	public QueryField.Type resultFieldType() {
		return QueryField.Type.SUM;
	}

	@Override
	public long operate(long cur, long v, long n) {
		// Long addition wraps around on overflow without an error.
		return cur + v;
	}

	@Override
	public long getFinalValue(long v, long n) {
		return v;
	}
}
