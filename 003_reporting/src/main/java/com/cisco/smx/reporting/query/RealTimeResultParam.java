/*
 * Decides whether real-time records near the last rotation boundary should be processed. It
 * combines an inclusion mode, a global system property switch and the query end time. It also
 * carries the Top N report engines.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.reporting.topn.TopNReportEngine;

import java.util.List;

public class RealTimeResultParam {

	IncludeRealTimeResult _includeRealTimeResult ;
	List<TopNReportEngine> _engines;
	long _rotationInterval;
	public RealTimeResultParam (IncludeRealTimeResult includeRealTimeResult, List<TopNReportEngine> engines, long rotationInterval) {
		_includeRealTimeResult = includeRealTimeResult;
		_engines = engines;
		_rotationInterval = rotationInterval;
	}
	
	/**
	 * Rounds down to a multiple of the interval: with an interval of 300, a timestamp of 1,250
	 * gives 1,200. An interval of zero throws ArithmeticException.
	 */
	public long calcLastRotation (long timestamp) {
		return (timestamp/_rotationInterval) * _rotationInterval;
	}
	
	public boolean shouldProcessRecords (long timestamp, long endTime) {
		// Setting this property to "false" turns processing off for every mode. With an interval
		// of 300, a timestamp of 1,250 and an end time of 1,230, the mode-based check gives 30 ≥
		// 25, which is true.
		if (!"false".equals(System.getProperty("includeRealtimeReportsDataForSensor"))) {
			long lastRotation = calcLastRotation(timestamp);
			if (_includeRealTimeResult == IncludeRealTimeResult.ALWAYS_INCLUDE) {
				return true;
			} else if (_includeRealTimeResult == IncludeRealTimeResult.DO_NOT_INCLUDE) {
				return false;
			} else if ((endTime - lastRotation) >= ((timestamp - lastRotation)/2.0)) //if query end time is at least halfway between the last rotation and the timestamp
				return true;
			else 
				return false;
		}
		return false;
	}
		
	public List<TopNReportEngine> getReportEngines () {
		return _engines;
	}
}
