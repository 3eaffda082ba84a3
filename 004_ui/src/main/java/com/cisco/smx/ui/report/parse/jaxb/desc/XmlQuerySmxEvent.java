/*
 * JAXB binding of an smxEvent query: the engine report type, the default result count, and the
 * fields, grouping, sort settings and constraints that describe a report query.
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** The smxEvent query of a reportData element. */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlQuerySmxEvent {

	@XmlAttribute
	public String reportType;

	/**
	 * Binds as 0 when the attribute is missing.
	 */
	@XmlAttribute
	public int defaultCount;

	/**
	 * Null when no isDefaultReport element is present, unlike the containers below, which start
	 * empty so their lists can be read directly.
	 */
	public IsDefaultReport isDefaultReport;

	public Fields fields = new Fields();

	public GroupedBy groupedBy = new GroupedBy();

	public SortFields sortFields = new SortFields();

	public XmlSmxEventConstraints constraints = new XmlSmxEventConstraints();

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class IsDefaultReport {
		@XmlAttribute
		public String isDefault;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Fields {
		@XmlAttribute
		public boolean customizable;
		@XmlElement(name = "field")
		public List<XmlSmxEventFieldsField> fields = new ArrayList<XmlSmxEventFieldsField>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class GroupedBy {
		@XmlElement(name = "value")
		public List<String> values = new ArrayList<String>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SortFields {
		@XmlAttribute
		public boolean customizable;
		@XmlAttribute
		public boolean clientSideSorting;
		/**
		 * Each repeated sortGroup child element is read as its text, in document order.
		 */
		public List<String> sortGroup = new ArrayList<String>();
		public List<XmlSortFieldsSortField> sortField = new ArrayList<XmlSortFieldsSortField>();
	}
}
