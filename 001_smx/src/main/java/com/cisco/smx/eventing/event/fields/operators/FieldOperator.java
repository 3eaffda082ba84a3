package com.cisco.smx.eventing.event.fields.operators;

import com.cisco.smx.eventing.event.fields.NumericField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;

import java.util.List;

/**
 * Computes a field from other fields: virtual fields of the type catalogs and the aggregates of
 * reports. Operators are shared, one instance per name (see FieldOperatorFactory).
 */
public abstract class FieldOperator {

	public abstract String getName();

	/** The kind of field the operator yields, which also decides the stored id of its result. */
	public abstract QueryField.Type resultFieldType();

	/**
	 * Folds the arguments' long values into the result ReportField through the aggregate
	 * operate/getFinalValue; other operators override this.
	 */
	public void operate(QueryField result, List<QueryField> fieldArgs, List<String> values) {
		// Starting from 0, an empty argument list gives getFinalValue(0, 0), which is 0 for every
		// aggregate here, avg included.
		long v = 0;
		long n = 0;
		for (QueryField arg : fieldArgs) {
			n++;
			// Each argument must be a NumericField and the result a ReportField. n is raised
			// first, so it counts the current value.
			v = operate(v, ((NumericField) arg).getLongValue(), n);
		}
		((ReportField) result).setValue(getFinalValue(v, n));
	}

	public boolean requireAllFields(List<String> values) {
		return true;
	}

	public boolean requireArgOrdering() {
		return false;
	}

	public ReverseFieldTranslator getReverseFieldTranslator(List<String> values) {
		return null;
	}

	/**
	 * Adds value v to the running value cur; n already counts v.
	 */
	public long operate(long cur, long v, long n) {
		// Operators that do not aggregate keep this and fail if the aggregate path is used on
		// them.
		throw new UnsupportedOperationException(getName() + " does not aggregate");
	}

	/**
	 * The result of the running value v over n elements.
	 */
	public long getFinalValue(long v, long n) {
		throw new UnsupportedOperationException(getName() + " does not aggregate");
	}

	@Override
	public boolean equals(Object obj) {
		// Equality by name matches the one-instance-per-name registry; hashCode uses the name too.
		return obj instanceof FieldOperator && ((FieldOperator) obj).getName().equals(getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
