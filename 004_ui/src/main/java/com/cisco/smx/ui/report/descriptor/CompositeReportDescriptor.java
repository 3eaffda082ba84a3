/*
 * Builds a page layout from the composite XML: each cell's report id and width are resolved
 * through the JSON params, and the resolved ids are also collected in layout order. The children
 * themselves are looked up through ReportDescriptorProvider only later, in
 * getCompositePageMetadata and constructDescriptorMap, since no descriptor may reach the provider
 * while it is being built.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlCompositeReportDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A page of other reports, laid out in rows of {reportId, width}. */
public class CompositeReportDescriptor extends ReportDescriptor {

	/**
	 * Each cell is a LinkedHashMap, so reportId comes before width when serialised.
	 */
	private List<List<Map<String, String>>> reportLayout = new ArrayList<List<Map<String, String>>>();
	/**
	 * One entry per layout cell; a report placed twice is listed twice.
	 */
	private List<String> childReportIds = new ArrayList<String>();

	public CompositeReportDescriptor(XmlCompositeReportDescriptor xml) {
		this(xml, null);
	}

	public CompositeReportDescriptor(XmlCompositeReportDescriptor xml, JsonReport jsonReport) {
		super(xml, jsonReport);
		for (XmlCompositeReportDescriptor.Row row : xml.layout.row) {
			List<Map<String, String>> layoutRow = new ArrayList<Map<String, String>>();
			for (XmlCompositeReportDescriptor.Report report : row.report) {
				Map<String, String> cell = new LinkedHashMap<String, String>();
				cell.put("reportId", resolveParam(report.reportId, params));
				cell.put("width", resolveParam(report.width, params));
				layoutRow.add(cell);
				// Reads back the resolved id, so the child list matches the layout.
				childReportIds.add(cell.get("reportId"));
			}
			reportLayout.add(layoutRow);
		}
	}

	public Object getReportLayout() {
		return reportLayout;
	}

	/** Display metadata of each child report, keyed by its id. */
	public Object getCompositePageMetadata() {
		Map<String, Object> metadata = new LinkedHashMap<String, Object>();
		for (String childId : childReportIds) {
			ReportDescriptor child = ReportDescriptorProvider.getInstance().getReportDescriptor(childId);
			// Ids the provider does not know are left out of the metadata.
			if (child == null) {
				continue;
			}
			DisplayDescriptor display = child.getDisplayDescriptor();
			Map<String, Object> childMetadata = new HashMap<String, Object>();
			childMetadata.put("formatName", display.getFormatName());
			// Tables add field definitions and drilldown settings, charts their type and a copy of
			// their props; any other display gives only formatName.
			if (display instanceof TableDisplayDescriptor) {
				TableDisplayDescriptor table = (TableDisplayDescriptor) display;
				childMetadata.put("fields", table.getFieldsDefinitions());
				childMetadata.put("identifier", table.getIdentifier());
				childMetadata.put("detailedReportId", table.getDetailedReportId());
				childMetadata.put("drilldownType", table.getDrilldownType());
				childMetadata.put("barFieldId", table.getBarFieldId());
			} else if (display instanceof ChartDisplayDescriptor) {
				ChartDisplayDescriptor chart = (ChartDisplayDescriptor) display;
				childMetadata.put("chartType", chart.getChartType());
				childMetadata.put("chartProps", chart.getChartProps());
			}
			metadata.put(childId, childMetadata);
		}
		return metadata;
	}

	@Override
	public void constructDescriptorMap(ReportDescriptor self, Map<String, ReportDescriptor> descriptorMap,
			ReportDescriptorProvider provider) {
		// Self first, then each known child in turn, so nested composites add their own children
		// too; a repeated id overwrites the same key.
		super.constructDescriptorMap(self, descriptorMap, provider);
		for (String childId : childReportIds) {
			ReportDescriptor child = provider.getReportDescriptor(childId);
			if (child != null) {
				child.constructDescriptorMap(child, descriptorMap, provider);
			}
		}
	}
}
