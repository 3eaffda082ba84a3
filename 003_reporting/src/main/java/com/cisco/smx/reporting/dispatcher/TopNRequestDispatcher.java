/*
 * Returns top-N results from the ReportEngineManager for the name given in a GET request. The
 * manager is looked up on every request instead of being cached. A missing event system or manager
 * is answered with 404 "TopN Engine not running".
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.reporting.ReportEngineManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

public class TopNRequestDispatcher extends QueryRequestDispatcher {

	public TopNRequestDispatcher(String queryString, EventServerResponseManager util) {
		super(queryString, util);
	}

	@Override
	public void handleRequest(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		if (request.getMethod().equalsIgnoreCase("GET")) {
			ReportEngineManager rem = null;
			EvEventSystem eventSystem = EvEventSystem.getInstance();
			if (eventSystem != null) {
				rem = (ReportEngineManager)eventSystem.getComponent(EvSystemComponent.REPORT_ENGINE_MANAGER);
			}
			if (rem != null) {
				// The name parameter is passed through as is, possibly null, and the returned map
				// of lists of string maps becomes the OK response's results unchanged.
				HashMap<String,ArrayList<HashMap<String,String>>> results = rem.getTopN(request.getParameter("name"));
				_responseManager.okResponse(target, "has data", results, response);						
			} else {
				_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, target, 
						"TopN Engine not running", response);
			
			}					
		} else {
			_responseManager.errorResponse(HttpStatus.METHOD_NOT_ALLOWED_405, target,
					"Method not allowed", response);
		}
	} 
}
