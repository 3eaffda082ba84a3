/*
 * JAXB binding of one sortField element of a query, which names a sort field by id.
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlSortFieldsSortField {

	@XmlAttribute
	public String sortFieldId;
}
