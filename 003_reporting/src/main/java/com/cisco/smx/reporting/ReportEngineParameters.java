/*
 * Holds report engine tuning values, each starting at its declared default until its setter is
 * called; accessors only read or write a field, with no range checks and no ordering kept between
 * related values such as the water marks.
 */
package com.cisco.smx.reporting;

public class ReportEngineParameters {
	/**
	 * Both are fractions: 0.001 and 0.0001, so minimum support starts ten times smaller than the
	 * error rate.
	 */
	private double _defaultErrorRate = 0.001d;
	private double _minSupport = 0.0001d;
	private boolean _adaptivePrune = true;
	/**
	 * Report size and low water mark share a default of 500, while the high water mark starts ten
	 * times higher at 5000.
	 */
	private int _topNReportSize = 500;
	private int _topNLowWaterMark = 500;
	private int _topNHighWaterMark = 5000;
	private int _allRecordReportSize = 500;
	/**
	 * Starts at one thread; the setter accepts any int, zero or negative included.
	 */
	private int _reportProcessingThreadCount = 1;
	private int _childReportSize = 200;

	public double getDefaultErrorRate() {
		return _defaultErrorRate;
	}

	public void setDefaultErrorRate(double _defaultErrorRate) {
		this._defaultErrorRate = _defaultErrorRate;
	}

	public double getMinSupport() {
		return _minSupport;
	}

	public void setMinSupport(double _minSupport) {
		this._minSupport = _minSupport;
	}

	public boolean isAdaptivePrune() {
		return _adaptivePrune;
	}

	public void setAdaptivePrune(boolean _adaptivePrune) {
		this._adaptivePrune = _adaptivePrune;
	}

	public int getTopNReportSize() {
		return _topNReportSize;
	}
	
	public int getAllRecordReportSize() {
		return _allRecordReportSize;
	}

	public void setAllRecordReportSize(int allRecordReportSize) {
		this._allRecordReportSize = allRecordReportSize;
	}

	public void setTopNReportSize(int _topNReportSize) {
		this._topNReportSize = _topNReportSize;
	}

	public int getTopNLowWaterMark() {
		return _topNLowWaterMark;
	}

	public void setTopNLowWaterMark(int _lowWaterMarkItemSetCount) {
		this._topNLowWaterMark = _lowWaterMarkItemSetCount;
	}

	public int getTopNHighWaterMark() {
		return _topNHighWaterMark;
	}

	public void setTopNHighWaterMark(int _highWaterMarkItemSetCount) {
		this._topNHighWaterMark = _highWaterMarkItemSetCount;
	}
	
	public int getReportProcessingThreadCount() {
		return _reportProcessingThreadCount;
	}

	public void setReportProcessingThreadCount(int reportProcessingThreadCount) {
		this._reportProcessingThreadCount = reportProcessingThreadCount;
	}
	
	public int getChildReportSize() {
		return _childReportSize;
	}

	public void setChildReportSize(int childResportSize) {
		this._childReportSize = childResportSize;
	}

}
