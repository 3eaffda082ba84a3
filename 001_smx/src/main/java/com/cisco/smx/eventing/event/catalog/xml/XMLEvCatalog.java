/*
 * JAXB binds the EvFieldCatalog root element to this class: catalogVersion from its attribute,
 * plus one entry for each repeated defaultUsedIn and field child element, with fields kept in
 * document order.
 */
package com.cisco.smx.eventing.event.catalog.xml;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB form of an EvFieldCatalog.xml file.
 */
@XmlRootElement(name = "EvFieldCatalog")
public class XMLEvCatalog {

	@XmlAttribute
	public String catalogVersion;

	@XmlElement(name = "defaultUsedIn")
	public Set<EvFieldDef.UsedIn> defaultUsedIn;

	@XmlElement(name = "field")
	public List<XMLEvFieldDef> fields;
}
