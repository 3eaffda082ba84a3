package com.cisco.smx.ui.report.descriptor;

/** How a report is shown: a table or a chart. */
public abstract class DisplayDescriptor {

	public DisplayDescriptor() {
	}

	/**
	 * Each table or chart kind returns its own format name.
	 */
	public abstract String getFormatName();
}
