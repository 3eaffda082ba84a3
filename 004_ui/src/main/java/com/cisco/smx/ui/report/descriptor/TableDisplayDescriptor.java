/*
 * Builds the settings for a table-style report display from a parsed XML display descriptor, then
 * turns its field list into one map per column. The three-argument constructor resolves the
 * drill-down report id, drill-down type and bar field by formatting each XML value with
 * Utils.getFormattedFieldId and looking the result up in the parameter map. Without a map, the XML
 * values are used as they are. getFieldsDefinitions and getIdentifier both walk the fields list,
 * so that list has to be set first, either from the XML field mappings or through setFields.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlDisplayDescriptor;
import com.cisco.smx.ui.report.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableDisplayDescriptor extends DisplayDescriptor {

	private String formatName = "table";
	private List<TableField> fields = null;
	private String detailedReportId = null;
	private String drilldownType = null;
	private String barFieldId = null;
	private static final String clazz = TableDisplayDescriptor.class.getName();

	/**
	 * When params is given, a missing key yields null rather than the raw XML value. The
	 * drill-down type is only looked up when the XML defines one.
	 */
	public TableDisplayDescriptor(XmlDisplayDescriptor reportDisplay, Map<String, String> params, String reportDisplayName) {
		if (reportDisplay.format.detailReportLink != null) {
			if (params != null) {
				this.detailedReportId = params.get(Utils.getFormattedFieldId(reportDisplay.format.detailReportLink.reportId));
				if (reportDisplay.format.detailReportLink.drilldownType != null) {
					drilldownType = params.get(Utils.getFormattedFieldId(reportDisplay.format.detailReportLink.drilldownType)); 
				}
			} else {
				this.detailedReportId = reportDisplay.format.detailReportLink.reportId;
				this.drilldownType = reportDisplay.format.detailReportLink.drilldownType;
			}
		}
		if (reportDisplay.format.fieldMappings != null) {
			this.fields = reportDisplay.format.fieldMappings.createTableReportFields(params);
		}
		// The bar field is only resolved through params, so the one-argument constructor always
		// leaves barFieldId null.
		if (params != null && reportDisplay.format.barField != null) {
			this.barFieldId = params.get(Utils.getFormattedFieldId(reportDisplay.format.barField.barFieldId));
		}
	}

	 	/**
	 	 * Produces one map per field, in list order, holding width, attr, label, identifier,
	 	 * sortable and alignment, plus optional keys when the field carries that data.
	 	 */
	 	public List<Map<String, Object>> getFieldsDefinitions() {
		 // render the fields of the table. Sortable, formatter, etc.
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		Map<String, Object> fieldDefinition = null;
		int counter = 0;
		for (TableField field: this.fields) {
			fieldDefinition = new HashMap<String, Object>();
			fieldDefinition.put("width", field.getWidth());
			fieldDefinition.put("attr", field.getAttrName());
			fieldDefinition.put("label", field.getDisplayName());
			// Identifier columns are forced to be unsortable, whatever the field's own sortable
			// flag says.
			if (field.isIdentifier()) {
				fieldDefinition.put("sortable", Boolean.FALSE);
				fieldDefinition.put("identifier", Boolean.TRUE);
			} else {
				fieldDefinition.put("identifier", Boolean.FALSE);
				if (field.isSortable() == false) {
					fieldDefinition.put("sortable", Boolean.FALSE);
				} else {
					fieldDefinition.put("sortable", Boolean.TRUE);
				}
			}
			if (field.getFormatter() != null) {
				fieldDefinition.put("formatter", field.getFormatter());
			} 
			// Only the first column is left-aligned. For three fields the alignments are left,
			// right, right.
			if (counter == 0) {
				fieldDefinition.put("alignment", "left");
			} else {
				fieldDefinition.put("alignment", "right");
			}
			if (field.isComputed()) {
				fieldDefinition.put("type_computed", field.getTypeComputed());
				fieldDefinition.put("is_computed", field.isComputed());
			}
			// report_id is only emitted when the field has both an id and a descriptor.
			// report_fields additionally needs metadata to be present.
			if (field.getReportId() != null && field.getReportDescriptor() != null) {
				fieldDefinition.put("report_id", field.getReportId());
				if (field.getReportFieldsMetadata() != null)
					fieldDefinition.put("report_fields", field.getReportFieldsMetadata());
			}
			fields.add(fieldDefinition);
			counter++;
		}
		return fields;
	}

	/**
	 * Returns the attribute of the first field flagged as an identifier, or null when no field is
	 * flagged. A non-empty identifierAttr takes the place of the attribute name.
	 */
	public String getIdentifier() {
		for (TableField field: this.fields) {
			if (field.isIdentifier()) {
				String attr = field.getAttrName();
				if (field.getIdentifierAttr() != null && field.getIdentifierAttr().length() > 0) {
					attr = field.getIdentifierAttr();
					LogUtil.debug(clazz,"identifier field is: "+attr);
				}
				return attr;
			}
		}
		return null;
	}

	/**
	 * Passes null params, so the drill-down values come straight from the XML and no bar field is
	 * set.
	 */
	public TableDisplayDescriptor(XmlDisplayDescriptor reportDisplay) {
		this(reportDisplay,null,null);
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	public List<TableField> getFields() {
		return fields;
	}

	public void setFields(List<TableField> fields) {
		this.fields = fields;
	}

	public String getDetailedReportId() {
		return detailedReportId;
	}

	public void setDetailedReportId(String detailedReportId) {
		this.detailedReportId = detailedReportId;
	}

	public String getDrilldownType() {
		return drilldownType;
	}

	public void setDrilldownType(String drilldownType) {
		this.drilldownType = drilldownType;
	}

	public String getBarFieldId() {
		return barFieldId;
	}

	public void setBarFieldId(String barFieldId) {
		this.barFieldId = barFieldId;
	}
}
