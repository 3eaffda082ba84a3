/*
 * Drives one HTTPS request per MINA session to a monitored device and routes the outcome to the
 * session's command processor. sessionCreated adds a client-mode TLS filter, writes the request
 * stored under DEVICE_COMMAND and schedules a read timeout task. messageReceived cancels that
 * task, closes the session and maps the HTTP status to processResponse, a retry or
 * processException, while exceptionCaught cancels the task and reports the failure. All state
 * comes from session attributes set by SessionInitializer, and the timeout task must be stored in
 * sessionCreated before messageReceived looks it up under HTTP_READ_TIMEOUTTASK.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationProperties;
import com.cisco.smx.reporting.monitor.communication.CommunicationTrustManager;
import com.cisco.smx.reporting.monitor.communication.timeout.CommunicationTaskScheduler;
import com.cisco.smx.reporting.monitor.communication.timeout.HttpReadTimeoutTask;
import com.cisco.smx.reporting.monitor.communication.timeout.HttpRetryTask;

import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import model.Model;

import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.ssl.SslFilter;

public class HttpIoHandler implements IoHandler {

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#exceptionCaught(org.apache.mina.core.session.IoSession , java.lang.Throwable)
	 */
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Model.Device device = (Model.Device) session.getAttribute("DEVICE");
		String command = (String) session.getAttribute("DEVICE_COMMAND_STRING");
		CommandProcessorInterface commandProcessor = (CommandProcessorInterface) session.getAttribute("DEVICE_COMMAND_PROCESSOR");
		HttpReadTimeoutTask task = (HttpReadTimeoutTask) session.getAttribute("HTTP_READ_TIMEOUTTASK");
		CommunicationTaskScheduler commTaskScheduler = CommunicationTaskScheduler.getTaskScheduler();
		// The timeout task is set in sessionCreated; an exception raised before that point leaves
		// it null, so there is nothing to cancel.
		if(task != null)
			commTaskScheduler.cancelTask(task.getSessionID());
		// Logging reads the device's hostname, so the DEVICE attribute must already be set by the
		// session initializer when any exception reaches this handler.
		LogUtil.error(HttpIoHandler.class, "Exception is ["+cause.getMessage()+"] for device ["+device.getHostname()+"] for command ["+command+"]",cause);
		LogUtil.debug(HttpIoHandler.class.getName(),"Detailed Exception is ["+cause.getMessage()+"] for device ["+device.getHostname()+"] for command ["+command+"]",cause);
		// A session that is already closing gets neither a second close nor a processException
		// call from here, so the processor hears of the failure only when this handler is the one
		// that closes the session.
		if(!session.isClosing()) {
			session.close(true);
			if(commandProcessor != null) {
				LogUtil.error(HttpIoHandler.class, "calling process exception for device ["+device.getHostname()+"] for command ["+command+"] is " + session.isClosing());
				commandProcessor.processException(device, command, cause);
			}
		}
		
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#messageReceived(org.apache.mina.core.session.IoSession , java.lang.Object)
	 */
	public void messageReceived(IoSession session, Object message) throws Exception {
		// The decoder writes a response only in finishDecode, which runs as the session closes, so
		// this receives the whole accumulated reply rather than a fragment.
		HttpResponseMessage httpResponse = (HttpResponseMessage) message;
		HttpReadTimeoutTask task = (HttpReadTimeoutTask) session.getAttribute("HTTP_READ_TIMEOUTTASK");
		CommunicationTaskScheduler commTaskScheduler = CommunicationTaskScheduler.getTaskScheduler();
		// Cancelling first keeps the read timeout from also firing for a reply that has already
		// arrived.
		commTaskScheduler.cancelTask(task.getSessionID());
		Model.Device device = (Model.Device) session.getAttribute("DEVICE");
		String command = (String) session.getAttribute("DEVICE_COMMAND_STRING");
		CommandProcessorInterface commandProcessor = (CommandProcessorInterface) session.getAttribute("DEVICE_COMMAND_PROCESSOR");
		CommunicationTrustManager trustManager = (CommunicationTrustManager) session.getAttribute("COMMUNICATION_TRUSTMANAGER");

		// Closing is skipped when the decoder or inputClosed has already started it; either way
		// the connection is finished before the processor is called.
		if(!session.isClosing())
			session.close(true);

		if(httpResponse != null && commandProcessor != null) {
			// Status dispatch: 200 passes the body text to processResponse, while 401, 503 and
			// every other code go to processException with a CommunicationException; for example a
			// 404 with message "Not Found" gives UNKNOWN_ERROR with detail "404-Not Found".
			if(httpResponse.getStatusCode() == 200)
				commandProcessor.processResponse(device, command, httpResponse.getStringContent());
			else if(httpResponse.getStatusCode() == 401 ){
				/*retry once without the enable password when a user password is available*/
				Map<String, Object> otherParameters=(Map<String, Object>)session.getAttribute("COMMUNICATION_OTHER_PARAMETERS_IN_SESSION");
				// A retry needs both flags true in the session's parameter map; a null map or a
				// missing flag falls through to AUTHENTICATION_ERROR.
				if(otherParameters!=null){
					Boolean isEnablePassword=(Boolean)otherParameters.get("IS_ENABLE_PASSWORD");
					if(isEnablePassword!=null && isEnablePassword){
						Boolean isUserPassAvailable=(Boolean)otherParameters.get("IS_USER_PASSWORD_AVAILABLE");
						if(isUserPassAvailable!=null && isUserPassAvailable){
							// Setting the flag to false before retrying means that if this same
							// map reaches this branch again on a second 401, the check above fails
							// and the error is reported instead of another retry.
							otherParameters.put("IS_ENABLE_PASSWORD", false);
							otherParameters.remove("IS_USER_PASSWORD_AVAILABLE");
							HttpRetryTask retryTask=new HttpRetryTask(device, command, commandProcessor, trustManager, otherParameters );
							// A zero delay asks the scheduler to run the retry at once, and the
							// return keeps the first attempt's 401 from reaching the processor.
							commTaskScheduler.executeTaskOnce(retryTask, 0L);
							return;
						}
					}
				}

				commandProcessor.processException(device, command, new CommunicationException(CommunicationException.CommunicationExceptionEnum.AUTHENTICATION_ERROR, ""));
			}else if(httpResponse.getStatusCode() == 503)
				commandProcessor.processException(device, command, new CommunicationException(CommunicationException.CommunicationExceptionEnum.SERVICE_UNAVAILABLE, ""));
			else {
				LogUtil.error(HttpIoHandler.class, "HTTP status code is ["+httpResponse.getStatusCode()+"] for device ["+device.getHostname()+"] for command ["+command+"]");
				commandProcessor.processException(device, command, new CommunicationException(CommunicationException.CommunicationExceptionEnum.UNKNOWN_ERROR,httpResponse.getStatusCode() + "-" + httpResponse.getStatusMessage()));
			}
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#messageSent(org.apache.mina.core.session.IoSession , java.lang.Object)
	 */
	public void messageSent(IoSession session, Object message) throws Exception {
		
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#sessionClosed(org.apache.mina.core.session.IoSession)
	 */
	public void sessionClosed(IoSession session) throws Exception {
		Model.Device device = (Model.Device) session.getAttribute("DEVICE");
		String command = (String) session.getAttribute("DEVICE_COMMAND_STRING");
		LogUtil.error(HttpIoHandler.class, "closing session for device ["+device.getHostname()+"] for command ["+command+"]");
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#sessionCreated(org.apache.mina.core.session.IoSession)
	 */
	public void sessionCreated(IoSession session) throws Exception {
		Map<String, Object> otherParameters=(Map<String, Object>)session.getAttribute("COMMUNICATION_OTHER_PARAMETERS_IN_SESSION");
		Model.Device parentDevice=null;
		if(otherParameters!=null)
			parentDevice=(Model.Device) otherParameters.get("PARENT_DEVICE_OBJ");
		Model.Device device = (Model.Device) session.getAttribute("DEVICE");
		boolean httpMode=true;
		if(httpMode) {
			
			CommunicationTrustManager trustManager = (CommunicationTrustManager) session.getAttribute("COMMUNICATION_TRUSTMANAGER");

			IoFilterChain filterChain = session.getFilterChain();

			// With null arguments SSLContext.init falls back to the platform's default key
			// managers, trust managers and random source; a session trust manager replaces only
			// the trust side.
			SSLContext sslContext = SSLContext.getInstance("TLS");

			if (trustManager != null)
				sslContext.init(null, new TrustManager[]{trustManager}, null);
			else {
				sslContext.init(null, null, null);
			}
			SslFilter sslFilter = new SslFilter(sslContext);
			sslFilter.setUseClientMode(true);
					
			// addFirst places TLS next to the socket, ahead of every other filter including the
			// HTTP codec, so the request written below goes out encrypted and reply bytes are
			// decrypted before decoding.
			filterChain.addFirst("sslFilter", sslFilter);
		}

		HttpRequestMessage httpRequestMessage = (HttpRequestMessage) session.getAttribute("DEVICE_COMMAND");

		if(httpRequestMessage!=null) {
			// Without a DEVICE_COMMAND attribute nothing is sent, but the read timeout below is
			// still scheduled.
			session.write(httpRequestMessage);
		}
		CommunicationTaskScheduler commTaskScheduler = CommunicationTaskScheduler.getTaskScheduler();
		HttpReadTimeoutTask task = new HttpReadTimeoutTask(session);
		// The task is stored on the session so messageReceived and exceptionCaught can cancel it
		// through its session ID.
		session.setAttribute("HTTP_READ_TIMEOUTTASK", task);
		// For example a device read timeout of 30 gives (30 + 10) * 1000 = 40000 ms before the
		// task runs.
		int delay = CommunicationProperties.getDeviceReadTimeout();
		// read timeout in seconds plus a 10 second margin, converted to milliseconds
		commTaskScheduler.executeTaskOnce(task, (delay + 10) * 1000);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#sessionIdle(org.apache.mina.core.session.IoSession , org.apache.mina.core.session.IdleStatus)
	 */
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see org.apache.mina.core.service.IoHandler#sessionOpened(org.apache.mina.core.session.IoSession)
	 */
	public void sessionOpened(IoSession session) throws Exception {
	}

	/**
	 * The device closed its side: closing the session hands a reply without an end marker to
	 * finishDecode.
	 */
	public void inputClosed(IoSession session) throws Exception {
		session.closeNow();
	}
}
