package com.cisco.smx.reporting.topn.itemset;

/** Raised whenever an invalid error rate is specified
 *
 */
public class InvalidErrorRate extends RuntimeException {
	/**
	 * Package private, so only classes in this package raise it.
	 */
	InvalidErrorRate(double errorRate) {
		super("Invalid error rate " + errorRate);
	}
}
