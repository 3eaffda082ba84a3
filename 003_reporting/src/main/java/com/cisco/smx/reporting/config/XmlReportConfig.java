/*
 * JAXB-bound settings for one report: scalar settings come from XML attributes, and the repeated
 * ValueField, License and MatchField child elements fill the three lists.
 */
package com.cisco.smx.reporting.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class XmlReportConfig {

	@XmlAttribute (name="name")
	public String name;
	
	@XmlAttribute (name="description")
	public String description;
	@XmlAttribute (name="type")
	public int type;
	@XmlAttribute (name="bucket_size")
	public int bucketSize;
	@XmlAttribute (name="engine_type")
	public int engineType;
	
	/**
	 * The lists start out empty, so a config built in code without these elements gives an empty
	 * list rather than null.
	 */
	@XmlElement (name="ValueField")
	public List<XmlReportField> valueFields = new ArrayList<XmlReportField>();
	@XmlElement (name="License")
	public List<Integer> licenses = new ArrayList<Integer>();
	
	@XmlElement (name="MatchField")
	public List<XmlMatchField> matchFields = new ArrayList<XmlMatchField>();
	
}
