package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.catalog.XmlReportFieldsCatalog;

/** A sort order over one catalog field. */
public class CatalogSortField {

	private String id;
	private String fieldDefRef;
	private boolean descending;

	public CatalogSortField(XmlReportFieldsCatalog.SortFieldDef sortFieldDef) {
		this.id = sortFieldDef.sortFieldId;
		this.fieldDefRef = sortFieldDef.fieldDefRef;
		this.descending = sortFieldDef.descending;
	}

	public String getId() {
		return id;
	}

	/**
	 * The sort_fields entry of a report query, [-]evField[:operator]; report sorts on a value
	 * field need the operator.
	 */
	public String getSortSpec() {
		// The field is looked up on every call. For example, descending "Device_Throughput" with
		// operator "sum" gives "-Device_Throughput:sum".
		CatalogFieldDef field = ReportCatalog.getInstance().getFieldDef(fieldDefRef);
		String spec = (descending ? "-" : "") + field.getEvFieldName();
		if (field.getOperator() != null) {
			spec += ":" + field.getOperator();
		}
		return spec;
	}
}
