package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDataDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDisplayDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlReportDescriptor;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.cisco.smx.ui.report.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A report built from a descriptor XML, either plain (id from the XML, no params) or a template
 * filled with the params of a JSON definition (id = the report name). Constructors must not call
 * ReportDescriptorProvider.getInstance(): the provider is still being built then.
 */
public abstract class ReportDescriptor {

	protected String reportId;
	protected Map<String, String> params;
	protected List<DataDescriptor> dataDescriptors = new ArrayList<DataDescriptor>();
	protected DisplayDescriptor displayDescriptor;

	/**
	 * Without a JSON report, params stays null, so no "$key" value is ever resolved.
	 */
	protected ReportDescriptor(XmlReportDescriptor xml, JsonReport jsonReport) {
		if (jsonReport == null) {
			reportId = xml.reportId;
		} else {
			reportId = jsonReport.getReportName();
			params = jsonReport.getReportParams().getParams();
		}
		// Only the plain form passes the report id to the data descriptor. The template form
		// resolves config through params instead.
		for (XmlDataDescriptor data : xml.reportData) {
			if (params == null) {
				dataDescriptors.add(new SFReportConfigDescriptor(data, null, data.config, reportId));
			} else {
				// A "$key" config whose key params lacks resolves to null, not to the literal
				// text.
				dataDescriptors.add(new SFReportConfigDescriptor(data, params, resolveParam(data.config, params)));
			}
		}
		// Only the first reportDisplay is used. With none, displayDescriptor stays null.
		if (!xml.reportDisplay.isEmpty()) {
			XmlDisplayDescriptor display = xml.reportDisplay.get(0);
			// Any type other than "chart", including a missing one, gives a table.
			if ("chart".equals(display.type)) {
				displayDescriptor = new ChartDisplayDescriptor(display, params, display.name);
			} else {
				displayDescriptor = new TableDisplayDescriptor(display, params, display.name);
			}
		}
	}

	/** A "$key" value becomes params' value for key; literal values, and all values without params, stay. */
	public static String resolveParam(String value, Map<String, String> params) {
		if (params == null || value == null || !value.startsWith("$")) {
			return value;
		}
		// A key absent from params gives null here, not the "$key" text.
		return params.get(Utils.getFormattedFieldId(value));
	}

	public String getReportId() {
		return reportId;
	}

	public DisplayDescriptor getDisplayDescriptor() {
		return displayDescriptor;
	}

	/**
	 * The query of the default data descriptor (else the first), with the record range set; null
	 * when the report has no data.
	 */
	public CompositeReportQueryData getFormattedQueryParams(Map<String, String> reportInputs, String format,
			int offset, int length) {
		if (dataDescriptors.isEmpty()) {
			return null;
		}
		// The first descriptor is the fallback when none is flagged default. The first flagged one
		// wins.
		DataDescriptor data = dataDescriptors.get(0);
		for (DataDescriptor d : dataDescriptors) {
			if (d.isDefaultReportInACompositeReport) {
				data = d;
				break;
			}
		}
		// Subclasses choose which query to build; detail reports use the detail query.
		CompositeReportQueryData query = getQueryParams(data, reportInputs, format);
		if (query == null) {
			return null;
		}
		// The range is set after the query is built, so offset and length replace the built start
		// and size. Sizes fixed by a default count are kept.
		query.setRange(offset, length);
		return query;
	}

	protected CompositeReportQueryData getQueryParams(DataDescriptor data, Map<String, String> reportInputs,
			String format) {
		return data.getQueryParams(reportInputs, format);
	}

	/** One query per report id of the map; composites are skipped when isComposite is set. */
	public Map<String, CompositeReportQueryData> getFormattedQueryParams(Map<String, ReportDescriptor> descriptorMap,
			Map<String, String> reportInputs, String format, int offset, int length, boolean isComposite) {
		Map<String, CompositeReportQueryData> queries = new HashMap<String, CompositeReportQueryData>();
		for (Map.Entry<String, ReportDescriptor> entry : descriptorMap.entrySet()) {
			// Reports with no data are still put, with a null query.
			if (isComposite && entry.getValue() instanceof CompositeReportDescriptor) {
				continue;
			}
			queries.put(entry.getKey(),
					entry.getValue().getFormattedQueryParams(reportInputs, format, offset, length));
		}
		return queries;
	}

	/** Puts self into the map; a composite also adds its children. */
	public void constructDescriptorMap(ReportDescriptor self, Map<String, ReportDescriptor> descriptorMap,
			ReportDescriptorProvider provider) {
		// Keyed by report id, so a second descriptor with the same id replaces the first.
		descriptorMap.put(self.getReportId(), self);
	}
}
