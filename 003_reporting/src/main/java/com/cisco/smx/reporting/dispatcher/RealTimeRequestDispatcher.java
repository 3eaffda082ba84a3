/*
 * Serves real-time event feeds over REST, keyed by the target that remains after the prefix is cut
 * off. A POST, or any method with target "all", builds a filter from a condition and asks the
 * RealTimeManager to create a reader, then returns that reader's numeric id. A GET with that id
 * reads the next batch of events, newest first, together with event rates. A DELETE with the id
 * purges the reader. Exceptions raised while handling are turned into not-found error responses
 * instead of being thrown.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.realtime.RealTimeManager;
import com.cisco.smx.eventing.engine.realtime.SharedBufferRealTimeReader;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

public class RealTimeRequestDispatcher extends QueryRequestDispatcher {
	
	private Logger _logger = LogUtil.getLogger(RealTimeRequestDispatcher.class.getName());

	public RealTimeRequestDispatcher(String queryString, EventServerResponseManager util) {
		super(queryString, util);
	}
	
	/**
	 * Checked exception used within handleRequest only to jump to the "Invalid task ID" error
	 * response; it carries the target text.
	 */
	public class InvalidTaskID extends Exception {
		public InvalidTaskID(String val) {
			super(val);
		}
	}

	@Override
	public void handleRequest(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		if ( _logger.isLoggable(Level.FINEST)) {
			_logger.finest("handleRequest - starts");
		}
		/*
		 * GET or POST with "all" to create a real time for all events
		 * POST to create real time 
		 * GET with taskid to peek+read
		 * DELETE with taskid to remove
		 */
		try {
			EvEventSystem system = EvEventSystem.getInstance();
			if (system == null )
				_logger.log(Level.SEVERE, "RealTimeRequestDispatcher: unable to obtain EvEventSystem");
			RealTimeManager manager = (RealTimeManager) system.getComponent(EvSystemComponent.REAL_TIME_MANAGER);
			if (manager == null) {
				_logger.log(Level.SEVERE, "RealTimeRequestDispatcher: unable to obtain RealTimeManager");
			}
			// -1 means "no usable id": a null, empty or non-numeric target such as "all" or "abc"
			// leaves it at -1, and the GET and DELETE branches reject any negative value, "-5"
			// included.
			int taskID = -1;
			try {
				if ( target != null) {
					target = target.trim();
					if (target.length() > 0 ) {
						taskID = Integer.parseInt(target);
					}
				}
			} catch (NumberFormatException nfe) {
				// expected to fall through, dont care
			}
			// A GET with "all" is kept out of this branch, so it falls through to the creation
			// branch below.
			if (request.getMethod().equalsIgnoreCase("GET") && !"all".equalsIgnoreCase(target)) {
				if (taskID < 0 )
					throw new InvalidTaskID(target);
				else {
					List<HashMap<String,String>> convertedRecordList = new ArrayList<HashMap<String,String>>();
					// A null reader is handled the same way as a bad id and ends in the invalid
					// task id error.
					SharedBufferRealTimeReader reader = manager.getReader(taskID);
					
					if ( reader != null) {
						Integer pageSize = null;
						// A missing or non-numeric pagesize leaves pageSize null, and the
						// retrieveEvents overload that takes no size is used instead.
						try {
							pageSize = Integer.parseInt(request.getParameter("pagesize"));
						} catch (Exception e) {
							pageSize = null;
						}
				
						String sPeek = request.getParameter("peek");
						if (_logger.isLoggable(Level.FINEST))  {
							_logger.log(Level.FINEST, "Realtime dispatcher peek: " + sPeek + ", pagesize: " + pageSize);
						}
						boolean peek = false;
						// Peek is on only for "1" or "true" (in any case); any other value, or no
						// value, gives a normal read.
						if (sPeek != null && (sPeek.equals("1") || sPeek.equalsIgnoreCase("true"))) {
							peek = true;
						}
						
						
						
						SharedBufferRealTimeReader.RealTimeEventData eventData = null;
						if (pageSize != null ) {
							eventData = reader.retrieveEvents(pageSize.intValue(), peek);
						} else {
							eventData = reader.retrieveEvents(peek);
						}
						
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.finest("Number of events retrieved: " + eventData.events.size());
						}
						// newest events first into grid... so traverse backward
						int size = eventData.events.size();
						for(int i=size-1;i >= 0;i--) {
						   Event event = eventData.events.get(i);
							// Each event is flattened into a string map; with events at indexes 0,
							// 1 and 2 the records come out in the order 2, 1, 0.
							HashMap<String,String> record = event.asDisplayableRec();
							convertedRecordList.add(record);
						}
						HashMap<String, Object> results = new HashMap<String,Object>();
						
						results.put("epsTotal", eventData.totalEPS);
						results.put("epsHigh", eventData.hightEPS);
						results.put("timestamp", eventData.timestamp);
						results.put("records", convertedRecordList);
						// "total" counts only the records in this response, which is the number of
						// events retrieved.
						results.put("total", convertedRecordList.size());
						
						if ( _logger.isLoggable(Level.FINE)) {
							_logger.log(Level.FINE, "RealTimeRequestHandler: received request for records sending: "
									+ convertedRecordList.size());
						}
						// The target, which here is the id text, is echoed back as the message id.
						_responseManager.okResponse(target, "has data", results, response);
						if ( _logger.isLoggable(Level.FINEST)) {
							_logger.finest("handleRequest - After sending OK response");
						}
					} else {
						throw new InvalidTaskID(target);
					}
				} 
			} else if (request.getMethod().equalsIgnoreCase("POST") ||
					"all".equalsIgnoreCase(target)) {
				// The condition parameter is read even for "all", where the ALL_EVENT_CONDITION
				// system property then replaces it; if that property is unset, the general catch
				// below sends "ERROR processing real time.".
				String condition = getCondition(request);

				if ("all".equalsIgnoreCase(target)) {
					_logger.log(Level.INFO, "Hard code condition string");
					String conditionKey = "ALL_EVENT_CONDITION";
					condition = System.getProperty(conditionKey);
					if (condition == null)
						throw new Exception(conditionKey + " not available.");
				}

				FieldConstraints filterList = _responseManager.getFilter(condition, false);
				// When getFilter returns null, no reader is created and the request gets a 400
				// "wrong parameter".
				if (filterList != null) {
					
					// Both sizes are optional, and queuesize falls back to pagesize: pagesize=50
					// alone gives 50 for both, and with neither set both reach createRealTime as
					// null.
					Integer defaultPageRequestSize = null;
					try {
						defaultPageRequestSize = Integer.parseInt(getPageSize(request));
					} catch (Exception e) {
						defaultPageRequestSize = null;
					}
					Integer queueSize = null;
					try {
						queueSize = Integer.parseInt(getQueueSize(request));
					} catch (Exception e) {
						queueSize = null;
					}
					if (queueSize == null) {
						queueSize = defaultPageRequestSize;
					}
					
					boolean includeSavedEvents = false;
					String includeSavedEventsParam = request.getParameter("includeSavedEvents");
					if (includeSavedEventsParam != null) {
						// Boolean.parseBoolean accepts only "true", ignoring case, so "1" gives
						// false here, unlike the peek flag above.
						includeSavedEvents = Boolean.parseBoolean(includeSavedEventsParam);
					}
					int id = manager.createRealTime(filterList, defaultPageRequestSize, queueSize, includeSavedEvents);
					if (_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "RealTimeRequestHandler: created real time reader: " + id);
					}
					// The new reader's id goes back in the message-id slot; later GET and DELETE
					// requests find the reader by parsing that id from their target.
					_responseManager.okResponse((new Integer(id)).toString(), // messageId
																				// is
																				// used
																				// to
																				// send
																				// back
																				// the
																				// ID..
							// its not an ID for a message
							"task created", 
							null, // no results for this call
							response);
				} else {
					_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "",
							"wrong parameter", response);
				}
				return;
			} else if ( request.getMethod().equalsIgnoreCase("DELETE") ) {
				if (taskID < 0 )
					throw new InvalidTaskID(target);
				else {
					// try to delete it.. 
					if ( manager.purgeReader(taskID)) {
						if ( _logger.isLoggable(Level.FINE)) {
							_logger.log(Level.FINE, "RealTimeRequestHandler: purged real time reader: " + taskID );
						}
						_responseManager.okResponse(target, "task has been deleted", 
								null,  // no results...
								response);

						return;
					} else
						throw new InvalidTaskID(target);
				}			
			}
		} catch (InvalidTaskID ex) {
			// All three catches answer 404, but only the general one also logs the exception.
			_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, target, "Invalid task ID",
					response);
		} catch (RealTimeManager.UnableToAllocateReader ex) {
			_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, target, "Unable to allocate RealtimeReader",
					response);
		} catch (Exception ex) {
			LogUtil.logException(ex);
			_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, target, "ERROR processing real time.",
					response);
		}
	}

	/**
	 * The condition, page size and queue size are read through protected getters, so a subclass
	 * can override where each one comes from.
	 */
	protected String getCondition(HttpServletRequest request)
			throws IOException {
		return request.getParameter("condition");
	}
	
	protected String getPageSize(HttpServletRequest request) {
		return request.getParameter("pagesize");
	}
	
	protected String getQueueSize(HttpServletRequest request) {
		return request.getParameter("queuesize");
	}
}
