package com.cisco.xbow.hpm.server.common.xml.jaxb;

import javax.xml.bind.annotation.XmlEnum;

/**
 * How a command reaches the device: the ASDM handler, an exec CLI, or a control transaction POST.
 */
@XmlEnum
public enum CommandTypeEnum {
	/**
	 * With no XmlEnumValue, the XML value must equal the constant name exactly, e.g. CLI.
	 */
	ASDM_HANDLER, CLI, CONTROL_TRANSACTION
}
