package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDisplayDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** One column of a table display. */
public class TableField {

	private String attrName;
	private String label;
	private String width;
	private boolean sortable;
	private boolean identifier;
	private String identifierAttr;
	private String formatter;
	private boolean computed;
	private String typeComputed;
	private String reportId;
	private String reportFields;

	/** "$key" values are resolved through params (null for plain XML); literal values are kept. */
	public TableField(XmlDisplayDescriptor.FieldMapping mapping, Map<String, String> params) {
		// A key missing from params makes the value null; a null label then falls back to the
		// catalog. Boolean flags are taken as parsed and never resolved.
		this.attrName = ReportDescriptor.resolveParam(mapping.attr, params);
		this.label = ReportDescriptor.resolveParam(mapping.label, params);
		this.width = ReportDescriptor.resolveParam(mapping.width, params);
		this.sortable = mapping.sortable;
		this.identifier = mapping.identifier;
		this.identifierAttr = ReportDescriptor.resolveParam(mapping.identifierAttr, params);
		this.formatter = ReportDescriptor.resolveParam(mapping.formatter, params);
		this.computed = mapping.computed;
		this.typeComputed = ReportDescriptor.resolveParam(mapping.typeComputed, params);
		this.reportId = ReportDescriptor.resolveParam(mapping.reportId, params);
		this.reportFields = ReportDescriptor.resolveParam(mapping.reportFields, params);
	}

	public String getWidth() {
		return width;
	}

	public String getAttrName() {
		return attrName;
	}

	/** The mapping's label, else the catalog label of the attribute. */
	public String getDisplayName() {
		if (label != null) {
			return label;
		}
		// Reached only without a label, so an unlabeled field depends on the catalog having a
		// definition for attrName.
		return ReportCatalog.getInstance().getFieldDef(attrName).getLabel();
	}

	public boolean isIdentifier() {
		return identifier;
	}

	public boolean isSortable() {
		return sortable;
	}

	public String getFormatter() {
		return formatter;
	}

	public boolean isComputed() {
		return computed;
	}

	public String getTypeComputed() {
		return typeComputed;
	}

	public String getReportId() {
		return reportId;
	}

	public String getIdentifierAttr() {
		return identifierAttr;
	}

	/** The descriptor of the linked report, looked up when asked for. */
	public ReportDescriptor getReportDescriptor() {
		// Looked up on each call rather than in the constructor, because the provider may still be
		// being built while descriptors are constructed.
		return ReportDescriptorProvider.getInstance().getReportDescriptor(reportId);
	}

	/** The comma-separated reportFields as a list of ids, or null. */
	public List<String> getReportFieldsMetadata() {
		// "a,b" gives [a, b]. Parts are not trimmed, so "a, b" gives "a" and " b". The list has a
		// fixed size.
		return reportFields != null ? Arrays.asList(reportFields.split(",")) : null;
	}
}
