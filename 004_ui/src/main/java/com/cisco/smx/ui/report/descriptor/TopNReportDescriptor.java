/*
 * Builds a report descriptor from a parsed TopNReport root, optionally with its JSON report; the
 * superclass does all the work.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlTopNReportDescriptor;

/** A top-N report over one engine report. */
public class TopNReportDescriptor extends ReportDescriptor {

	public TopNReportDescriptor(XmlTopNReportDescriptor xml) {
		// No JSON report here, as for a plain XML definition.
		super(xml, null);
	}

	public TopNReportDescriptor(XmlTopNReportDescriptor xml, JsonReport jsonReport) {
		super(xml, jsonReport);
	}
}
