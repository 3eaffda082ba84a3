/*
 * Turns a reporting URL and its request parameters into query data for a report. The report id is
 * cut from the target and its descriptor is looked up from the shared descriptor provider. The
 * request parameters are copied into an input map, with the report id added under "reportId". Both
 * public methods then ask the descriptor for JSON-formatted query parameters for the first page of
 * 100 rows. The composite variant first collects the descriptors the report needs into a map.
 */
package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.descriptor.CompositeReportDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptorProvider;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.cisco.smx.ui.report.utils.Utils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportDataProvider {
	private static final String clazz = ReportDataProvider.class.getName();
	/**
	 * Page size used for both detail and composite queries, always starting at offset zero.
	 */
	private static final int DEFAULT_LENGTH = 100;
	private static final int DEFAULT_OFFSET = 0;
	
	/**
	 * Builds query parameters for a single report. Unlike getCompositePageData, it does not check
	 * for a missing report id before looking up the descriptor.
	 */
	public CompositeReportQueryData detailData(String target, HttpServletRequest request) {
		
        //get report descriptor
        String reportId = Utils.getReportIdFromURL(target);
        ReportDescriptor descriptor = null;
        ReportDescriptorProvider descriptorProvider = ReportDescriptorProvider.getInstance();
        descriptor = descriptorProvider.getReportDescriptor(reportId);        
        
        //extract parameters from request        
        Map<String, String> reportInputs = getInputParametersFromRequest(request);
        // The id is added after the request parameters are copied, so it replaces any client
        // parameter named "reportId".
        reportInputs.put("reportId", reportId);
        LogUtil.debug(clazz, "REPORT INPUTS: " + reportInputs.toString() + "; request for detail data results for report:  " + reportId);
        
        //format data and return
        CompositeReportQueryData compositeQueryData = descriptor.getFormattedQueryParams(reportInputs, "json", DEFAULT_OFFSET, DEFAULT_LENGTH);
        return compositeQueryData;
        
	}

    /**
     * Copies each request parameter into a new map, one value per name. A request without
     * parameters yields an empty, still mutable map.
     */
    private Map<String, String> getInputParametersFromRequest(HttpServletRequest request) {
        Enumeration<String> parameters = request.getParameterNames();
        Map<String, String> reportInputs = new HashMap<String, String>();
        String parameterName = "";
        String parameterValue = "";
        while(parameters.hasMoreElements()) {
            parameterName = parameters.nextElement();
            // For a parameter sent several times, the servlet API returns only its first value.
            parameterValue = request.getParameter(parameterName);
            reportInputs.put(parameterName, parameterValue);
        }
        return reportInputs;
    }
	
	/**
	 * Returns null when the target carries no report id. Otherwise it returns the collected
	 * descriptor map together with the formatted query parameters for them.
	 */
	public CompositePageData getCompositePageData(String target, HttpServletRequest request) {
	    // get report descriptor
	    // get parameters from request
	    // compute query parameter objects for each report in the composite report
	    
	    //get report descriptor
        String reportId = Utils.getReportIdFromURL(target);
        if(reportId == null || reportId.isEmpty()) {
            return null;
        }
        
        //extract parameters from request  
        Map<String, String> reportInputs = getInputParametersFromRequest(request);
        reportInputs.put("reportId", reportId);
        
        ReportDescriptorProvider descriptorProvider = ReportDescriptorProvider.getInstance();
        ReportDescriptor reportDescriptor = descriptorProvider.getReportDescriptor(reportId);        
        
        Map<String, ReportDescriptor> descriptorMap = new HashMap<String, ReportDescriptor>();
        // Fills descriptorMap in place, starting from the requested report's descriptor; the map
        // is then passed to both the query step and the result.
        reportDescriptor.constructDescriptorMap(reportDescriptor, descriptorMap, descriptorProvider);        
        
        // The final flag tells the descriptor whether the requested report is a composite one.
        return new CompositePageData(descriptorMap,
                reportDescriptor.getFormattedQueryParams(descriptorMap, reportInputs, "json", DEFAULT_OFFSET, DEFAULT_LENGTH, reportDescriptor instanceof CompositeReportDescriptor));
	}
}
