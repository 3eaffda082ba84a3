/*
 * Reports the oldest report-store date, in seconds since the epoch, when a GET request carries the
 * oldest_report_store_date parameter. The QueryManager comes from the event system on first use
 * unless it was set beforehand. When no QueryManager can be found, every request gets a 404 before
 * its method is checked.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.reporting.query.QueryManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

public class StoreInfoRequestDispatcher extends QueryRequestDispatcher {
	
	private static final Logger _logger = LogUtil.getLogger();
	
	private QueryManager _reportQueryManager;

	public StoreInfoRequestDispatcher(String queryString, EventServerResponseManager util) {
		super(queryString, util);
	}
	
	/**
	 * A null lookup result is not cached, so the lookup repeats on each request until one
	 * succeeds.
	 */
	private QueryManager getReportQueryManager() {
		if ( _reportQueryManager == null )
			_reportQueryManager = (QueryManager) EvEventSystem.getInstance().getComponent(EvSystemComponent.REPORT_QUERY_MANAGER);		
		return _reportQueryManager;		
	}
	
	public void setReportQueryManager(QueryManager manager) {
		_reportQueryManager = manager;
	}

	@Override
	public void handleRequest(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		QueryManager qm = getReportQueryManager();
		if (qm == null) {
			_logger.log(Level.SEVERE,
					"StoreInfoRequestDispatcher: unable to obtain QueryManager");
			_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, "",
					"system is in unstable state, no QueryManager object", response);
			return;
		}
		
		if (request.getMethod().equalsIgnoreCase("GET")) {
			
			// Only the parameter's presence counts; its value, even an empty one, is ignored.
			String oldestReportStoreDate = request.getParameter("oldest_report_store_date");
			if ( oldestReportStoreDate != null ) {
				Date oldestDate = qm.getOldestStoreDate();				
				HashMap<String, Object> results = new HashMap<String, Object>();
				// getTime is in milliseconds, so dividing by 1000 gives whole seconds:
				// 1700000000123 ms becomes 1700000000.
				results.put("oldestReportStoreDate", oldestDate.getTime()/1000);
				_responseManager.okResponse(target, "has data", results, response);
			} else {
				_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "",
						"no data", response);
			}			
		} else {
			_responseManager.errorResponse(HttpStatus.METHOD_NOT_ALLOWED_405, target,
					"Method not allowed", response);
		}
		
	}	
}
