package com.cisco.xbow.hpm.server.common.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Schedules one command per software version; a poll skip value other than 0 makes it lazy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommandSetType {

	@XmlAttribute
	public int id;

	/**
	 * Compared exactly with the vpnType argument of getCommandSetList.
	 */
	@XmlAttribute
	public int vpnType;

	/**
	 * A missing attribute reads as 0, which runs the command every cycle.
	 */
	@XmlAttribute
	public int pollSkipValue;

	@XmlElement(name = "VersionCommand")
	public List<CommandVersionType> versionCommands = new ArrayList<CommandVersionType>();
}
