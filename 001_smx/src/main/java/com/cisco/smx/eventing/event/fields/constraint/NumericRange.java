/*
 * Holds the bounds of a numeric interval and tests long values against them. The three factories
 * build point, closed or one-sided ranges. contains checks each non-null bound in turn, comparing
 * as a double when that bound is a Float or Double.
 */
package com.cisco.smx.eventing.event.fields.constraint;

/**
 * A numeric interval; a null bound is open. Bounds keep the field's own number type, so float
 * bounds compare as floating point.
 */
public class NumericRange {

	private final Number _low;
	private final Number _high;
	private final boolean _includeLow;
	private final boolean _includeHigh;

	private NumericRange(Number low, Number high, boolean includeLow, boolean includeHigh) {
		_low = low;
		_high = high;
		_includeLow = includeLow;
		_includeHigh = includeHigh;
	}

	/** A single value. */
	public static NumericRange allocateRange(Number value) {
		// [v-v]: both ends are the same value and both are included.
		return new NumericRange(value, value, true, true);
	}

	/** An inclusive range. */
	public static NumericRange allocateRange(Number low, Number high) {
		return new NumericRange(low, high, true, true);
	}

	/** A half-open range: LT/LTE bound the top, GT/GTE the bottom. */
	public static NumericRange allocateRange(Number value, FieldConstraint.Operator op) {
		switch (op) {
			case LT:
				// (null-v): the low end is open because it is null; includeLow is then never read.
				return new NumericRange(null, value, false, false);
			case LTE:
				return new NumericRange(null, value, false, true);
			case GT:
				return new NumericRange(value, null, false, false);
			case GTE:
				// GTE 5 gives [5-null): contains(5) is true, contains(4) is false.
				return new NumericRange(value, null, true, false);
			default:
				// RNG or any other operator falls back to the single value.
				return allocateRange(value);
		}
	}

	/**
	 * A value must pass both ends; with both bounds null, every long is contained.
	 */
	public boolean contains(long val) {
		if (_low != null) {
			int c = compare(val, _low);
			if (c < 0 || (c == 0 && !_includeLow)) {
				return false;
			}
		}
		if (_high != null) {
			int c = compare(val, _high);
			if (c > 0 || (c == 0 && !_includeHigh)) {
				return false;
			}
		}
		return true;
	}

	private static int compare(long val, Number bound) {
		// With a float bound 2.5, contains(2) is false for GTE and contains(3) is true. Longs
		// above 2^53 lose precision in this comparison.
		if (bound instanceof Float || bound instanceof Double) {
			return Double.compare(val, bound.doubleValue());
		}
		// Integer bounds go through longValue, so an Integer 5 and a Long 5 give the same result.
		return Long.compare(val, bound.longValue());
	}

	public Number getLow() {
		return _low;
	}

	public Number getHigh() {
		return _high;
	}

	public boolean includeLow() {
		return _includeLow;
	}

	public boolean includeHigh() {
		return _includeHigh;
	}

	@Override
	public String toString() {
		// Open ends print as "null", for example "(null-5]".
		return (_includeLow ? "[" : "(") + _low + "-" + _high + (_includeHigh ? "]" : ")");
	}
}
