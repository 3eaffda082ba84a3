/*
 * JAXB binds each attribute of a field element to the public field of the same name, and the
 * description, usedIn and value child elements to the rest. Enum attributes are matched by
 * constant name, such as type="LONG". Primitive attributes that are absent keep Java defaults: id
 * 0, false, and shiftValue 0.
 */
package com.cisco.smx.eventing.event.catalog.xml;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB form of one field element of the field catalog.
 */
public class XMLEvFieldDef {

	public enum XMLEvCodec {
		NUMERIC, STRING, IP_ADDRESS, BOOLEAN, FLOAT, COMPOUND, UUID
	}

	public enum XMLEvIndexer {
		IP_ADDRESS, TO_STRING, BYTE, INT, LONG, FLOAT, SHIFTABLE_LONG, UUID
	}

	@XmlAttribute
	public int id;

	@XmlAttribute
	public String name;

	@XmlAttribute
	public EvFieldDef.EvFieldType type;

	@XmlAttribute
	public boolean extendedField;

	@XmlAttribute
	public boolean indexedField;

	@XmlAttribute
	public boolean excludeFromUi;

	@XmlAttribute
	public boolean includeInSyslog;

	@XmlAttribute
	public boolean filterable;

	@XmlAttribute
	public String label;

	@XmlAttribute
	public String discardFilter;

	@XmlAttribute
	public XMLEvCodec codec;

	@XmlAttribute
	public XMLEvIndexer indexer;

	@XmlAttribute
	public byte shiftValue;

	@XmlElement
	public String description;

	@XmlElement(name = "usedIn")
	public Set<EvFieldDef.UsedIn> usedIn;

	@XmlElement(name = "value")
	public List<String> values;

	@Override
	public String toString() {
		return "XMLEvFieldDef[id=" + id + ", name=" + name + ", type=" + type + "]";
	}
}
