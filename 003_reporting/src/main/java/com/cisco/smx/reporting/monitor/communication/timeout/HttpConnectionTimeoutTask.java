/*
 * Timer task that abandons a MINA connection attempt still pending when it fires and reports
 * CONNECT_TIMEOUT for the device and command to the command processor, if one was given.
 */
package com.cisco.smx.reporting.monitor.communication.timeout;

import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationException.CommunicationExceptionEnum;

import java.util.TimerTask;

import model.Model.Device;

import org.apache.mina.core.future.ConnectFuture;

public class HttpConnectionTimeoutTask extends TimerTask{
	
	private ConnectFuture future;
	
	private Device device;
	
	private String command;
	
    private CommandProcessorInterface commandProcessor;
	
    public HttpConnectionTimeoutTask(Device device,
    		                        String command,
    		                        CommandProcessorInterface commandProcessor,
                                    ConnectFuture future) {
		this.device           = device;
		this.command          = command;
		this.commandProcessor = commandProcessor;
		this.future           = future;
		
	}
	
	@Override
	public void run() {
		// A connected or already cancelled future means the attempt has ended, so nothing is
		// cancelled or reported.
		if (!future.isConnected() && !future.isCanceled()) {
			future.cancel();
			if (commandProcessor != null) {

				commandProcessor.processException(device, 
												  command,
												  new CommunicationException(CommunicationExceptionEnum.CONNECT_TIMEOUT, ""));
			}
		}
	}
}
