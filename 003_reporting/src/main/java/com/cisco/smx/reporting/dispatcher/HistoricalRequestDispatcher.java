/*
 * Serves HTTP GET, POST and DELETE requests for historical query tasks, with the request target
 * acting as the task id. POST builds either an event query or a summarizing report query from
 * request parameters and registers it with a query manager, which returns the new task id. GET
 * looks up that task and returns its results: event queries page through a result cache, and
 * report queries fetch from the task, optionally retrying while results are not ready. DELETE
 * unregisters the task. The report_type parameter picks one of two lazily fetched query managers,
 * and every reply goes through the inherited response manager.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.eventing.event.fields.constraint.InvalidConstraintValueException;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.query.IncludeRealTimeResult;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.query.PagenateQuery.SortByField;
import com.cisco.smx.reporting.query.QueryCache;
import com.cisco.smx.reporting.query.QueryManager;
import com.cisco.smx.reporting.query.QueryTask;
import com.cisco.smx.reporting.query.QueryTask.Status.State;
import com.cisco.smx.reporting.query.RealTimeResultParam;
import com.cisco.smx.reporting.query.SummarizePagenateQuery;
import com.cisco.smx.reporting.topn.TopNReportEngine;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor.KeyField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

public class HistoricalRequestDispatcher extends QueryRequestDispatcher {

	/**
	 * Resolves request field names to numeric field ids for grouping and sorting.
	 */
	protected EvFieldCatalog _catalog = EvFieldCatalog.getInstance();
	
	/**
	 * Null until getQueryManager first needs it; after that the same instance is reused for every
	 * later request.
	 */
	private QueryManager	_eventQueryManager;
	protected QueryManager	_reportQueryManager;
	
	/**
	 * Paging defaults for event-query GETs that omit start or count.
	 */
	private static final int _DEFAULT_STARTING_RECORD = 0;		// 0-based
	private static final int _DEFAULT_NUM_RECORDS = 10;
	
	private static final String REPORT_TYPE_TREND = "TREND";
	/**
	 * Comma-separated trend field names, read both when a trend task is created and when its data
	 * is fetched.
	 */
	protected static final String HTTP_REQUEST_PARAM_FIELDS = "fields";
	private static final String HTTP_REQUEST_PARAM_REP_NAME = "report_name";
	
	//Constants to track number of retries for default report query 
	protected static final int NUMBER_OF_RETRIES = 40;
	/**
	 * With the defaults, a fetch that never becomes ready costs 40 attempts with a 500 ms sleep
	 * after each, about 20 seconds.
	 */
	protected static final int RETRY_INTERVAL_IN_MILLI_SECONDS = 500;
	/**
	 * Instance state shared by both retry loops; a parseable MAX_RETRIES_FOR_REPORT_QUERY system
	 * property overwrites it on each fetch and the value persists.
	 */
	private int numOfRetries = NUMBER_OF_RETRIES;
	private int retryInterval = RETRY_INTERVAL_IN_MILLI_SECONDS;
	
	public HistoricalRequestDispatcher(String url, 
			EventServerResponseManager util) {
		super(url, util);
	}
	
	/**
	 * Matches case-insensitively, and a null report type never matches, so a request without
	 * report_type reaches the unknown-type branch.
	 */
	private boolean checkReportType(String reportType, String checkValue) {
		if(reportType != null && reportType.equalsIgnoreCase(checkValue)) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isSearchAllQuery(String reportType) {
		return checkReportType(reportType, "searchall");
	}
	
	private boolean isTopNQuery(String reportType) {
		return checkReportType(reportType, "topn");
	}
	
	private boolean isEventQuery(String reportType) {
		return checkReportType(reportType, "eventquery");
	}
	
	private boolean isReportTotalQuery(String reportType) {
		return checkReportType(reportType, "reporttotal");
	}	
	
	private boolean isReportTrendQuery(String reportType) {
		return checkReportType(reportType, "TREND");
	}
	
	/**
	 * These four types are served by the report query manager; only "eventquery" uses the event
	 * query manager.
	 */
	private boolean isReportQuery(String reportType) {
		
		if(isTopNQuery(reportType) || isSearchAllQuery(reportType) || isReportTotalQuery(reportType) || isReportTrendQuery(reportType)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * For an unknown or missing type it writes a 404 before throwing InvalidReportTypeException,
	 * so callers need not respond again; handleRequest logs the exception.
	 */
	private QueryManager getQueryManager(String reportType, String target, HttpServletResponse response) throws ServletException, IOException {
		QueryManager qm;
		if(isReportQuery(reportType)) {
			if(_reportQueryManager == null) {
				_reportQueryManager = (QueryManager)EvEventSystem.getInstance().
						getComponent(EvSystemComponent.REPORT_QUERY_MANAGER);
			}
			qm = _reportQueryManager;
		} else if(isEventQuery(reportType)) {
			if(_eventQueryManager == null) {
				_eventQueryManager = (QueryManager)EvEventSystem.getInstance().
						getComponent(EvSystemComponent.EVENT_QUERY_MANAGER);
			}
			qm = _eventQueryManager;
		} else {
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "Unknown report_type " + reportType, response);
			throw new DispatcherException.InvalidReportTypeException(reportType);
		}
		return qm;
	}
	
	/**
	 * On a cache miss this loads the task's whole buffer into the cache but answers only with its
	 * time range, so the records themselves are returned by a later GET that hits the cache with
	 * start and count.
	 */
	private void handleEventQueryGET(QueryManager qm, String target, HttpServletRequest request, HttpServletResponse response, 
			List<SortByField> sortFields) throws IOException, ServletException {
		int start = getInt(request, "start", _DEFAULT_STARTING_RECORD);
		int count = getInt(request, "count", _DEFAULT_NUM_RECORDS);
		
		//Check if we have result in cache, if yes return it.
		QueryCache.CachedRecords cachedRecords = null;
		// Sorted and unsorted results are looked up through separate cache calls, so the sort
		// order requested must match the one the page is wanted in.
		if(sortFields != null) {
			cachedRecords = qm.getQueryCache().getResults(target, sortFields, start, count);
		} else {
			cachedRecords = qm.getQueryCache().getResults(target, start, count);
		}
		
		if(cachedRecords != null) {
			
			ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
			for(QueryRecord drec:cachedRecords.records) {
				records.add(drec.asDisplayableRec());
			}
			HashMap<String, Object> results = new HashMap<String, Object>();
			results.put("records", records);
			// total comes from the cache and can exceed the number of records in this page.
			results.put("total", cachedRecords.total);	
			_responseManager.okResponse(target, "has data", results, response);
			return;
		}			
		
		//If there is no result in cache... get the result asynchronously.
		PagenateQuery query = (PagenateQuery)qm.getTask(target);
		if(query == null) {
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "Invalid task Id", response);
			return;
		} 

		PagenateQuery.GetParameters getParams = new PagenateQuery.GetParameters();
		// Fetches the full buffer rather than one page, and without totals, since paging is then
		// served from the cache.
		getParams.size = query.getBufferSize();
		getParams.sortByFields = sortFields;
		getParams.includeTotals = false;
		
		List<QueryRecord> drecs = query.getResult(getParams);
		// A null result means either a dead task (404, the client must POST again) or one still
		// running (204).
		if(drecs == null) {
			if (query.getStatus().state == State.DEFUNCT) {
				_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "query is defunct, re post", response);
			} else {
				_responseManager.errorResponse(HttpServletResponse.SC_NO_CONTENT, target, "query is still running", response);
			}
			return;
		}
		
		//If we have result then cache it and send success reponse.
		qm.getQueryCache().cacheResult(target, drecs);	
		
		HashMap<String, Object> times = new HashMap<String, Object>();
		long startTime = 0, endTime = 0;
		// The list may be in either time order, so the two ends are compared: first 2000 and last
		// 1000 give startTime 1000 and endTime 2000. An empty list reports 0 for both.
		if(drecs.size() > 0) {
			long time1 = drecs.get(0).getTimestamp();
			long time2 = drecs.get(drecs.size()-1).getTimestamp();
			
			startTime = time1 < time2 ? time1 : time2;
			endTime = time1 < time2 ? time2 : time1;
		}
		times.put("startTime", startTime);
		times.put("endTime", endTime);
		_responseManager.okResponse(target, "has data", times, response);
		return;			
	}
	
	/**
	 * Event queries are answered through the cache path; report queries are fetched once from the
	 * task and returned in full in this response.
	 */
	private void handleGET(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		LogUtil.getLogger().info("HistoricQueryGET " + request);		
		
		List<SortByField> sortFields = null;
		
		String reportType = request.getParameter("report_type");
		
		QueryManager qm = getQueryManager(reportType, target, response);

		sortFields = parseSortFields(request.getParameter("sort_fields"));
		if(isEventQuery(reportType)) {
			handleEventQueryGET(qm, target, request, response, sortFields);
			return;
		} else if (isReportQuery(reportType)) {
			String reportName = request.getParameter(HTTP_REQUEST_PARAM_REP_NAME);
			PagenateQuery query = (PagenateQuery)qm.getTask(target);
			if(query == null) {
				_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "Invalid task Id", response);
				return;
			} 
			
			// The requested size falls back to the task's buffer size and is capped by the
			// manager's maximum: size=5000 with a maximum of 1000 gives 1000.
			int bSize = Math.min(getInt(request, "size", query.getBufferSize()), qm.getMaxBufferSize());
			
			PagenateQuery.GetParameters getParams = new PagenateQuery.GetParameters();
			getParams.size = bSize;
			getParams.sizeFixed = true;
			getParams.sortByFields = sortFields;
			getParams.includeTotals = getBoolean(request, "include_totals", true);
			// excl_non_related is only honoured when sort fields are given; without them records
			// lacking a sort field are always kept.
			if(sortFields != null && sortFields.size() > 0) {
				getParams.excludeRecWithoutSortField = 
						getBoolean(request, "excl_non_related", true);
			} else {
				getParams.excludeRecWithoutSortField = false;
			}
			// retryQuery is false here, so the task is asked exactly once and a not-ready result
			// is reported immediately.
			getReportData(query, target, request, response, getParams, reportName, true, false);
		} else {
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "Unknown report_type " + reportType, response);
			throw new DispatcherException.InvalidReportTypeException(reportType);
		}
	}
	
	/**
	 * Fetches report data for the query. Trend queries are answered with trend data; otherwise
	 * the query results are fetched, retrying while they are not ready if retryQuery is set.
	 * 
	 * @param query
	 * @param target
	 * @param request
	 * @param response
	 * @param getParams
	 * @param reportName
	 * @param includeResultsInResponse
	 * @param retryQuery
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	protected Map<String, Object> getReportData(PagenateQuery query, String target, HttpServletRequest request, 
			HttpServletResponse response, PagenateQuery.GetParameters getParams, String reportName, boolean includeResultsInResponse,
			boolean retryQuery) 
			throws IOException, ServletException {
	
		try {
			
			// A trend query returns from here, with its data or after its error response.
			if(((SummarizePagenateQuery)query).queryTrendData()) {
				// Failures inside the trend fetch are logged and answered with a 404, and null is
				// returned instead of throwing.
				try {
					return handleTrendQueryRequest(query, target, request, response, reportName, includeResultsInResponse);
				}catch(Exception e) {
					LogUtil.error(getClass().getName(), "Failed to process request for query: " + target);
					LogUtil.error(getClass().getName(), e);
					_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, 
							"Failed to process the request", response);
					return null;
				}
			} 
		} catch (Exception e) {
			LogUtil.error(getClass().getName(), "Failed to process request for query: " + target);
			LogUtil.error(getClass().getName(), e);
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, 
					"Failed to process the request", response);
		}
		
		// Each pass calls getResult once; with retryQuery false the loop leaves after the first
		// call whatever it returned. If numOfRetries is zero or negative the loop never runs and
		// drecs stays null.
		int retryCounter = 0;
		Collection<QueryRecord> drecs = null;
		try {
			// An absent property makes parseInt throw NumberFormatException, which is ignored, so
			// the current value is kept.
			numOfRetries = Integer.parseInt(System.getProperty("MAX_RETRIES_FOR_REPORT_QUERY"));
		}catch(NumberFormatException nfe) {}
		while(retryCounter < numOfRetries) {
			retryCounter++;
			drecs = query.getResult(getParams);
			if(drecs != null || !retryQuery) {
				break;
			}
			try {
				// A sleep is taken after every null result, including the last attempt; an
				// interrupt is only logged and the loop goes on.
				Thread.sleep(retryInterval);
			}catch(InterruptedException ie) {
				LogUtil.logException(ie);
			}
		}
		
		LogUtil.debug(getClass().getName(), "Number of times tried for getting query results is: " + retryCounter);
		// handleNullRecords decides the status; the catch keeps an exception there from escaping
		// without a response.
		if(drecs == null) {
			try {
				handleNullRecords(query, target, response);
			} catch(Exception e) {
				LogUtil.error(getClass().getName(), "Failed to process request for query: " + target, e);
				_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, 
						"Failed to process the request", response);
			}
			return null;
		}
			
		// Records are turned into string maps before the response is built.
		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		for(QueryRecord drec:drecs) {
			records.add(drec.asDisplayableRec());
		}
		
		// No trend store is passed, so the response carries no trend_store entry.
		return sendSuccessResponse(reportName, records, query, target, null, response, includeResultsInResponse);
	}
	
	/**
	 * Retries while getTrendData returns null, regardless of the caller's retryQuery flag, reading
	 * the trend fields from the GET request's "fields" parameter. An interrupt during a sleep
	 * returns null at once without writing a response.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> handleTrendQueryRequest(PagenateQuery query, String target, HttpServletRequest request, 
			HttpServletResponse response, String reportName, boolean includeResultsInResponse) 
			throws Exception {
		
		SummarizePagenateQuery reportQuery = (SummarizePagenateQuery) query;
		String trendFields = request.getParameter(HTTP_REQUEST_PARAM_FIELDS); 
		List<Map<String, String>> drecs = null;
		int retryCounter = 0;
		try {
			numOfRetries = Integer.parseInt(System.getProperty("MAX_RETRIES_FOR_REPORT_QUERY"));
		}catch(NumberFormatException nfe) {}
		while(retryCounter < numOfRetries) {
			retryCounter++;
			drecs = reportQuery.getTrendData(trendFields);
			if(drecs != null) {
				break;
			}
			try {
				Thread.sleep(retryInterval);
			}catch(InterruptedException ie) {
				LogUtil.logException(ie);
				return null;
			}
		}
		
		if(drecs == null) {
			handleNullRecords(query, target, response);
			return null;
		}
		
		String fullPath = reportQuery.getStoreForTrend().getLocation();
		// The store name is the last path segment: "/data/trend/s1" gives "s1", and a location
		// without '/' is used whole because lastIndexOf returns -1.
		String store = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length());
		return sendSuccessResponse(reportName, drecs, reportQuery, target, store, response, includeResultsInResponse);
	}
	
	/**
	 * A defunct task gets 404 and a running one 204; in any other state nothing is written here.
	 */
	private void handleNullRecords(PagenateQuery query, String target, HttpServletResponse response) throws Exception {
		if (query.getStatus().state == State.DEFUNCT) {
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "query is defunct, re post", response);
		} else if(query.isRunning()) {
			_responseManager.errorResponse(HttpServletResponse.SC_NO_CONTENT, target, "query is still running", response);
		}
		return;
	}
	
	/**
	 * With a report name the records sit under that name and no total is added, e.g. {"topUsers":
	 * [...], startTime, endTime}; otherwise they sit under "records" with their count as "total".
	 * The map is returned even when nothing is written, so callers can build their own response.
	 */
	private Map<String, Object> sendSuccessResponse(String reportName, Collection<?> records, QueryTask query, 
				String target, String store, HttpServletResponse response, boolean includeResultsInResponse) throws IOException, ServletException {
		Map<String, Object> results = new HashMap<String, Object>();
		if(reportName != null) {
			Map<String, Object> reportResults = new HashMap<String, Object>();
			reportResults.put(reportName, records);
			results = reportResults;
		} else {
			results.put("records", records);
			results.put("total", records.size());
		}
		results.put("startTime", query.getResultStartTime());
		results.put("endTime", query.getResultEndTime());
		
		if(store != null) {
			results.put("trend_store", store);
		}
	
		LogUtil.debug(getClass().getName(), "Results " + results);
		
		if(includeResultsInResponse) {
			_responseManager.okResponse(target, "has data", results, response);
		}	
		return results;	
	}

	/**
	 * Names are split on commas, trimmed and resolved through the catalog; null input gives null.
	 * In handlePOST any exception from this parsing is logged and grouping falls back to an empty
	 * set.
	 */
	protected Set<Long> parseGroupedByNames(String requestStr) {
		Set<Long> groupedByFieldIds = null;
		if(requestStr == null) {
			return null;
		}
		groupedByFieldIds = new HashSet<Long>();
		
		StringTokenizer st = new StringTokenizer(requestStr, ",");
		while (st.hasMoreTokens()) {
			long groupedByFieldId = _catalog.getEvFieldDefByName(st.nextToken().trim()).getId();
			groupedByFieldIds.add(groupedByFieldId);
		}
		return groupedByFieldIds;
	}

	/**
	 * Return sort fields. Sort fields can be specified as comma separated list
	 * of field names. If the field name requires to be sort in descending order
	 * then '-' should be prepended to the field name.
	 * Examples: -timestamp, timestamp ; asc and desc
	 * 
	 * 
	 * @param requestStr
	 * @return
	 */
	protected List<SortByField> parseSortFields(String requestStr) {
		// Each entry has the form [-]name[:operator]: "-size, timestamp" sorts size descending,
		// then timestamp ascending. When an operator is named, the field id is converted to the id
		// under which that operator's result type is stored.
		if(null != requestStr && requestStr.length() > 0) {
			List<SortByField> sortFields = new ArrayList<SortByField>();
			StringTokenizer st = new StringTokenizer(requestStr, ",");
			while (st.hasMoreTokens()) {
				int startInx = 0;
				boolean ascending = true;
				
				String field = st.nextToken().trim();
				if(field.charAt(0) == '-') {
					ascending = false;
					startInx = 1;
				}
				
				String opName = null;
				FieldOperator operator = null;
				int inx = field.indexOf(":");
				// Only a colon after the first character separates an operator; otherwise the
				// whole entry, minus any '-', is the field name.
				if(inx > 0) {
					opName = field.substring(inx + 1).trim();
					operator = FieldOperatorFactory.getOperator(opName);
				} else {
					inx = field.length();
				}
				
				// The entry and the name are trimmed, so a space after a comma in the request does
				// not become part of the name passed to the catalog.
				String fieldName = field.substring(startInx, inx).trim();
				long fieldId = _catalog.getEvFieldDefByName(fieldName).getId();
				
				if(operator != null) {
					// The id is narrowed to int for the conversion.
					fieldId = operator.resultFieldType().convertIdToStoredId((int)fieldId);
				}
				SortByField sbField = new SortByField(fieldId, operator);
				sbField.ascending = ascending;					
				sortFields.add(sbField);
			}
		
			return sortFields;
		} else {
			return null;
		}
	}
	
	/**
	 * Names are taken as written, without trimming, so "a, b" yields " b". Null input gives null,
	 * which makes createReportTask skip the report engine lookup.
	 */
	protected List<String> parseReportNames(String requestStr) {
		List<String> reportNames = new ArrayList<String>();
		if(requestStr == null) {
			return null;
		}
		
		StringTokenizer st = new StringTokenizer(requestStr, ",");
		while (st.hasMoreElements()) {
			reportNames.add(st.nextToken());
		}
		return reportNames;
	}
	
	/**
	 * Only "true" or "false", in any case, change the result; any other non-empty value is logged
	 * and the default kept.
	 */
	protected boolean getBoolean(HttpServletRequest request, String param, boolean defaultVal) {
		String value = request.getParameter(param);
		if (value != null && value.length() > 0) {
			if (value.compareToIgnoreCase("true") == 0) {
				defaultVal = true;
			} else if (value.compareToIgnoreCase("false") == 0) {
				defaultVal = false;
			} else {
				LogUtil.getLogger().warning(
						"Could not parse " + param + "=" + value);
			}
		}
		return defaultVal;		
	}

	/**
	 * A value that does not parse, such as "abc", is logged and the default returned.
	 */
	protected int getInt(HttpServletRequest request, String param, int defaultVal) {
		String value = request.getParameter(param);
		
		if (value != null && value.length() != 0) {
			try {
				defaultVal = Integer.parseInt(value);
			} catch (Exception e) {
				LogUtil.getLogger().warning("Could not parse " + param + "=" + value);
			}
		}
		return defaultVal;
	}
	
	/**
	 * There is no default: a missing or non-numeric time writes a 400 and throws
	 * InvalidTimeException.
	 */
	protected long getTime(HttpServletRequest request, HttpServletResponse response, String param) 
			throws IOException, ServletException {
		String value = request.getParameter(param);
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			_responseManager.errorResponse(HttpServletResponse.SC_BAD_REQUEST, "", "wrong time range", response);
			throw new DispatcherException.InvalidTimeException(param, value);
		}		
	}

	/**
	 * Time range, sort fields, filter, grouping and buffer size are parsed first, and then an
	 * event query or a report task is created and its id returned.
	 */
	private void handlePOST(String target, Request baseRequest, HttpServletRequest request, 
			HttpServletResponse response) throws IOException, ServletException {
		LogUtil.getLogger().info("HistoricQueryPOST " + request);
		
		Set<Long> groupedByFieldIds = null;		
		List<SortByField> sortFields = null;

		String reportType = request.getParameter("report_type");
		QueryManager qm = getQueryManager(reportType, target, response);
		
		boolean isReportQuery = isReportQuery(reportType);

		long startTime = getTime(request, response, "startTime");
		long endTime = getTime(request, response, "endTime");
		
		sortFields = parseSortFields(request.getParameter("sort_fields"));		
		// Never null after this line, because createReportTask adds report defaults to this list.
		sortFields=sortFields != null ? sortFields : new ArrayList<SortByField>();
		
		String condition = request.getParameter("condition");
		
		FieldConstraints filter = null;
		try {
			// A filter that fails to parse is logged and leaves filter null, which is answered
			// with a 400 below.
			filter = _responseManager.getFilter(condition, isReportQuery);
		} catch (RuntimeException e) {
			LogUtil.getLogger().warning("Invalid filter value");
			LogUtil.logException(e);
		}
		
		if(filter == null) {
			LogUtil.getLogger().warning("Invalid filter " + condition);
			_responseManager.errorResponse(HttpServletResponse.SC_BAD_REQUEST, "", "wrong parameter", response);
			return;
		} 
		
		try {
			groupedByFieldIds = parseGroupedByNames(request.getParameter("grouped_by"));
		} catch (Exception e) {
			LogUtil.getLogger().info("grouped_by " + groupedByFieldIds);
			LogUtil.logException(e);
		}
		groupedByFieldIds=groupedByFieldIds !=null ? groupedByFieldIds : new HashSet<Long>();
		// size defaults to the manager's maximum buffer size and can never exceed it.
		int bSize = Math.min(getInt(request, "size", qm.getMaxBufferSize()), qm.getMaxBufferSize());
		
		if(isEventQuery(reportType)) {
			boolean oldestFirstSearch = getBoolean(request, "oldestFirstSearch", false);
			PagenateQuery query = new PagenateQuery(startTime, endTime, filter, bSize, oldestFirstSearch);		
			handleManagePostTaskReponse(managePostTask(query, qm), response, true);
		} else {
			List<String> reportNames = parseReportNames(request.getParameter(HTTP_REQUEST_PARAM_REP_NAME));
			// include_realtime is read as a numeric id; when getById maps it to INVALID,
			// ALWAYS_INCLUDE is kept.
			IncludeRealTimeResult realTimeResultOption = IncludeRealTimeResult.ALWAYS_INCLUDE;
			int realtime = getInt(request, "include_realtime", -1);
			IncludeRealTimeResult retRtOpt = IncludeRealTimeResult.getById(realtime);
			realTimeResultOption =  retRtOpt != IncludeRealTimeResult.INVALID ? retRtOpt : realTimeResultOption;
			boolean includeTotals = getBoolean(request, "include_totals", true);
			String[] evFieldsForTrend = null;
			// A trend task cannot be created without trend fields, so a missing "fields" parameter
			// gets a 403.
			if(isReportTrendQuery(reportType)) {
				evFieldsForTrend = getEvFieldsForTrend(request);
				if(evFieldsForTrend == null) {
					_responseManager.errorResponse(HttpServletResponse.SC_FORBIDDEN, 
							"", "Trend attribute not specified for trend data, can not create the task.", response);
					return;
				}
			}
			createReportTask(reportNames, groupedByFieldIds, sortFields, reportType, evFieldsForTrend, 
					realTimeResultOption, 
					startTime, endTime, filter, bSize, includeTotals, qm, response, true);
		}
		
	}
	
	/**
	 * Splits on commas without trimming; a missing or empty parameter gives null.
	 */
	protected String[] getEvFieldsForTrend(HttpServletRequest request) {
		String evFieldForTrendStr = null;
		String[] evFieldsForTrend = null;
		evFieldForTrendStr = request.getParameter(HTTP_REQUEST_PARAM_FIELDS);
		if(evFieldForTrendStr != null && evFieldForTrendStr.length() > 0) {
			evFieldsForTrend = evFieldForTrendStr.split(",");
		}
		return evFieldsForTrend;
	}
	
	/**
	 * When report names are given, each must resolve to a top-N engine or a 404 is written and
	 * InvalidReportNameException thrown. The caller's grouping set and sort list are then extended
	 * in place, so they must be non-null and mutable. Engine key fields are added only when the
	 * caller gave no grouping, and driving fields only when no sort fields: reports with keys
	 * {1,2} and {2,3} and no grouped_by give grouping {1,2,3}. Without report names
	 * rotationInterval stays -1.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String createReportTask(List<String> reportNames, Set<Long> groupedByFieldIds, 
					List<SortByField> sortFields, String reportType, String[] evFieldsForTrend,
					IncludeRealTimeResult realTimeResultOption, long startTime, long endTime,
					FieldConstraints filter, int bSize, boolean includeTotals, QueryManager qm, HttpServletResponse response,
					boolean includeResultsInResponse)
							throws IOException, ServletException {

		long rotationInterval = -1;
		Set<KeyField> groupByFields = new HashSet<KeyField>();
		List<TopNReportEngine> engines = new ArrayList<TopNReportEngine>();
		
		if (reportNames != null) {
			EvEventSystem eventSystem = EvEventSystem.getInstance();
			ReportEngineManager rem = (ReportEngineManager)
				eventSystem.getComponent(EvSystemComponent.REPORT_ENGINE_MANAGER);
			
			rotationInterval = rem.getRotationInterval();
			Set<Long> reportGroupedByFieldIds = new HashSet<Long>();
			List<SortByField> reportSortFields =
					new ArrayList<SortByField>();
			
			for(String reportName:reportNames) {
				TopNReportEngine tnre = rem.getTopNReportEngine(reportName);
				if(tnre == null) {
					_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, reportName, "Unknown report_name " + reportName, response);
					throw new DispatcherException.InvalidReportNameException(reportName);
				}
				engines.add(tnre);
				
				// The defaults are gathered in separate collections and merged after the loop, so
				// every report sees the caller's original emptiness rather than fields added for
				// an earlier report.
				if(groupedByFieldIds.isEmpty()) {
					reportGroupedByFieldIds.addAll(tnre.getKeyFieldIds());
				}
				if(sortFields.isEmpty()) {
					reportSortFields.addAll(tnre.getDrivingFields());
				}
			}
			
			groupedByFieldIds.addAll(reportGroupedByFieldIds);
			sortFields.addAll(reportSortFields);
		}

		// searchall tracks the grouping fields through trackOccurFields; every other report type
		// requires them through mustOccurFields.
		if(isSearchAllQuery(reportType)) {
			groupByFields = ItemSetDescriptor.trackOccurFields(groupedByFieldIds);
		} else {
			groupByFields = ItemSetDescriptor.mustOccurFields(groupedByFieldIds);			
		}

		boolean onlyTotals = isReportTotalQuery(reportType);
	
		RealTimeResultParam realTimeResultParam = new RealTimeResultParam(realTimeResultOption, engines, rotationInterval);
		
		SummarizePagenateQuery query = new SummarizePagenateQuery(
				startTime, endTime, 
				filter,
				bSize, 
				groupByFields, sortFields, reportNames, true, includeTotals, onlyTotals, 
				realTimeResultParam);
		// This flag is what getReportData checks on GET to answer with trend data instead of
		// records.
		if(isReportTrendQuery(reportType)) {
			query.setQueryTrendData(true);
			query.setEvFieldsForTrend(evFieldsForTrend);
		}
		
		return handleManagePostTaskReponse(managePostTask(query, qm), response, includeResultsInResponse);
	}

	/**
	 * A non-null id is answered with 200 using the id as the target; null gets 403. Either reply
	 * is written only when includeResultsInResponse is set, and the id, or null, is returned
	 * either way.
	 */
	public String handleManagePostTaskReponse(String id, HttpServletResponse response, boolean includeResultsInResponse) throws IOException, ServletException {
		if (id != null) {				
			if(includeResultsInResponse) {
				_responseManager.okResponse(id, "task has been created", null, response);
			}
			return id;
		} else {
			if(includeResultsInResponse) {
				_responseManager.errorResponse(HttpServletResponse.SC_FORBIDDEN, "", "cannot create a task", response);
			}			
			return null;
		}	
	}
	
	private String managePostTask(PagenateQuery query, QueryManager qm) {
		return qm.manageTask(query);
	}

	/**
	 * Removes the task only if the manager knows the id; otherwise answers 404.
	 */
	private void handleDELETE(String target, Request baseRequest, HttpServletRequest request, 
			HttpServletResponse response) throws IOException, ServletException {
		LogUtil.getLogger().info("HistoricQueryDELETE " + request);
		
		String reportType = request.getParameter("report_type");
		QueryManager qm = getQueryManager(reportType, target, response);
		
		QueryTask qt = (QueryTask)qm.getTask(target);
		if(qt != null) {
			qm.unmanageTask(target);
			_responseManager.okResponse(target, "task has been deleted", null, response);				
		} else {
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, target, "Invalid task Id", response);
		}
	}
	
	/**
	 * Methods other than GET, POST and DELETE get no reply from this dispatcher. Exceptions,
	 * including the dispatcher exceptions thrown after their error response has been written, are
	 * logged here and not rethrown.
	 */
	@Override
	public void handleRequest(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) 
			throws IOException, ServletException {
		
		try {
		
			if(request.getMethod().equalsIgnoreCase("GET")) {
				handleGET(target, baseRequest,  request, response);
			} else if(request.getMethod().equalsIgnoreCase("POST")) {
				handlePOST(target, baseRequest,  request, response);
			} else if(request.getMethod().equalsIgnoreCase("DELETE")) {
				handleDELETE(target, baseRequest,  request, response);
			}
		
		} catch(Exception e) {
			LogUtil.logException(e);
		}
	}
	
	/**
	 * A parseable MAX_RETRIES_FOR_REPORT_QUERY property replaces this value at the next fetch.
	 */
	public void setNumOfRetries(int numOfRetries) {
		this.numOfRetries = numOfRetries;
	}
	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}
}
