package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.catalog.XmlReportFieldsCatalog;

/**
 * A report field of the catalog. Its id is the field's key in result rows: the event field name
 * for keys, and "name:operator" for values.
 */
public class CatalogFieldDef {

	private String id;
	private String label;
	private String evField;
	private String operator;

	public CatalogFieldDef(XmlReportFieldsCatalog.FieldDef fieldDef) {
		// The id comes from the value nested in the XML field id.
		this.id = fieldDef.fieldDefId.value;
		this.label = fieldDef.label;
		this.evField = fieldDef.evField;
		this.operator = fieldDef.operator;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The event catalog name: evField, else the id. */
	public String getEvFieldName() {
		// When there is no evField, the id is used as the event field. For example, id
		// "Device_Throughput" gives "Device_Throughput".
		return evField != null ? evField : id;
	}

	public String getOperator() {
		return operator;
	}
}
