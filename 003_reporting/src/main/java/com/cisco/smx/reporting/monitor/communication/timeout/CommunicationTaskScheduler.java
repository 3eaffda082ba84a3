/*
 * Runs one-shot delayed tasks on a shared scheduled pool sized by CommunicationProperties.
 * Read-timeout tasks are also kept in a register keyed by session id, so they can be cancelled
 * when a response arrives. A wrapped read-timeout task removes its own entry when it ends, and
 * cancelTask removes and cancels a pending one.
 */
package com.cisco.smx.reporting.monitor.communication.timeout;

import com.cisco.smx.reporting.monitor.communication.CommunicationProperties;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
		if (task instanceof HttpReadTimeoutTask) {
			final Long sessionID = ((HttpReadTimeoutTask)task).getSessionID();
			final Future[] registered = new Future[1];
			final boolean[] finished = new boolean[1];
			// If the task finishes before the put below, the wrapper sees no future and leaves
			// removal to the scheduling thread; the shared lock and the finished flag ensure that
			// one side removes the entry.
			ScheduledFuture future = threadPoolExecutor.schedule(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						synchronized (registered) {
							finished[0] = true;
							if (registered[0] != null) {
								// The two-argument remove drops the entry only if it still maps to
								// this future, so a newer timeout registered for the same session
								// survives.
								scheduledTaskRegister.remove(sessionID, registered[0]);
							}
						}
					}
				}
			}, frequency, TimeUnit.MILLISECONDS);
			scheduledTaskRegister.put(sessionID, future);
			synchronized (registered) {
				registered[0] = future;
				if (finished[0]) {
					scheduledTaskRegister.remove(sessionID, future);
				}
			}
		} else {
			// Other tasks are not registered and cannot be cancelled through cancelTask.
			threadPoolExecutor.schedule(task, frequency, TimeUnit.MILLISECONDS);
		}
	}
	
	public void cancelTask(long sessionID) {
		// The entry is removed from the register when cancelling.
		ScheduledFuture future = (ScheduledFuture)scheduledTaskRegister.remove(sessionID);
		if (future != null) {
			// false lets a timeout that is already running finish; purge then removes the
			// cancelled task from the queue.
			future.cancel(false);
			threadPoolExecutor.purge();
		}
	}
	
	public void shutDown() {
		// Interrupts running tasks and discards queued ones; the singleton cannot schedule again
		// afterwards.
		threadPoolExecutor.shutdownNow();
	}
	
	public static void main(String[] args) {
		
	}
}
