/*
 * Writes HTTP responses for the reporting dispatchers. Error responses only set the status and log
 * an info line, with no body. Each ok variant sets status 200, a JSON content type and the
 * platform default charset. It then prints one line: JSON built from RespObject or
 * ReportsUIResponseObject, or a string supplied by the caller. Filter parsing is passed straight
 * through to ConstraintHelper.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.fields.constraint.ConstraintHelper;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.reporting.query.ReportsUIResponseObject;
import com.cisco.smx.reporting.query.RespObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class EventServerResponseManager
{
    private Logger _logger = LogUtil.getLogger(EventServerResponseManager.class.getName());
    public EventServerResponseManager()
    {
    }

    public void errorResponse(int status, String taskId, String msg, HttpServletResponse response)
    {
        // The message goes only to the log, so the client gets just the status code.
        response.setStatus(status);
        _logger.info("EventServer errorResponse: Task " + taskId + " Message " + msg);

    }

    public void okResponse(String taskId,String msg,Object data, HttpServletResponse response) throws IOException
    {
        // The level checks skip building the log strings when FINEST logging is off.
        if (_logger.isLoggable(Level.FINEST))
       		_logger.finest("okResponse - starts, taskId="+taskId);        
        // Headers go first because the character encoding must be set before getWriter is called
        // to take effect.
        writeOKStatusToResponse(response);
        String jsonStr = new RespObject(taskId, msg,data).toJson();
        if (_logger.isLoggable(Level.FINEST))
       		_logger.finest("okResponse - After generating json string from data, taskId="+taskId);
        response.getWriter().println(jsonStr);
        if (_logger.isLoggable(Level.FINEST))
       		_logger.finest("okResponse - ends, taskId="+taskId);
    }
 
    //UI Specific responses
    public void okResponse(String target, boolean valid, String message, String errorMessage, HttpServletResponse response) throws IOException {
        writeOKStatusToResponse(response);        
        response.getWriter().println(new ReportsUIResponseObject(target, valid, message, errorMessage).toJson());
    }

    public void okResponse(String target, boolean valid, String message, Object payload, HttpServletResponse response) throws IOException {
        writeOKStatusToResponse(response);        
        response.getWriter().println(new ReportsUIResponseObject(target, valid, message, payload).toJson());
    }


    /**
     * The string is printed exactly as given, with no wrapping or escaping, so it has to be JSON
     * already to match the declared content type.
     */
    public void okResponse(String validationResponse, HttpServletResponse response) throws IOException {
        writeOKStatusToResponse(response);
        response.getWriter().println(validationResponse);
    }

    private void writeOKStatusToResponse(HttpServletResponse response)
    {
        //set content type of the response
        response.setCharacterEncoding(Charset.defaultCharset().toString());
        response.setContentType("application/json");
        response.setStatus(HttpServletResponse.SC_OK);
    }

    public FieldConstraints getFilter(String condition, boolean isReportQuery)
    {
        return ConstraintHelper.getFilter(condition, isReportQuery);
    }
}
