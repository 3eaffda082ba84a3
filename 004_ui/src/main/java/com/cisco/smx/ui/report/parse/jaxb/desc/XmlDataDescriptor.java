package com.cisco.smx.ui.report.parse.jaxb.desc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** The reportData element: which engine report to query and how. */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlDataDescriptor {

	@XmlAttribute
	public String name;

	/**
	 * In a template, a "$key" config is resolved through the JSON params. Otherwise it is used as
	 * written.
	 */
	@XmlAttribute
	public String config;

	public Query query;

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Query {
		public XmlQuerySmxEvent smxEvent;
	}
}
