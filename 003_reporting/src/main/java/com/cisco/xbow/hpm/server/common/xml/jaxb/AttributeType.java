/*
 * JAXB maps the name XML attribute directly onto the private field; getName returns null when the
 * attribute is absent.
 */
package com.cisco.xbow.hpm.server.common.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named monitoring attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeType {

	@XmlAttribute
	private String name;

	public String getName() {
		return name;
	}
}
