/*
 * JAXB root for a CompositeReport: besides the shared id, data and display, a layout of rows, each
 * listing reports by id with an optional width.
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** A page of other reports, laid out in rows. */
@XmlRootElement(name = "CompositeReport")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlCompositeReportDescriptor extends XmlReportDescriptor {

	/**
	 * Starts empty, so a composite without a layout element has no rows rather than a null layout.
	 */
	public Layout layout = new Layout();

	@Override
	public String getReportType() {
		return "CompositeReport";
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Layout {
		public List<Row> row = new ArrayList<Row>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Row {
		public List<Report> report = new ArrayList<Report>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Report {
		@XmlAttribute
		public String reportId;
		@XmlAttribute
		public String width;
	}
}
