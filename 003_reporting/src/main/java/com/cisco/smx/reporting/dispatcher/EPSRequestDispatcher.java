/*
 * Serves events-per-second statistics over HTTP GET. It first goes from the singleton event system
 * to its query manager and then to that manager's store, and answers 404 as soon as any of these
 * is null. It then parses the time window from the request parameters, asks the store for EPS rows
 * and returns them as JSON through the shared response manager. Any method other than GET gets
 * 405.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.reporting.query.EventQueryManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

public class EPSRequestDispatcher extends QueryRequestDispatcher {
	private Logger _logger = LogUtil.getLogger();
	
	public EPSRequestDispatcher(String queryString, EventServerResponseManager util) {
		super(queryString, util);
	}

	@Override
	public void handleRequest(String target,
			Request baseRequest,
			HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		
		EvEventSystem system = EvEventSystem.getInstance();
		if (system == null) {
			_logger.log(Level.SEVERE, "EPSQueryDispatcher: unable to obtain EvEventSystem");
			// All three lookup failures log at SEVERE and answer 404 with an empty task id.
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, "", "system is in unstable state, no System object", response);
			return;
		}
		EventQueryManager qm = (EventQueryManager) system.getComponent(EvSystemComponent.EVENT_QUERY_MANAGER);
		if (qm == null) {
			_logger.log(Level.SEVERE, "EPSQueryDispatcher: unable to obtain QueryManager");
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, "", "system is in unstable state, no QueryManager object", response);
			return;
		}
		Store store = qm.getStore();
		if (store == null) {
			_logger.log(Level.SEVERE, "EPSQueryDispatcher: unable to obtain Store");
			_responseManager.errorResponse(HttpServletResponse.SC_NOT_FOUND, "", "system is in unstable state, no Store object", response);
			return;
		}
		
		if (request.getMethod().equalsIgnoreCase("GET")) {
			
			long startTime = 0;
			long endTime = 0;
			// These defaults never reach the store: either every parse below succeeds and
			// overwrites them, or the request ends with 400.
			int interval = 10000;
			boolean backward = false;
			try {
				// parseLong and parseInt throw on null or non-numeric text, so startTime, endTime
				// and interval are all required.
				startTime = Long.parseLong(request.getParameter("startTime"));
				endTime = Long.parseLong(request.getParameter("endTime"));
				interval = Integer.parseInt(request.getParameter("interval"));
				// The backward parameter is required too: if it is missing, getParameter returns
				// null, the call on it throws, and the catch answers 400. Any value other than
				// "true" (ignoring case) leaves backward false.
				if(request.getParameter("backward").equalsIgnoreCase("true"))
					backward = true;
			}
			catch(Exception e) {
				_responseManager.errorResponse(HttpServletResponse.SC_BAD_REQUEST, "", "wrong parameters for EPS query", response);
				return;
			}
			long[][] records = store.getEPS(startTime, endTime, interval, backward);
			if(records != null) {
				HashMap<String, Object> results = new HashMap<String, Object>();
				StringBuilder sb = new StringBuilder();
				// Each row becomes its first three numbers joined by commas on its own line; for
				// example the row {1000, 5, 7} becomes "1000,5,7" followed by a newline. Any
				// entries past the third are ignored.
				for(long[] item: records) {
					sb.append(item[0]);
					sb.append(",");
					sb.append(item[1]);
					sb.append(",");
					sb.append(item[2]);
					sb.append("\n");
				}
				results.put("records", sb.toString());
				// total is the number of rows, not a sum of the values.
				results.put("total", records.length);
				_responseManager.okResponse(target, "has data", results, response); 
			}
			else {
				// A null result from the store is reported as 400 with an empty task id.
				_responseManager.errorResponse(HttpServletResponse.SC_BAD_REQUEST, "", "no data", response);
			}
		}
		else {
			_responseManager.errorResponse(HttpServletResponse.SC_METHOD_NOT_ALLOWED, target, "Method not allowed", response);
		}

		
	}

}
