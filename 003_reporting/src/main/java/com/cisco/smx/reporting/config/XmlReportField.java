/*
 * JAXB holder for one report value field: its name and numeric type are attributes, and each
 * Operator child element becomes one string.
 */
package com.cisco.smx.reporting.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class XmlReportField {

	@XmlAttribute (name="name")
	public String name;
	@XmlAttribute (name="type")
	public int type;

	@XmlElement (name="Operator")
	public List<String> operators = new ArrayList<String>();
}
