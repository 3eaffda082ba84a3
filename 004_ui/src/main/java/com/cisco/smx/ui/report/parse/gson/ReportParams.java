package com.cisco.smx.ui.report.parse.gson;

import java.util.HashMap;
import java.util.Map;

/** The "$key" values a template is filled with. */
public class ReportParams {

	private Map<String, String> params = new HashMap<String, String>();

	public void addParam(String key, String value) {
		// A repeated key replaces the earlier value; that is how a child overrides inherited
		// params.
		params.put(key, value);
	}

	/** Adds only the parent's keys this report does not have yet. */
	public void mergeParams(ReportParams parent) {
		for (Map.Entry<String, String> e : parent.getParams().entrySet()) {
			params.putIfAbsent(e.getKey(), e.getValue());
		}
	}

	public Map<String, String> getParams() {
		// The map itself is returned. Descriptors hold it directly and see later changes.
		return params;
	}
}
