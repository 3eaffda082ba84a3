/*
 * Serves layout and page metadata for composite reports. Both public methods take the report id
 * from the target URL and fetch its descriptor from the descriptor provider obtained once at
 * construction. They return either {"data": ...} or an error map with "valid" false and a message
 * read from a system property, after logging the cause.
 */
package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.descriptor.CompositeReportDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptorProvider;
import com.cisco.smx.ui.report.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportsMetadataProvider {

	private static final String clazz = ReportsMetadataProvider.class.getName();
	private ReportDescriptorProvider descriptorProvider = null;
	
    public ReportsMetadataProvider() {
        this.descriptorProvider = ReportDescriptorProvider.getInstance();
    }
	
	public Map<String, Object> getCompositePageLayoutInfo(String target, HttpServletRequest request) {
		
		String reportId = Utils.getReportIdFromURL(target);
		// Only null is rejected here; an empty id still goes on to the descriptor lookup.
		if(reportId == null) {
			return getInvalidReportIdResponse(target);
		}
		
		CompositeReportDescriptor descriptor = null;
		// The cast requires the id to name a composite report. Any other descriptor type raises a
		// ClassCastException, which the request handler catches and turns into a null result.
		descriptor = (CompositeReportDescriptor)descriptorProvider.getReportDescriptor(reportId);
		if(descriptor == null) {
			return getInvalidDescriptorResponse(reportId);
		}
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", descriptor.getReportLayout());
		return data;
	}

	/**
	 * Same lookup and error handling as getCompositePageLayoutInfo; only the payload taken from
	 * the descriptor differs.
	 */
	public Map<String, Object> getCompositePageMetadata(String target, HttpServletRequest request) {
		String reportId = Utils.getReportIdFromURL(target);
		if(reportId == null) {
			return getInvalidReportIdResponse(target);
		}
		
		CompositeReportDescriptor descriptor = null;
		descriptor = (CompositeReportDescriptor)descriptorProvider.getReportDescriptor(reportId);
		if(descriptor == null) {
			return getInvalidDescriptorResponse(reportId);
		}
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("data", descriptor.getCompositePageMetadata());
		return data;
	}
	
	/**
	 * The target is logged in full so the failing URL can be traced; the client sees only the
	 * configured message.
	 */
	private Map<String, Object> getInvalidReportIdResponse(String target) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("valid", false);
		data.put("error", System.getProperty("invalidReportId"));
		LogUtil.error(clazz, "Could not find report id in target url: " + target);
		return data;
	}
	
	private Map<String, Object> getInvalidDescriptorResponse(String reportId) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("valid", false);
		data.put("error", System.getProperty("invalidReportDescriptor"));
		LogUtil.error(clazz, "Could not find descriptor for report id : " + reportId);
		return data;
	}

}
