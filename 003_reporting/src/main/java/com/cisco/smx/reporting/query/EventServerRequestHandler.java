/*
 * Routes Jetty HTTP requests to query dispatchers by path prefix. The constructor builds the
 * dispatcher list through the overridable initNonDefaultDispatchers, then appends a final error
 * dispatcher. handle tries the dispatchers in list order and gives the request to the first that
 * matches, with the matched prefix stripped. All dispatchers share one response manager.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.dispatcher.EPSRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.EventServerResponseManager;
import com.cisco.smx.reporting.dispatcher.HistoricalRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.MatchAllErrorEngineDispatcher;
import com.cisco.smx.reporting.dispatcher.QueryRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.RealTimeRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.ReportStoreOperationDispatcher;
import com.cisco.smx.reporting.dispatcher.StoreInfoRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.SystemInfoRequestDispatcher;
import com.cisco.smx.reporting.dispatcher.TopNRequestDispatcher;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class EventServerRequestHandler extends AbstractHandler {

	protected EventServerResponseManager responseManager = new EventServerResponseManager();
	protected ArrayList<QueryRequestDispatcher> _dispatchers;

	public EventServerRequestHandler() {
		super();
		// An override of initNonDefaultDispatchers runs before the subclass's own field
		// initializers. It must leave _dispatchers non-null, since the next line adds to it.
		initNonDefaultDispatchers(responseManager);
		// Appended after the others, so it is tried only when no earlier dispatcher matches.
		_dispatchers.add(new MatchAllErrorEngineDispatcher(responseManager));
	}

	protected void initNonDefaultDispatchers(
			EventServerResponseManager responseManager) {
		_dispatchers = new ArrayList<QueryRequestDispatcher>();
		_dispatchers.add(new TopNRequestDispatcher("/topn/", responseManager));
		_dispatchers.add(new RealTimeRequestDispatcher("/rt/", responseManager));
		_dispatchers.add(new HistoricalRequestDispatcher("/query/", responseManager));
		_dispatchers.add(new EPSRequestDispatcher("/eps/", responseManager));
		_dispatchers.add(new SystemInfoRequestDispatcher("/system/", responseManager));
		_dispatchers.add(new StoreInfoRequestDispatcher("/storeinfo/", responseManager));
		_dispatchers.add(new ReportStoreOperationDispatcher("/reportstoreop/", responseManager));
	}
	
	public void handle(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Order settles overlaps: the first dispatcher whose matches accepts the target wins, and
		// later ones are not consulted.
		for (QueryRequestDispatcher dispatcher : _dispatchers) {
			if (!dispatcher.matches(target)) {
				continue;
			}

			String strippedTarget = dispatcher.stripTarget(target);
			dispatcher.handle(strippedTarget, baseRequest, request, response);
			// baseRequest may be null; when present it is marked handled so Jetty stops passing
			// the request to other handlers.
			if (baseRequest != null) {
				baseRequest.setHandled(true);
			}
			return;
		}
		// Reached only when every dispatcher, the final one included, rejects the target; the
		// exception goes back to the servlet container.
		LogUtil.getLogger().severe("Did not match target");
		throw new ServletException("Unmatched target");
	}
}
