/*
 * JAXB binding of one reportDisplay element, whose format holds a chart's settings, a table's
 * field mappings and an optional drill-down link. The field mappings are the only part turned into
 * runtime objects here: each mapping becomes a TableField, which resolves its string attributes
 * against the params it is given. Boolean attributes that are missing bind as false, and missing
 * string attributes stay null.
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import com.cisco.smx.ui.report.descriptor.TableField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** The reportDisplay element: a table (the default) or, with type="chart", a chart. */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlDisplayDescriptor {

	@XmlAttribute
	public String name;

	@XmlAttribute
	public String type;

	/**
	 * Starts non-null, so format properties can be read even when the element has no format child.
	 */
	public Format format = new Format();

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Format {
		public DetailReportLink detailReportLink;
		public BarField barField;
		/**
		 * Null when the format has no fieldMappings element; check before creating table fields
		 * from it.
		 */
		public FieldMappings fieldMappings;

		@XmlAttribute
		public String chartType;
		@XmlAttribute
		public String formatName;
		@XmlAttribute
		public String color;
		public String labelField;
		public List<String> chartField = new ArrayList<String>();
		public List<ChartProp> chartProp = new ArrayList<ChartProp>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DetailReportLink {
		@XmlAttribute
		public String reportId;
		@XmlAttribute
		public String drilldownType;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class BarField {
		@XmlAttribute
		public String barFieldId;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ChartProp {
		@XmlAttribute
		public String name;
		@XmlAttribute
		public String value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldMappings {
		public List<FieldMapping> fieldMapping = new ArrayList<FieldMapping>();

		/** One table field per mapping, "$key" values resolved through params (null for plain XML). */
		public List<TableField> createTableReportFields(Map<String, String> params) {
			// A new list for each call, in document order, so every caller gets its own TableField
			// objects built with its own params.
			List<TableField> fields = new ArrayList<TableField>();
			for (FieldMapping mapping : fieldMapping) {
				fields.add(new TableField(mapping, params));
			}
			return fields;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldMapping {
		@XmlAttribute
		public String attr;
		@XmlAttribute
		public String label;
		@XmlAttribute
		public String width;
		@XmlAttribute
		public boolean sortable;
		@XmlAttribute
		public boolean identifier;
		@XmlAttribute
		public String identifierAttr;
		@XmlAttribute
		public String formatter;
		@XmlAttribute
		public boolean computed;
		@XmlAttribute
		public String typeComputed;
		@XmlAttribute
		public String reportId;
		@XmlAttribute
		public String reportFields;
	}
}
