/*
 * Bundles the report stores with their interval and delay lists and an auto-GC flag for one
 * rotation.
 */
package com.cisco.smx.reporting.topn;

import com.cisco.smx.reporting.store.ReportStore;

import java.util.List;

/**
 * Used to pass parameters to a rotation.
 *
 */
public class RotatorParams {

	public List<ReportStore> _stores;

	public List<Long> _intervals;

	public List<Long> _delays;

	public boolean _autoGC;

	public RotatorParams(List<ReportStore> stores, List<Long> intervals, List<Long> delays, boolean autoGC) {
		_stores = stores;
		_intervals = intervals;
		_delays = delays;
		_autoGC = autoGC;
	}

	/**
	 * False for a null or empty store list.
	 */
	public boolean shouldRotate() {
		return _stores != null && ! _stores.isEmpty();
	}
}
