package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlCustomReportDescriptor;

/** A custom report, built from a template like a top-N report. */
public class CustomReportDescriptor extends ReportDescriptor {

	/**
	 * All parsing is done by ReportDescriptor; this class adds no state.
	 */
	public CustomReportDescriptor(XmlCustomReportDescriptor xml, JsonReport jsonReport) {
		super(xml, jsonReport);
	}
}
