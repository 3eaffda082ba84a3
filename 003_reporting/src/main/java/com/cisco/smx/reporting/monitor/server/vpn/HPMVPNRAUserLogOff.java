/*
 * Logs off remote-access VPN sessions on devices by sending one log-off CLI command per session
 * index. RAUserLogOffCommandProcessorInterface holds one device's queue of indexes. Its start
 * method sends the first few commands, and each processResponse or processException call records
 * Success or Failure for one index and then sends the next queued one. When a device's last
 * outcome arrives, its result map goes to the shared DeviceListener. That listener counts finished
 * devices and acts as a Future whose get waits until every device has reported.
 */
package com.cisco.smx.reporting.monitor.server.vpn;

import com.cisco.smx.reporting.monitor.communication.CommandProcessorInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationCacheInterface;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineService;
import com.cisco.smx.reporting.monitor.communication.CommunicationEngineServiceImpl;
import com.cisco.smx.reporting.monitor.communication.CommunicationException;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;
import com.cisco.smx.reporting.monitor.server.datacollection.HPMTrustManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Model;

public class HPMVPNRAUserLogOff {
	
	/**
	 * Commands take the form 'vpn-sessiondb logoff index 42 noconfirm'; getRaUserIDFromCommand
	 * parses this same form back, so the two have to change together.
	 */
	private static final String VPN_RA_USER_LOGOFF_CMD = "vpn-sessiondb logoff index";
	private static final String NO_CONFIRM = "noconfirm";
	
	private static final Class<HPMVPNRAUserLogOff> clazz = HPMVPNRAUserLogOff.class;
	
	private List<String> results = new ArrayList<String>();
	
	public Map<Long, Map<String, Object>> logOffRAUsers(
			HashMap<Model.Device, ArrayList<String>> raUsers) throws InterruptedException, ExecutionException {
		return null;
	}
	
public class RAUserLogOffCommandProcessorInterface implements
		CommandProcessorInterface {
			
			private Model.Device device = null;
			private Queue<String> raUsers = null;
			private AtomicInteger counter = null;
			private CommunicationEngineService commEngine = CommunicationEngineServiceImpl.getCommunicationEngineService();
			private ConcurrentHashMap<String, Object> results = null;
			private DeviceListener listener;
			
			public RAUserLogOffCommandProcessorInterface(Model.Device device, List<String> raUsers, 
					DeviceListener listener) {
				this.device = device;
				// A non-empty list is copied into a concurrent queue and the counter starts at the
				// number of indexes, so it reaches zero exactly on the last outcome.
				if (raUsers != null && raUsers.size() > 0) {
					this.raUsers = new ConcurrentLinkedQueue<String>();
					this.raUsers.addAll(raUsers);
					this.counter = new AtomicInteger(this.raUsers.size());
					this.results = new ConcurrentHashMap<String, Object>();  
				}
				this.listener = listener;
				// With no indexes the device is reported complete at once with a null result map,
				// so the listener's device count still goes down.
				if (this.raUsers == null || this.raUsers.isEmpty()) {
					 listener.handleDeviceCompletion(device, this.results);
				}
			}
			
			public void start() {
				
				// Sends at most this many commands up front; the rest stay queued and each
				// finished command starts one more, so no more than this many are in flight at
				// once. For example, 5 indexes and a limit of 2 send two now, and the other three
				// go one by one as outcomes arrive.
				int numberOfParallelConnections = HPMCommunicationProperties.getHPMParallelConnsToDevice();
				
				String raUserID;
				for (int i=0; i < numberOfParallelConnections; i++) {
					raUserID = raUsers.poll();
					if (raUserID == null) {
						break;
					}
					logOff(raUserID);
				}

			}

			// Sends the log-off command for one session ID; a null ID, from an empty queue, sends
			// nothing. A command that cannot be sent counts as a failure for that session.
			private void logOff(String raUserID) {
				if (raUserID == null) {
					return;
				}
				String command = VPN_RA_USER_LOGOFF_CMD + " " + raUserID + " " + NO_CONFIRM;
				try {
					commEngine.executeASACommand(device, command, this, new HPMTrustManager(device.getUid()), null);
				} catch (CommunicationException e) {
					processException(device, command, e);
				}
			}

			@Override
			public CommunicationCacheInterface getCacheReference() {
				return null;
			}
			
			// Extracts the session index from a logoff command
			private String getRaUserIDFromCommand(String  raUserCommand) {
			       // For 'vpn-sessiondb logoff index 42 noconfirm' group 1 is '42'; a command that
			       // does not match yields an empty string, so its outcome would be stored under
			       // an empty key.
			       Pattern p = Pattern.compile("vpn-sessiondb\\slogoff\\sindex\\s+(\\S+)\\s+"+ NO_CONFIRM);
			       Matcher matcher = p.matcher(raUserCommand);
			       boolean isPresent = matcher.find();
			       if (isPresent) {
			    	  int count = matcher.groupCount();
			    	  if (count == 1) {
			    		  return matcher.group(1);
			    	  }
			       }
			       return "";
			}

			@Override
			public void processException(Model.Device device, String command, Throwable ex) {
				// The counter is decremented before the result is stored, but the listener is
				// notified only after the put, so the map it receives already holds this last
				// outcome.
				int remaining = counter.decrementAndGet();
				String raUserID = getRaUserIDFromCommand(command);
				raUserID = raUserID.trim();
				this.results.put(raUserID,"Failure");
				if (remaining == 0) {
					listener.handleDeviceCompletion(this.device, this.results);
				}
				raUserID = raUsers.poll();
				logOff(raUserID);
			}

			@Override
			public void processResponse(Model.Device device, String command, String response) {
				int remaining = counter.decrementAndGet();
				String raUserID = getRaUserIDFromCommand(command);
				raUserID = raUserID.trim();
				// Only a response containing 'has been logged off' counts as Success; any other
				// text, including an error message, is recorded as Failure.
				if (response.indexOf("has been logged off") != -1) {
					this.results.put(raUserID,"Success");
				} else {
					this.results.put(raUserID,"Failure");
				}
				if (remaining == 0) {
					listener.handleDeviceCompletion(this.device, this.results);
				}
				// Takes the next queued session ID as this one finishes and sends its command.
				raUserID = raUsers.poll();
				logOff(raUserID);
			}

			@Override
			public boolean shouldResponseBeCached() {
				return false;
			}

}


	    /**
	     * The counter starts at the number of devices and each handleDeviceCompletion lowers it by
	     * one, so get and isDone see completion only once every device has reported; cancel does
	     * nothing and isCancelled is always false.
	     */
	    class DeviceListener implements Future{ 
	          AtomicInteger counter = null; 
	          ConcurrentHashMap<Long, Map<String, Object>> 
	  results = new ConcurrentHashMap<Long, Map<String, Object>>();
	          
	          DeviceListener(int deviceCount){
	                counter = new AtomicInteger(deviceCount);
	          }

	          public void handleDeviceCompletion(Model.Device device, 
	                      Map<String, Object> results){
	                // A device with no sessions to log off reports a null map, which is not stored.
	                if (results != null) {
	                      this.results.put(device.getUid(), results);
	                }
	                // The count drops even for a null map, so a device with no sessions still
	                // counts as finished.
	                counter.decrementAndGet();
	          }
	          
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}
	@Override
	public Object get() throws InterruptedException, ExecutionException {
		// Checks once a second with no upper bound, returning the per-device result map only when
		// every device has reported.
		while(counter.get() != 0) {
			Thread.sleep(1000);
		}
		return results;
	}
	@Override
	public Object get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		// Polls until every device has reported completion, throwing TimeoutException if the
		// given timeout passes first.
		long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
		while(counter.get() != 0) {
			long remaining = deadline - System.currentTimeMillis();
			if(remaining <= 0) {
				throw new TimeoutException();
			}
			// Sleeps no longer than the time left, so with a 2500 ms timeout it waits 1000, 1000
			// and 500 ms and then throws if devices are still pending.
			Thread.sleep(Math.min(remaining, 1000));
		}
		return results;
	}
	@Override
	public boolean isCancelled() {
		return false;
	}
	@Override
	public boolean isDone() {
		return counter.get() == 0;
	}
	
		}

}
