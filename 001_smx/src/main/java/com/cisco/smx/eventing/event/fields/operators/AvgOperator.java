package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.QueryField;

public class AvgOperator extends FieldOperator {

	@Override
	public String getName() {
		return "avg";
	}

	@Override
	public QueryField.Type resultFieldType() {
		return QueryField.Type.AVG;
	}

	@Override
	public long operate(long cur, long v, long n) {
		// Keeps the sum. getFinalValue truncates: a sum of 7 over 2 gives 3.
		return cur + v;
	}

	/**
	 * The running value is the sum; n == 0 is a total whose value is already final (TotalItemSet).
	 */
	@Override
	public long getFinalValue(long v, long n) {
		return n == 0 ? v : v / n;
	}
}
