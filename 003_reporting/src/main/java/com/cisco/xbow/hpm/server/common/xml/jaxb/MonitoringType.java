package com.cisco.xbow.hpm.server.common.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The value objects and derived attributes of one OS type, either for VPN monitoring or not, with
 * the classes that generate them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MonitoringType {

	/**
	 * A missing attribute reads as false, which marks the non-VPN block.
	 */
	@XmlAttribute
	public boolean vpn;

	/**
	 * Class names are kept as plain text; null when the attribute is absent.
	 */
	@XmlAttribute
	public String valueObjectGenerator;

	@XmlAttribute
	public String complexAttributeGenerator;

	@XmlElement(name = "ValueObject")
	public List<String> valueObjects = new ArrayList<String>();

	@XmlElement(name = "ChildComplexDerivedAttribute")
	public List<AttributeType> childComplexDerivedAttributes = new ArrayList<AttributeType>();
}
