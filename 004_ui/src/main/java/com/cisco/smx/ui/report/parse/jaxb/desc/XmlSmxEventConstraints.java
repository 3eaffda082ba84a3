/*
 * JAXB container for the constraint elements of a query, starting empty so a query without filters
 * has no constraints.
 */
package com.cisco.smx.ui.report.parse.jaxb.desc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlSmxEventConstraints {

	public List<XmlSmxEventConstraint> constraint = new ArrayList<XmlSmxEventConstraint>();
}
