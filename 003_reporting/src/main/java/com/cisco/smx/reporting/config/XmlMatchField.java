/*
 * JAXB holder for one match condition, stored as fieldName, value and operator XML attributes.
 */
package com.cisco.smx.reporting.config;

import javax.xml.bind.annotation.XmlAttribute;

public class XmlMatchField {

	@XmlAttribute (name="fieldName")
	public String fieldName;
	
	@XmlAttribute (name="value")
	public String value;
	
	@XmlAttribute (name="operator")
	public String operator;
	
}
