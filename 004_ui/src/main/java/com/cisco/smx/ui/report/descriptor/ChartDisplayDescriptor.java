/*
 * Copies a chart's format settings from its parsed XML display and keeps the params map; the label
 * and chart field references are resolved through those params and looked up in the catalog on
 * each getter call, not at construction.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDisplayDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chart display settings; label and chart fields are "$key"s or catalog ids. */
public class ChartDisplayDescriptor extends DisplayDescriptor {

	private String chartType;
	private String formatName;
	private String chartColor;
	private String labelField;
	private List<String> chartFields;
	/**
	 * Filled in the constructor; when two props share a name, the later one wins.
	 */
	private Map<String, String> chartProps = new HashMap<String, String>();
	/**
	 * Null for plain XML reports, in which case references are used as written.
	 */
	private Map<String, String> params;

	public ChartDisplayDescriptor(XmlDisplayDescriptor reportDisplay, Map<String, String> params, String name) {
		this.params = params;
		this.chartType = reportDisplay.format.chartType;
		this.formatName = reportDisplay.format.formatName;
		this.chartColor = reportDisplay.format.color;
		this.labelField = reportDisplay.format.labelField;
		this.chartFields = reportDisplay.format.chartField;
		for (XmlDisplayDescriptor.ChartProp prop : reportDisplay.format.chartProp) {
			chartProps.put(prop.name, prop.value);
		}
	}

	/**
	 * Same as passing null params, so every reference is read literally.
	 */
	public ChartDisplayDescriptor(XmlDisplayDescriptor reportDisplay) {
		this(reportDisplay, null, null);
	}

	public String getChartType() {
		return chartType;
	}

	@Override
	public String getFormatName() {
		return formatName;
	}

	public String getChartColor() {
		return chartColor;
	}

	/** A fresh copy each call, so callers may add to it. */
	public Map<String, String> getChartProps() {
		return new HashMap<String, String>(chartProps);
	}

	public CatalogFieldDef getChartLabelField() {
		return ReportCatalog.getInstance().getFieldDef(ReportDescriptor.resolveParam(labelField, params));
	}

	public List<CatalogFieldDef> getChartFields() {
		List<CatalogFieldDef> fields = new ArrayList<CatalogFieldDef>();
		// Resolves each reference in list order, giving one catalog entry per chart field.
		for (String field : chartFields) {
			fields.add(ReportCatalog.getInstance().getFieldDef(ReportDescriptor.resolveParam(field, params)));
		}
		return fields;
	}
}
