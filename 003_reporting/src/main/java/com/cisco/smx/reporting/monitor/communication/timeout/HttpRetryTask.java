/*
 * Re-issues a device request through the shared communication engine and picks the call from the
 * flags RequestUtility wrote into the parameter map. HTTP_GET_REQUEST leads to executeASACommand
 * and HTTP_ASDM_REQUEST to executeASDMHandler. The same map is passed back in, so the engine sees
 * the enable-password state recorded by the earlier attempt. A CommunicationException from either
 * call is logged and handed to the command processor.
 */
package com.cisco.smx.reporting.monitor.communication.timeout;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineService;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineServiceImpl;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationTrustManager;

import java.util.Map;
import java.util.TimerTask;

import model.Model.Device;

public class HttpRetryTask extends TimerTask{
	
	/**
	 * Obtained once at class initialization and shared by all retry tasks.
	 */
	private static CommunicationEngineService 
		communicationEngineService = CommunicationEngineServiceImpl.getCommunicationEngineService();
	private Device device;
	
	private String command;
	
    private CommandProcessorInterface commandProcessor;
    
    private CommunicationTrustManager trustManager;
    
    private Map<String, Object> otherParameters;
	
    public HttpRetryTask(Device device,
    		                        String command,
    		                        CommandProcessorInterface commandProcessor,
    		                        CommunicationTrustManager trustManager,
    		                        Map<String, Object> parameters) {
		this.device           = device;
		this.command          = command;
		this.commandProcessor = commandProcessor;
		this.trustManager     = trustManager;
		this.otherParameters  = parameters;
	}
	
	@Override
	public void run() {
		// The two checks are independent: a map with both keys runs both calls, and one with
		// neither does nothing.
		if (otherParameters.containsKey("HTTP_GET_REQUEST")) {
			try {
			communicationEngineService.executeASACommand(device, 
					                                command, 
					                                commandProcessor, 
					                                trustManager, 
					                                otherParameters);
			} catch (CommunicationException ex) {
				LogUtil.error(HttpRetryTask.class, ex.getMessage());
				LogUtil.debug(HttpRetryTask.class.getName(), ex);
				// Failures are routed to the processor here without a null check, so a retry that
				// can fail needs a processor.
				commandProcessor.processException(device, command, ex);
			}
		}
		if (otherParameters.containsKey("HTTP_ASDM_REQUEST")) {
			try {
			// executeASDMHandler takes the processor before the command, the reverse of the order
			// used by executeASACommand.
			communicationEngineService.executeASDMHandler(device,
					                                 commandProcessor, 
					                                 command, 
										             trustManager, 
										             otherParameters);
			} catch (CommunicationException ex) {
				LogUtil.error(HttpRetryTask.class, ex.getMessage());
				LogUtil.debug(HttpRetryTask.class.getName(), ex);
				commandProcessor.processException(device, command, ex);
			}
		}
	}
	
	public static void main(String[] args) {
		
	}
}
