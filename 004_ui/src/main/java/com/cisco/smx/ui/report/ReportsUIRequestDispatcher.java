/*
 * Forwards each /ui/ request to the handler built in setApplicationContext, which must run first,
 * then post-processes the handler's answer map. handleRequest takes report queries from a
 * single-report answer or a page answer and runs each through runReportQuery. runReportQuery
 * creates a report task on the query manager, reads one fixed-size page and unmanages the task
 * again. The manager is looked up once and kept in the inherited _reportQueryManager field.
 */
package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.reporting.dispatcher.EventServerResponseManager;
import com.cisco.smx.reporting.dispatcher.HistoricalRequestDispatcher;
import com.cisco.smx.reporting.query.IncludeRealTimeResult;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.query.PagenateQuery.SortByField;
import com.cisco.smx.reporting.query.QueryManager;
import com.cisco.smx.ui.report.descriptor.ChartDisplayDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptorProvider;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.cisco.smx.ui.report.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.springframework.context.ApplicationContext;

/**
 * Answers the /ui/ requests through ReportingRequestHandler, and runs the report queries that its
 * report answers describe, adding their rows (tables) or bars (charts) as reportData.
 */
public class ReportsUIRequestDispatcher extends HistoricalRequestDispatcher {

	/**
	 * Null until setApplicationContext runs; a request before that fails inside handleRequest's
	 * try and is only logged.
	 */
	private ReportingRequestHandler reportingRequestHandler;

	public ReportsUIRequestDispatcher(String url, EventServerResponseManager util) {
		super(url, util);
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		reportingRequestHandler = new ReportingRequestHandler(new ReportDataProvider(), applicationContext);
	}

	/** Reads no request parameter before the handler, which would consume a POST body. */
	@SuppressWarnings("unchecked")
	@Override
	public void handleRequest(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		try {
			Map<String, Object> data = reportingRequestHandler.handleRequest(target, baseRequest, request, response);
			if (data == null) {
				_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, null, "no URL: " + target, response);
				return;
			}
			// Only an explicit false stops here; a missing or true valid entry goes on.
			if (Boolean.FALSE.equals(data.get("valid"))) {
				_responseManager.okResponse(target, false, "error", (String) data.get("error"), response);
				return;
			}

			// Both stay null when the answer has neither query key, and the answer is then sent
			// without reportData.
			Map<String, ReportDescriptor> descriptors = null;
			Map<String, CompositeReportQueryData> queries = null;
			// The single-report key wins; its id comes from the URL, its descriptor from the
			// provider.
			if (data.get("compositeReportQueryData") != null) {
				String reportId = Utils.getReportIdFromURL(target);
				descriptors = new HashMap<String, ReportDescriptor>();
				descriptors.put(reportId, ReportDescriptorProvider.getInstance().getReportDescriptor(reportId));
				queries = new HashMap<String, CompositeReportQueryData>();
				queries.put(reportId, (CompositeReportQueryData) data.get("compositeReportQueryData"));
			} else if (data.get("compositePageData") != null) {
				CompositePageData pageData = (CompositePageData) data.get("compositePageData");
				descriptors = pageData.getDescriptorMap();
				queries = pageData.getQueries();
			}

			if (queries != null) {
				Map<String, List<Object>> reportData = new HashMap<String, List<Object>>();
				for (Map.Entry<String, CompositeReportQueryData> entry : queries.entrySet()) {
					// A report without a query, for instance one with no data descriptors, gets no
					// reportData entry.
					if (entry.getValue() == null) {
						continue;
					}
					String reportId = entry.getKey();
					ReportDescriptor descriptor = descriptors.get(reportId);
					List<Object> results = new ArrayList<Object>();
					// Added before it is filled, so the list holds one result per query in
					// getReportQueries order.
					reportData.put(reportId, results);
					for (Map<String, String> query : entry.getValue().getReportQueries()) {
						Map<String, Object> result = runReportQuery(reportId, query, request, response);
						if (result == null) {
							// runReportQuery has already written an error status, so no okResponse
							// follows and the results gathered so far are dropped.
							return;
						}
						if (descriptor.getDisplayDescriptor() instanceof ChartDisplayDescriptor) {
							results.add(HighChartFormatter.getJsonArrayToHighChartJson(result, descriptor));
						} else {
							results.add(result);
						}
					}
				}
				data.put("reportData", reportData);
			}
			// A copy, because Gson cannot serialise the JDK's immutable empty map on Java 17.
			_responseManager.okResponse(target, true, "has data", (Object) new HashMap<String, Object>(data), response);
		} catch (ReportDataQueryException e) {
			LogUtil.logException(e);
			// A query error is answered with valid false and its message.
			_responseManager.okResponse(target, false, "error", e.getMessage(), response);
		} catch (Exception e) {
			// Any other exception is only logged; no response is written here.
			LogUtil.logException(e);
		}
	}

	/**
	 * Runs one report query as /query/ would, and returns {reportId: rows, startTime, endTime}. On
	 * null the error status is already set.
	 */
	private Map<String, Object> runReportQuery(String reportId, Map<String, String> query,
			HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Fetched from the event system on first use and cached in the inherited field for later
		// queries.
		if (_reportQueryManager == null) {
			_reportQueryManager = (QueryManager) EvEventSystem.getInstance()
					.getComponent(EvSystemComponent.REPORT_QUERY_MANAGER);
		}
		QueryManager qm = _reportQueryManager;
		// The time window comes from the HTTP request, not the query map, so every query of one
		// request shares it.
		long startTime = getTime(request, response, "startTime");
		long endTime = getTime(request, response, "endTime");

		String reportType = query.get("report_type");
		Set<Long> groupedByFieldIds = parseGroupedByNames(query.get("grouped_by"));
		List<SortByField> sortFields = parseSortFields(query.get("sort_fields"));
		// Whether sort_fields parsed to a list; it later decides if records lacking a sort field
		// are excluded.
		boolean sortFieldsGiven = sortFields != null;
		// Capped by the manager's buffer: a size of "500" with a maximum of 200 gives 200. A
		// missing or non-numeric size throws NumberFormatException up to handleRequest.
		int size = Math.min(Integer.parseInt(query.get("size")), qm.getMaxBufferSize());
		boolean includeTotals = Boolean.parseBoolean(query.get("include_totals"));

		// Null grouping and sort results become empty collections; only TREND reports pass the
		// comma-split fields entry.
		String id = createReportTask(parseReportNames(query.get("report_name")),
				groupedByFieldIds != null ? groupedByFieldIds : new HashSet<Long>(),
				sortFieldsGiven ? sortFields : new ArrayList<SortByField>(),
				reportType,
				"TREND".equalsIgnoreCase(reportType) ? query.get(HTTP_REQUEST_PARAM_FIELDS).split(",") : null,
				IncludeRealTimeResult.ALWAYS_INCLUDE, startTime, endTime,
				_responseManager.getFilter(query.get("condition"), true), size, includeTotals, qm, response, false);
		if (id == null) {
			// Returning null tells handleRequest to stop, since the 403 is already written.
			_responseManager.errorResponse(HttpServletResponse.SC_FORBIDDEN, "", "cannot create a task", response);
			return null;
		}

		PagenateQuery.GetParameters getParams = new PagenateQuery.GetParameters();
		getParams.size = size;
		getParams.sizeFixed = true;
		getParams.sortByFields = sortFields;
		getParams.includeTotals = includeTotals;
		getParams.excludeRecWithoutSortField = sortFieldsGiven;
		Map<String, Object> result = getReportData((PagenateQuery) qm.getTask(id), id, request, response,
				getParams, reportId, false, true);
		// Unmanaged once its rows are read, so each query's task lives only for this call.
		qm.unmanageTask(id);
		return result;
	}
}
