/*
 * Answers whatever request reaches it with a not-found error that names the requested target. It
 * passes a null query string up, so the inherited matches accepts any target, including null.
 */
package com.cisco.smx.reporting.dispatcher;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

/**
 * this dispatcher catches all requests and returns an error
 */
public class MatchAllErrorEngineDispatcher extends QueryRequestDispatcher {

	public MatchAllErrorEngineDispatcher(EventServerResponseManager util) {
		super(null, util);
	}
	@Override
	public void handleRequest(String target, Request baseRequest, HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
		// A null target becomes empty, so the message reads "no URL: " instead of "no URL: null".
		if (target==null)
			target = "";
		_responseManager.errorResponse(HttpStatus.NOT_FOUND_404, null, "no URL: "
				+ target, response);
	}
	
}
