package com.cisco.smx.ui.report.parse.jaxb.desc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** A report filter; its value comes from the request input named like the constraint. */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlSmxEventConstraint {

	/**
	 * Attributes absent from the XML stay null.
	 */
	@XmlAttribute
	public String name;
	@XmlAttribute
	public String fieldType;
	@XmlAttribute
	public String include;
	@XmlAttribute
	public String type;
	@XmlAttribute
	public String op;
}
