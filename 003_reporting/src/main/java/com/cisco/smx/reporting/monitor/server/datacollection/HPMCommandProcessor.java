/*
 * Turns each command outcome for a device into an HPMDataCollectionObj and runs it as an
 * HPMWorkerTask on a fixed-size thread pool. processResponse and processException resolve the
 * command ID against the fixed version "7.2(0)", ask the callback for the device's poll timestamp
 * and command list, queue the event, and then report a command state back to the callback. For a
 * successful response, the text is written to the data collection cache under the poll key plus
 * command ID, and the queued object carries only status flags. sendEndOfProcessEvent queues a
 * separate marker that closes a device's poll cycle.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.CommunicationCacheInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.communication.CommunicationException.CommunicationExceptionEnum;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMWorkerTask;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;
import com.cisco.smx.reporting.monitor.server.common.xml.HpmInventoryManager;
import com.cisco.smx.reporting.monitor.shared.data.PollStatus;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.Model;

public class HPMCommandProcessor implements HPMCommandProcessorInterface {
	private DeviceMonitorCallbackInterface deviceMonitorCallback;
	private ThreadPoolExecutor threadPoolExecutor = null;
	 private CommunicationCacheInterface cache = null;
	private HpmInventoryManager inventoryManager = null;
	private Class<HPMCommandProcessor> clazz = HPMCommandProcessor.class;
	
	public HPMCommandProcessor(DeviceMonitorCallbackInterface deviceMonitorCallback){
		this.deviceMonitorCallback = deviceMonitorCallback;
		
		int processorThreadCount = HPMCommunicationProperties.getHpmProcessorThreads();
		
		// Core and maximum sizes are equal, so the pool stays at the configured thread count. The
		// unbounded LinkedBlockingQueue makes tasks wait in line instead of being rejected when
		// every thread is busy.
		threadPoolExecutor = new ThreadPoolExecutor(processorThreadCount,processorThreadCount,Long.MAX_VALUE,TimeUnit.NANOSECONDS,new LinkedBlockingQueue<Runnable>());
		// This is the same adapter singleton that getCacheReference hands to the communication
		// layer.
		cache = HPMDataCollectionCacheAdapter.getInstance();
		inventoryManager = HpmInventoryManager.getInstance();
	}

	@Override
	public void processResponse(Model.Device device, String command, String response){
		// The ID is looked up with the same fixed version that HPMDataCollectionServer uses to
		// build command lists. A null result would throw on unboxing when it is passed as an int
		// below.
		Integer commandId = inventoryManager.getCommandID(command, "7.2(0)");
		
		long pollTimeStamp = deviceMonitorCallback.getCurrentPollTimeStampFor(device);
		List<Integer> commandList = deviceMonitorCallback.getCommandListFor(device);
		sendDataCollectionEvent(device, commandId , pollTimeStamp, response, commandList);
		// COMMAND_COMPLETE is reported once the task has been submitted, which may be before the
		// worker has run.
		deviceMonitorCallback.handleDeviceCommandState(device, commandId, DeviceMonitorCallbackInterface.DEVICE_COMMAND_STATES.COMMAND_COMPLETE);
	}
	
	@Override
	public void processException(Model.Device device, String command, Throwable ex){
		
		Integer commandId = inventoryManager.getCommandID(command, "7.2(0)");
		long pollTimestamp = deviceMonitorCallback.getCurrentPollTimeStampFor(device);
		List<Integer> commandList = deviceMonitorCallback.getCommandListFor(device);
		sendDataCollectionEvent(device, commandId , pollTimestamp, ex, commandList);
		// Only a CommunicationException with the AUTHENTICATION_ERROR code reports
		// AUTHENTICATION_ERROR. Every other throwable, including other communication errors, is
		// reported as COMMAND_COMPLETE.
		if (ex instanceof CommunicationException) {
			if((((CommunicationException) ex).getErrorCode() == CommunicationExceptionEnum.AUTHENTICATION_ERROR))
				deviceMonitorCallback.handleDeviceCommandState(device, commandId, DeviceMonitorCallbackInterface.DEVICE_COMMAND_STATES.AUTHENTICATION_ERROR);
			else
				deviceMonitorCallback.handleDeviceCommandState(device, commandId, DeviceMonitorCallbackInterface.DEVICE_COMMAND_STATES.COMMAND_COMPLETE);
		}else
			deviceMonitorCallback.handleDeviceCommandState(device, commandId,DeviceMonitorCallbackInterface.DEVICE_COMMAND_STATES.COMMAND_COMPLETE);
	}
	
	
	@Override
	public void sendEndOfProcessEvent(Model.Device device, long timestamp, List<Integer> commandList) {
		// The end-of-poll marker carries no command ID, is flagged as not a valid response, and
		// sets endOfPollCycle so the worker can tell it apart from per-command events.
		HPMDataCollectionObj dataCollectionObject = new HPMDataCollectionObj();
		dataCollectionObject.setDevice(device);
		dataCollectionObject.setPolledTime(timestamp);
		dataCollectionObject.setCommandList(commandList);
		dataCollectionObject.setValidResponse(false);
		dataCollectionObject.setEndOfPollCycle(true);
		LogUtil.info(clazz, "Queuing EOP for [" + device.getHostname() +"] for poll cycle " +dataCollectionObject.getPolledTime());
		
		HPMWorkerTask hpmWorkerTask = new HPMWorkerTask(dataCollectionObject);
		// With more than one pool thread, this marker can run while data tasks queued earlier for
		// the same cycle are still executing.
		threadPoolExecutor.execute(hpmWorkerTask);
		
		
	}
	@Override
	public void sendDataCollectionEvent(Model.Device device, int commandId, long timestamp, Object response, List<Integer> commandList) {
		// Any other type, including null, fails both instanceof checks and is dropped without
		// queuing a task.
		if(!(response instanceof String) && !(response instanceof Throwable))
			return;
		
		HPMDataCollectionObj dataCollectionObject = new HPMDataCollectionObj();
		dataCollectionObject.setDevice(device);
		dataCollectionObject.setCommandID(commandId);
		dataCollectionObject.setPolledTime(timestamp);
		dataCollectionObject.setCommandList(commandList);
		
		if(response instanceof String){
			dataCollectionObject.setStatus(PollStatus.OK);
			dataCollectionObject.setValidResponse(true);
			   // The response text goes to the cache rather than into the queued object, under the
			   // key poll key + "_" + command ID.
			   cache.store(dataCollectionObject.getPollKey()+"_"+dataCollectionObject.getCommandID(), response);
			   LogUtil.info(clazz, "Queuing success response for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime());
				LogUtil.debug(clazz.getName(),"Response for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime()+" Response:",response, null);
				System.out.println("Response for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime()+" Response:"+response);
		}else{
			CommunicationException exception = null;
			// A throwable that is not a CommunicationException is wrapped with UNKNOWN_ERROR, and
			// its failure reason comes from the wrapper's message.
			if(!(response instanceof CommunicationException)){
				Throwable e = (Throwable)response;
				exception = new CommunicationException(CommunicationExceptionEnum.UNKNOWN_ERROR, e);
				LogUtil.debug(clazz.getName(),"Exception for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime()+" Exception:",exception);
				dataCollectionObject.setFailedCommandReason(exception.getMessage());
				dataCollectionObject.setStatus(PollStatus.UNKNOWN_ERROR);
				
			} else {
				exception = (CommunicationException)response;
				LogUtil.debug(clazz.getName(),"Exception for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime()+" Exception:",exception);
				dataCollectionObject.setFailedCommandReason(exception.getMessage());
				
				
				
				// Maps the communication error code to a PollStatus. A code without a case here
				// leaves the status unset.
				switch(((CommunicationException) response).getErrorCode()){
	            case AUTHENTICATION_ERROR:
	            		dataCollectionObject.setStatus(PollStatus.AUTHENTICATION_ERROR);
	                    break;
	            case CONNECT_TIMEOUT:
	            		dataCollectionObject.setStatus(PollStatus.CONNECTION_ERROR);
	            		break;
	            case READ_TIMEOUT:
	            		dataCollectionObject.setStatus(PollStatus.READ_TIMEOUT);
	                    break;
	            case SERVICE_UNAVAILABLE:
	            		dataCollectionObject.setStatus(PollStatus.SERVICE_UNAVAILABLE);
	                    break;
	            case OTHER_IO_ERRORS:
	            		dataCollectionObject.setStatus(PollStatus.OTHER_IO_ERRORS);
	                    dataCollectionObject.setStatus(PollStatus.UNKNOWN_ERROR);
	                    break;
	            case UNKNOWN_ERROR:
	            		dataCollectionObject.setStatus(PollStatus.UNKNOWN_ERROR);
	                    break;
				}
				
			}
			// Every failure path, wrapped or not, is marked as an invalid response before the task
			// is queued.
			dataCollectionObject.setValidResponse(false);
			
			LogUtil.info(clazz, "Queuing failure response for [" + device.getHostname() +"] for command [" + commandId +"] for poll cycle " +dataCollectionObject.getPolledTime());
			
		}
		HPMWorkerTask hpmWorkerTask = new HPMWorkerTask(dataCollectionObject);
		threadPoolExecutor.execute(hpmWorkerTask);
		
	}
	@Override
	public boolean shouldResponseBeCached() {
		return true;
	}
	@Override
	public CommunicationCacheInterface getCacheReference() {
		return cache;
	}

	

}
