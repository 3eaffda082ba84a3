/*
 * Four constants: three periods (hourly, daily, weekly) and AGG_INVALID.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public enum AggregationType {
	  AGG_HOURLY, AGG_DAILY, AGG_WEEKLY, AGG_INVALID; 
}
