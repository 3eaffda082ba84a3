/*
 * Holds one catalog sort group: its id and the member sort field ids from the parsed XML.
 */
package com.cisco.smx.ui.report.descriptor;

import com.cisco.smx.ui.report.parse.jaxb.catalog.XmlReportFieldsCatalog;

import java.util.List;

/** A named group of sort field ids. */
public class CatalogSortGroup {

	private String id;
	private List<String> sortFieldIds;

	public CatalogSortGroup(XmlReportFieldsCatalog.SortGroupDef sortGroupDef) {
		this.id = sortGroupDef.sortGroupId;
		// Keeps the XML's own list rather than a copy.
		this.sortFieldIds = sortGroupDef.member;
	}
}
