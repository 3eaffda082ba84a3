/*
 * Checks the aggregate operators the factory looks up by name: sum, min, max, avg and count over
 * 3, 1, 2. It also checks the final value of avg and that an unknown name yields null.
 */
package com.cisco.smx.eventing.event.fields.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AggregateOperatorsTest {

	/** Folds the values as SummarizePagenateQuery folds trend fields. */
	private static long fold(String operator, long... values) {
		List<QueryField> args = new ArrayList<QueryField>();
		for (long v : values) {
			// Every argument and the result use field id 20. The result starts at 0, operate
			// writes the aggregate into it, and null is passed as the third argument.
			args.add(new ReportField(20, v));
		}
		ReportField result = new ReportField(20, 0L);
		FieldOperatorFactory.getOperator(operator).operate(result, args, null);
		return (Long) result.getValue();
	}

	@Test
	public void aggregatesFoldValues() {
		assertEquals(6, fold("sum", 3, 1, 2));
		// Names resolve regardless of case, since both MIN and max are found.
		assertEquals(1, fold("MIN", 3, 1, 2));
		assertEquals(3, fold("max", 3, 1, 2));
		// The average of 3, 1 and 2 is 6 / 3 = 2.
		assertEquals(2, fold("avg", 3, 1, 2));
		assertEquals(3, fold("count", 3, 1, 2));
	}

	@Test
	public void averageOfAFinalTotalIsKept() {
		// With 0 as the second argument, the avg operator returns the value 7 unchanged.
		assertEquals(7, FieldOperatorFactory.getOperator("avg").getFinalValue(7, 0));
	}

	@Test
	public void unknownOperatorIsNull() {
		assertNull(FieldOperatorFactory.getOperator("nope"));
	}
}
