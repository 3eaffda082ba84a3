package com.cisco.xbow.hpm.server.common.xml.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The command a command set runs for one software version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommandVersionType {

	/**
	 * Compared with String.equals, so it must match the device version string character for
	 * character.
	 */
	@XmlAttribute
	public String version;

	@XmlAttribute
	public int commandId;
}
