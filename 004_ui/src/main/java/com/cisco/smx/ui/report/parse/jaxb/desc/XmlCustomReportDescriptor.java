/*
 * JAXB root for a CustomReport element; it adds nothing to the shared fields and gives its type as
 * "CustomReport".
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CustomReport")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlCustomReportDescriptor extends XmlReportDescriptor {

	@Override
	public String getReportType() {
		return "CustomReport";
	}
}
