/*
 * Copies one request's device, command, processor, cache and trust settings into a new MINA
 * session as attributes, which the HTTP handler and response decoder later read back by the same
 * string keys. MINA calls initializeSession for the connect that creates the session, so these
 * values are in place before the handler's sessionCreated runs.
 */
package com.cisco.smx.reporting.monitor.communication;

import java.util.Map;

import model.Model;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionInitializer;

public class SessionInitializer implements IoSessionInitializer<ConnectFuture>{
	private Model.Device device;
	private CommandProcessorInterface commandProcessor;
	private Object command;
	private boolean isCached;
	private CommunicationCacheInterface cache;
	private CommunicationTrustManager trustManager;
	private String commandString;
	private Map<String,Object> otherParameters;
	/**
	 * The parameter map is kept by reference, not copied, so later changes to it, such as the 401
	 * retry flags the handler sets, are seen by every holder of the same map.
	 */
	public SessionInitializer(Model.Device device, String commandString, CommandProcessorInterface processor, Object command, boolean isCached, CommunicationCacheInterface cache, CommunicationTrustManager trustManager, Map<String,Object> otherParameters){
		this.device = device;
		this.otherParameters=otherParameters;
		this.commandProcessor = processor;
		this.command = command;
		this.isCached = isCached;
		this.cache = cache;
		this.trustManager = trustManager;
		this.commandString = commandString;
	}
	public static void main(String[] args) {
	}

	public void initializeSession(IoSession session, ConnectFuture future) {
		session.setAttribute("DEVICE", device);
		session.setAttribute("DEVICE_COMMAND_PROCESSOR", commandProcessor);
		session.setAttribute("CACHE_RESPONSE", this.isCached);
		session.setAttribute("DEVICE_COMMAND_STRING", commandString);
		// The four optional values are stored only when non-null, so readers see a missing key as
		// absent; device, processor, cache flag and command string are set on every session.
		if(cache != null) {
			session.setAttribute("CACHE_REFERENCE", cache);
		}
		if(command != null)
			session.setAttribute("DEVICE_COMMAND", command);
		if(trustManager != null)
			session.setAttribute("COMMUNICATION_TRUSTMANAGER",trustManager);
		if(otherParameters!=null){
			session.setAttribute("COMMUNICATION_OTHER_PARAMETERS_IN_SESSION", otherParameters);
		}
	}
}
