/*
 * Runs admin commands on the report and event stores, chosen by the command parameter of a GET
 * request. Each command checks its own parameters and answers 400 when they are missing or not
 * recognised. A command that completes falls through to one shared OK response. Both managers are
 * looked up lazily from the event system unless they were set beforehand through the setters.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.query.EventQueryManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

/**
 * This dispatcher is designed to handle operations on the report store.
 * Currently, it includes:
 * 
 * 	- command=clear with store=event|report
 *  - command=rotate with ts=<unix_epoch_time> for report store
 *  - command=rollup with from=<interval> ts=<unix_epoch_time> for report store
 *  - command=auto_off
 */
public class ReportStoreOperationDispatcher extends QueryRequestDispatcher 
{
	private ReportEngineManager _reportEngineManager;
	private EventQueryManager _eventQueryManager;
	
	public ReportStoreOperationDispatcher(String queryString, EventServerResponseManager util)
	{
		super(queryString, util);
	}
	
	/**
	 * Caches the manager from EvEventSystem on first use. A value set through
	 * setReportEngineManager is returned with no lookup, and a null lookup is tried again on the
	 * next call.
	 */
	ReportEngineManager getRepportEngineManager() {
		if (_reportEngineManager==null) {
			EvEventSystem eventSystem = EvEventSystem.getInstance();
			_reportEngineManager = (ReportEngineManager)eventSystem.getComponent(EvSystemComponent.REPORT_ENGINE_MANAGER);
		}
		return _reportEngineManager;
	}
	public void setReportEngineManager(ReportEngineManager rem) {
		_reportEngineManager = rem;
	}
	
	/**
	 * The same lazy lookup and setter override as above, applied to the event query manager.
	 */
	EventQueryManager getEventQueryManager() {
		if (_eventQueryManager==null) {
			EvEventSystem eventSystem = EvEventSystem.getInstance();
			_eventQueryManager = (EventQueryManager)eventSystem.getComponent(EvSystemComponent.EVENT_QUERY_MANAGER);
		}
		return _eventQueryManager;
	}
	public void setEventQueryManager(EventQueryManager eqm) {
		_eventQueryManager = eqm;
	}

	@Override
	public void handleRequest(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException 
	{
		
		if (request.getMethod().equalsIgnoreCase("GET")) 
		{
			String cmd 	= request.getParameter("command");
			if( cmd == null || cmd.isEmpty() ) {
				_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "no command specified", response);				
				return;
			}
			
			// This runs before the command is known, so the report manager is looked up even for a
			// clear of the event store.
			ReportEngineManager rem = getRepportEngineManager();
			
			if ( cmd.equalsIgnoreCase("rotate") ) 
			{
				String ts 	= request.getParameter("ts");
				if( ts == null || ts.isEmpty() ) {
					_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "no timestamp specified", response);
					return;
				}
				
				// The ts value is parsed as a long, so "1700000000" becomes 1700000000L; a
				// non-numeric value throws NumberFormatException, which handle logs and rethrows.
				rem.rotateStore(Long.parseLong(ts));
			}
			else if ( cmd.equalsIgnoreCase("rollup") )
			{
				// Both parameters must be present and non-empty before the manager is called; from
				// is then parsed as an int and ts as a long.
				String fromStore 	= request.getParameter("from");
				String ts 			= request.getParameter("ts");
				if( fromStore == null || fromStore.isEmpty() ||
					ts == null || ts.isEmpty() ) {
					_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "invalid arguments", response);
					return;
				}
				
				rem.rollup(Integer.parseInt(fromStore), Long.parseLong(ts));
			}
			else if ( cmd.equalsIgnoreCase("auto_off") )
			{
				rem.stopAutoRotate();
			}
			else if ( cmd.equalsIgnoreCase("clear") )
			{
				String store = request.getParameter("store");
				
				if ( store == null || store.isEmpty() ) {
					_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "no store is specified", response);
					return;
				}
				
				// Store names match without regard to case, so "Event" and "REPORT" work too.
				if ( store.equalsIgnoreCase("event") )
				{
					getEventQueryManager().getStore().clearStore();
				}
				else if ( store.equalsIgnoreCase("report") )
				{
					getRepportEngineManager().clearStore();
				}
				else
				{
					_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "invalid store: " + store, response);
					return;
				}
			}
			else {
				_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "", "unrecognized command " + cmd, response);
				return;
			}
			// Reached only by a command that did not return early: rotate, rollup, auto_off, or a
			// clear of a known store.
			_responseManager.okResponse(target, "success", null, response);
		} 
		else {
			_responseManager.errorResponse(HttpStatus.METHOD_NOT_ALLOWED_405, target,
					"Method not allowed", response);
		}
		
		
	}

}
