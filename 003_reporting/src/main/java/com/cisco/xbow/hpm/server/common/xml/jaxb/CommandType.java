package com.cisco.xbow.hpm.server.common.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One device command: its id, how it is sent, the text sent (or a label for the ASDM handler) and
 * the parser class of its reply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommandType {

	/**
	 * Key of the inventory's command map, shared by all OS types, so it must be unique across the
	 * whole file.
	 */
	@XmlAttribute
	public int id;

	@XmlAttribute
	public CommandTypeEnum type;

	@XmlAttribute
	public String value;

	@XmlAttribute
	public String parser;
}
