package com.cisco.smx.ui.report.descriptor;

/** A report filter; the request input of the same name gives its values. */
public class ReportConstraint {

	private String name;
	private String fieldType;
	private String include;
	private String type;
	private String op;

	/**
	 * Values are kept as given. A null include becomes "true" when the query condition is built.
	 */
	public ReportConstraint(String name, String fieldType, String include, String type, String op) {
		this.name = name;
		this.fieldType = fieldType;
		this.include = include;
		this.type = type;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public String getFieldType() {
		return fieldType;
	}

	public String getInclude() {
		return include;
	}

	public String getType() {
		return type;
	}
}
