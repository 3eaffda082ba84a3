package com.cisco.smx.ui.report.parse.gson;

/**
 * One report of a JSON definition file: its name, the template or parent report it is built
 * from, and its params.
 */
public class JsonReport {

	private String reportName;
	private String sourceName;
	private String sourceType;
	/**
	 * Starts empty, so getReportParams never returns null and a child can merge into it.
	 */
	private ReportParams reportParams = new ReportParams();

	public JsonReport(String reportName, String sourceName, String sourceType) {
		this.reportName = reportName;
		this.sourceName = sourceName;
		this.sourceType = sourceType;
	}

	/** Starts with the parent's params, so the params parsed afterwards for this report win. */
	public JsonReport(JsonReport parent, String reportName, String sourceName, String sourceType) {
		this(reportName, sourceName, sourceType);
		// The map is still empty here, so all parent params go in. Later addParam calls replace
		// them.
		reportParams.mergeParams(parent.getReportParams());
	}

	public String getReportName() {
		return reportName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public ReportParams getReportParams() {
		return reportParams;
	}
}
