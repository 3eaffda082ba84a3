/*
 * Unchecked base exception for dispatcher errors, with nested subtypes for a bad report name,
 * report type or time value. Each subtype calls the no-argument super constructor, so getMessage
 * returns null. The offending value shows up only through the overridden toString.
 */
package com.cisco.smx.reporting.dispatcher;

public class DispatcherException extends RuntimeException {

	public static class InvalidReportNameException extends DispatcherException {
		private String _reportName;
		
		public InvalidReportNameException(String reportName) {
			super();
			_reportName = reportName;
		}
		
		public String toString() {
			return "InvalidReportNameException " + _reportName;
		}
	}
	
	public static class InvalidReportTypeException extends DispatcherException {
		private String _reportType;
		
		public InvalidReportTypeException(String reportType) {
			super();
			_reportType = reportType;
		}
		
		public String toString() {
			return "InvalidReportTypeException " + _reportType;
		}
	}
	
	/**
	 * Keeps both the parameter name and its raw text, which toString prints as name=value.
	 */
	public static class InvalidTimeException extends DispatcherException {
		private String _timeName;
		private String _timeValue;
		
		public InvalidTimeException(String timeName, String timeValue) {
			super();
			_timeName = timeName;
			_timeValue = timeValue;
		}
		
		public String toString() {
			return "InvalidTimeException " + _timeName + "=" + _timeValue;
		}
	}
}
