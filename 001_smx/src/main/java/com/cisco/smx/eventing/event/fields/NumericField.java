package com.cisco.smx.eventing.event.fields;

/**
 * A field whose value can be read as a long.
 */
public interface NumericField {

	/**
	 * Float fields give their value truncated to a whole number.
	 */
	long getLongValue();
}
