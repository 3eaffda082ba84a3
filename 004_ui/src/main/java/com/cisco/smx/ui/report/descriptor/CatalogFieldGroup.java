/*
 * Holds one catalog field group: its id and the member field ids of the parsed XML definition.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.catalog.XmlReportFieldsCatalog;

import java.util.List;

/** A named group of catalog field ids. */
public class CatalogFieldGroup {

	private String id;
	private List<String> fieldIds;

	public CatalogFieldGroup(XmlReportFieldsCatalog.FieldGroupDef fieldGroupDef) {
		this.id = fieldGroupDef.fieldGroupId;
		// The XML list itself is kept, not a copy.
		this.fieldIds = fieldGroupDef.member;
	}
}
