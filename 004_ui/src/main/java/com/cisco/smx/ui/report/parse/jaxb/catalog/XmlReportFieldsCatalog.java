/*
 * JAXB binding of the report field catalog XML, read by field access, so each public field name is
 * an element or attribute name. Field definitions and field groups start as empty containers, so a
 * catalog without those elements still gives empty lists. The sort field and sort group containers
 * start null and stay null when their elements are missing. Group members and a sort field's
 * fieldDefRef are plain strings, and the binding neither resolves nor checks them.
 */
package com.cisco.smx.ui.report.parse.jaxb.catalog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/** The report field catalog: field definitions, field groups, sort fields and sort groups. */
@XmlRootElement(name = "reportFieldsCatalog")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlReportFieldsCatalog {

	public FieldDefs fieldDefs = new FieldDefs();
	public FieldGroupDefs fieldGroupDefs = new FieldGroupDefs();
	/**
	 * Null when the document has no sortFieldDefs element, and the same holds for sortGroupDefs;
	 * check before use.
	 */
	public SortFieldDefs sortFieldDefs;
	public SortGroupDefs sortGroupDefs;

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldDefs {
		@XmlElement(name = "fieldDef")
		public List<FieldDef> fieldDefs = new ArrayList<FieldDef>();
	}

	/** A report field; its id is the field's key in result rows. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldDef {
		/**
		 * The id is the text of a nested fieldDefId element, not an attribute like the others.
		 */
		public FieldDefId fieldDefId;
		@XmlAttribute
		public String label;
		@XmlAttribute
		public String evField;
		@XmlAttribute
		public String operator;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldDefId {
		@XmlValue
		public String value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldGroupDefs {
		@XmlElement(name = "fieldGroupDef")
		public List<FieldGroupDef> fieldGroupDefs = new ArrayList<FieldGroupDef>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FieldGroupDef {
		@XmlAttribute
		public String fieldGroupId;
		/**
		 * Each repeated member child element is read as its text, in document order.
		 */
		public List<String> member = new ArrayList<String>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SortFieldDefs {
		@XmlElement(name = "sortFieldDef")
		public List<SortFieldDef> sortFieldDefs = new ArrayList<SortFieldDef>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SortFieldDef {
		@XmlAttribute
		public String sortFieldId;
		@XmlAttribute
		public String fieldDefRef;
		/**
		 * A missing descending attribute binds as false.
		 */
		@XmlAttribute
		public boolean descending;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SortGroupDefs {
		@XmlElement(name = "sortGroupDef")
		public List<SortGroupDef> sortGroupDefs = new ArrayList<SortGroupDef>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SortGroupDef {
		@XmlAttribute
		public String sortGroupId;
		public List<String> member = new ArrayList<String>();
	}
}
