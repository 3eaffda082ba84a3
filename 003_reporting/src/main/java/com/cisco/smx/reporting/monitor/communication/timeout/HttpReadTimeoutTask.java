/*
 * Read timeout for a MINA session: the device, command and processor come from session attributes,
 * and each of the three outcomes is reported to the processor as READ_TIMEOUT.
 * CommunicationTaskScheduler keys this task by getSessionID, so it can be cancelled once the reply
 * arrives.
 */
package com.cisco.smx.reporting.monitor.communication.timeout;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationException.CommunicationExceptionEnum;

import java.util.TimerTask;

import model.Model.Device;

import org.apache.mina.core.session.IoSession;

public class HttpReadTimeoutTask extends TimerTask{
	
	private IoSession ioSession;
	
	public HttpReadTimeoutTask(IoSession session) {
		this.ioSession = session;
	}
	
	public long getSessionID() {
		return ioSession.getId();
	}
	
	@Override
	public void run() {
		// The DEVICE attribute must be present, since its hostname is logged unconditionally
		// below.
		Device device = (Device)ioSession.getAttribute("DEVICE");
		String command = (String)ioSession.getAttribute("DEVICE_COMMAND_STRING");
		CommandProcessorInterface commandProcessor 
			    = (CommandProcessorInterface)ioSession.getAttribute("DEVICE_COMMAND_PROCESSOR");
		
		LogUtil.error(HttpReadTimeoutTask.class, " Timeout initiated for device [" + device.getHostname() + " ]" );
		// Idle and slow but still connected sessions are both closed immediately; a session
		// already disconnected is only reported.
		if (ioSession.isReaderIdle()) {
			LogUtil.error(HttpReadTimeoutTask.class, " Device ["+device.getHostname() + " ] has been idle. Hence timing out");
			ioSession.close(true);
			if (commandProcessor != null) {

				commandProcessor.processException(device, 
												  command,
												  new CommunicationException(CommunicationExceptionEnum.READ_TIMEOUT, ""));
			}
		} else if (ioSession.isConnected()){
			// Reached when the session is still connected but its reader is not idle, so the full
			// reply did not come before the timeout.
			LogUtil.error(HttpReadTimeoutTask.class, " Device ["+device.getHostname() + " ] is sending very slow response. Hence timing out");
			ioSession.close(true);
			if (commandProcessor != null) {

				commandProcessor.processException(device, 
												  command,
												  new CommunicationException(CommunicationExceptionEnum.READ_TIMEOUT, ""));
			}
		} else {
			
			LogUtil.error(HttpReadTimeoutTask.class, " Device ["+device.getHostname() + " ] has disconnected without notice.");
			// we should send an exception 
			if (commandProcessor != null) {

				commandProcessor.processException(device, 
												  command,
												  new CommunicationException(CommunicationExceptionEnum.READ_TIMEOUT, ""));
			}
		}
	}
}
