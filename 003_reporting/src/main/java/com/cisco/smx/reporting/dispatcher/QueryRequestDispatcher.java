/*
 * Base for the REST dispatchers. A caller tests a target path against the prefix with matches,
 * cuts that prefix off with stripTarget, and then calls handle, which runs the subclass's
 * handleRequest. Subclasses share only the response manager.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

/**
 * parent class for REST query dispatcher
 */
public abstract class QueryRequestDispatcher {
	protected EventServerResponseManager _responseManager;
	private String _queryString=null;
	public QueryRequestDispatcher(String queryString, EventServerResponseManager util) {
		this._responseManager = util;
		this._queryString = queryString;
	}
	
	public void handle(String target, Request baseRequest, HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
		try {
			// A RuntimeException from the subclass is logged here and then rethrown unchanged, so
			// the caller still sees it.
			handleRequest(target, baseRequest, request, response);
		} catch (RuntimeException re) {
			LogUtil.logException(re);
			throw re;
		}
	}
	abstract public void handleRequest(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;
	
	/**
	 * A null prefix matches anything, even a null target; otherwise the target must begin with the
	 * prefix, so "/rt" matches "/rt/5".
	 */
	public boolean matches(String target) {
		if (this._queryString==null)
			return true;
		if (target==null)
			return false;
		if (target.startsWith(_queryString))
			return true;
		return false;
	}

	/**
	 * Prefix "/rt/" and target "/rt/12" give "12"; a target no longer than the prefix, such as
	 * "/rt/", comes back whole, not empty.
	 */
	public String stripTarget(String target) {
		if (target==null || this._queryString==null)
			return null;
		if (target.length()>this._queryString.length())
			target = target.substring(this._queryString.length());
		return target;
	}

}
