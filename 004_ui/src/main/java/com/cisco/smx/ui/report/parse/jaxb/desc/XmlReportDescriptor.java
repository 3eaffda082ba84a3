package com.cisco.smx.ui.report.parse.jaxb.desc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** Common part of the report descriptor XML roots: the id, the data and the display. */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class XmlReportDescriptor {

	@XmlAttribute
	public String reportId;

	/**
	 * Every data entry becomes a data descriptor, but only the first display is used.
	 */
	public List<XmlDataDescriptor> reportData = new ArrayList<XmlDataDescriptor>();

	public List<XmlDisplayDescriptor> reportDisplay = new ArrayList<XmlDisplayDescriptor>();

	/** The root element name of the concrete kind, e.g. "TopNReport". */
	public abstract String getReportType();
}
