/*
 * JAXB root bound field by field; HpmInventoryManager logs the version and walks osTypes, indexing
 * every command by id.
 */
package com.cisco.xbow.hpm.server.common.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of hpm-inventory.xml: one OsType element per monitored operating system.
 */
@XmlRootElement(name = "HpmInventory")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpmInventory {

	/**
	 * This is read only for the load log line and is null when the attribute is missing.
	 */
	@XmlAttribute
	public String version;

	@XmlElement(name = "OsType")
	public List<OsTypeType> osTypes = new ArrayList<OsTypeType>();
}
