/*
 * JAXB binding of one OsType element; the manager selects an OS type by matching id, and each list
 * stays empty when its elements are absent.
 */
package com.cisco.xbow.hpm.server.common.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * One operating system: its monitoring blocks, its commands and the command sets that schedule
 * them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OsTypeType {

	@XmlAttribute
	public int id;

	@XmlAttribute
	public String name;

	/**
	 * The manager uses the first block whose vpn flag matches, so a later block with the same flag
	 * is ignored.
	 */
	@XmlElement(name = "Monitoring")
	public List<MonitoringType> monitorings = new ArrayList<MonitoringType>();

	/**
	 * Command ids from every OS type go into one map, so a repeated id keeps the command read
	 * last.
	 */
	@XmlElement(name = "Command")
	public List<CommandType> commands = new ArrayList<CommandType>();

	@XmlElement(name = "CommandSet")
	public List<CommandSetType> commandSets = new ArrayList<CommandSetType>();
}
