package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.QueryField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks operators up by name, ignoring case; each name has one shared instance.
 */
public class FieldOperatorFactory {

	/**
	 * Filled only in the static block and only read afterwards. Keys are lower-cased names.
	 */
	private static final Map<String, FieldOperator> operators = new HashMap<String, FieldOperator>();

	static {
		add(new TranslateOperator());
		add(new ConditionalSetOperator());
		// "key" marks a grouping field of a report; it computes nothing.
		add(new FieldOperator() {
			@Override
			public String getName() {
				return "key";
			}

			@Override
			public QueryField.Type resultFieldType() {
				return QueryField.Type.KEY;
			}

			@Override
			public void operate(QueryField result, List<QueryField> fieldArgs, List<String> values) {
				throw new UnsupportedOperationException("key does not compute a field");
			}
		});
		add(new SumOperator());
		add(new MinOperator());
		add(new MaxOperator());
		add(new AvgOperator());
		add(new CountOperator());
	}

	private static void add(FieldOperator op) {
		// A later operator with the same name replaces the earlier one.
		operators.put(op.getName().toLowerCase(), op);
	}

	/**
	 * Returns null for a null or unknown name.
	 */
	public static FieldOperator getOperator(String name) {
		// Lower-casing the name matches the keys, so "SUM" and "sum" find the same operator.
		return name == null ? null : operators.get(name.toLowerCase());
	}
}
