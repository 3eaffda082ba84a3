/*
 * Builds a report from a detailed-report XML, with or without a JSON definition's params, and
 * changes only the query step.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDetailedReportDescriptor;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;

import java.util.Map;

/** A detail report; its query comes from the data descriptor's detail query. */
public class DetailReportDescriptor extends ReportDescriptor {

	public DetailReportDescriptor(XmlDetailedReportDescriptor xml) {
		super(xml, null);
	}

	public DetailReportDescriptor(XmlDetailedReportDescriptor xml, JsonReport jsonReport) {
		super(xml, jsonReport);
	}

	/**
	 * getFormattedQueryParams calls this with the chosen data descriptor, which here yields its
	 * detail query.
	 */
	@Override
	protected CompositeReportQueryData getQueryParams(DataDescriptor data, Map<String, String> reportInputs,
			String format) {
		return data.getDetailed(reportInputs, format);
	}
}
