/*
 * JAXB root for a DetailedReport element; it adds nothing to the shared fields and gives its type
 * as "DetailedReport".
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DetailedReport")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlDetailedReportDescriptor extends XmlReportDescriptor {

	@Override
	public String getReportType() {
		return "DetailedReport";
	}
}
