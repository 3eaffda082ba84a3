package com.cisco.smx.ui.report;

import com.cisco.smx.ui.report.descriptor.ReportDescriptor;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;

import java.util.Map;

/** The queries of a page's reports, keyed by report id; the descriptors are not serialised. */
public class CompositePageData {

	/**
	 * Being transient, this field is left out when the object is serialised. The dispatcher still
	 * reads it in the same process.
	 */
	private transient Map<String, ReportDescriptor> descriptorMap;
	private Map<String, CompositeReportQueryData> queries;

	public CompositePageData(Map<String, ReportDescriptor> descriptorMap,
			Map<String, CompositeReportQueryData> queries) {
		this.descriptorMap = descriptorMap;
		this.queries = queries;
	}

	public Map<String, ReportDescriptor> getDescriptorMap() {
		return descriptorMap;
	}

	public Map<String, CompositeReportQueryData> getQueries() {
		return queries;
	}
}
