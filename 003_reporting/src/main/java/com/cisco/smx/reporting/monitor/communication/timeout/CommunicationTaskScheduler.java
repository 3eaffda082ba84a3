package com.cisco.smx.reporting.monitor.communication.timeout;

import com.cisco.smx.reporting.monitor.communication.CommunicationProperties;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide scheduler for timeout tasks; the pool size is read once, when the single instance
 * is created.
 */
public class CommunicationTaskScheduler {
	
	private ScheduledThreadPoolExecutor threadPoolExecutor = null;
	
	private ConcurrentHashMap<Long, Future> scheduledTaskRegister = 
								new ConcurrentHashMap<Long, Future>();
	
	private static CommunicationTaskScheduler _taskScheduler 
							  = new CommunicationTaskScheduler();
	
	private CommunicationTaskScheduler() {
		int timeoutThreadPoolCount 
			    = CommunicationProperties.getTimeoutPoolThreadCount();
		
		threadPoolExecutor = new ScheduledThreadPoolExecutor(timeoutThreadPoolCount);
	}
	
	public static CommunicationTaskScheduler getTaskScheduler() {
		return _taskScheduler;
	}
		
	/**
	 * Can be used for one time scheduling
	 * @param task
	 * @param frequency
	 */
	public void executeTaskOnce(Runnable task, long frequency) {
		// The delay is in milliseconds. Only read-timeout tasks are registered, keyed by session
		// ID, so only those can be cancelled later; a second task for the same ID replaces the
		// first entry.
		ScheduledFuture future = threadPoolExecutor.schedule(task, frequency, TimeUnit.MILLISECONDS);
		if (task instanceof HttpReadTimeoutTask) {
			scheduledTaskRegister.put(((HttpReadTimeoutTask)task).getSessionID(), future);
		}
	}
	
	public void cancelTask(long sessionID) {
		// The entry is not removed from the register after cancelling.
		ScheduledFuture future = (ScheduledFuture)scheduledTaskRegister.get(sessionID);
		if (future != null) {
			// false lets a run already in progress finish; purge then drops cancelled tasks from
			// the queue.
			future.cancel(false);
			threadPoolExecutor.purge();
		}
	}
	
	public void shutDown() {
		threadPoolExecutor.shutdownNow();
	}
	
	public static void main(String[] args) {
		
	}
}
