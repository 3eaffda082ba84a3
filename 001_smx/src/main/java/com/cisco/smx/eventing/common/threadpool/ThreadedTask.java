/*
 * Base for a worker pool: one Runnable instance is run by several threads in a named ThreadGroup
 * and fed through a bounded blocking queue. Producers call pushMessage, and subclass run methods
 * can call popMessage, which blocks until a message arrives. stop pushes one quit message and then
 * joins every thread it enumerated, so it returns only after each of them has ended; how a thread
 * reacts to the quit message rests with run.
 */
package com.cisco.smx.eventing.common.threadpool;

import com.cisco.smx.common.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class ThreadedTask implements Runnable {
	
	protected		ThreadGroup						threads     = null;
	protected 		ArrayBlockingQueue<ThreadedTaskMessage> msgQueue;
	private         int                             maxCapacity;
	private         String                          taskName;
	
	
	public ThreadedTask(String name, int messageCapacity)
	{
		msgQueue = new ArrayBlockingQueue<ThreadedTaskMessage>(messageCapacity);
		
		maxCapacity = messageCapacity;
		taskName = name;

		// The capacity is logged once per task.
		LogUtil.info(ThreadedTask.class, "The max messageCapacity for the Task ", name, " = ", new Integer(messageCapacity), null);
		threads = new ThreadGroup(name);

	}
	
	public void start(int numThreads)
	{
		for (int i = 0; i < numThreads; i++) {
    		// All threads share this one Runnable, so any instance state touched in run is shared
    		// across them; names follow the pattern group name, dash, index, e.g. "Parser-0".
    		Thread t = new Thread(threads, this, threads.getName() + '-' + i);
    		t.start();
    	}    	
	}
	
	public void stop() throws InterruptedException 
	{
		// activeCount is an estimate, and enumerate fills at most count slots.
		int count = threads.activeCount();
		if (count == 0) return;
		
		Thread[] threadArray = new Thread[count];
		threads.enumerate(threadArray);
		
		// Queue a quit message for the threads
    	ThreadedTaskMessage msgQuit = new ThreadedTaskQuitMessage();
    	
    	pushMessage(msgQuit);
    
    	// Wait for the threads to terminate
		for (int i = 0; i < count; i++) {
    		threadArray[i].join();
    	}
	}
	
    public void pushMessage(ThreadedTaskMessage msg) {
		boolean inserted = false;
	    Class<ThreadedTask> clazz = ThreadedTask.class;
	    // This size check only drives the warning; put below is what blocks until space frees up.
	    if (msgQueue.size() >= maxCapacity) {
	    	LogUtil.warn(clazz,"Inserting msg into Queue--> Queue is full for [ " +  taskName + "]. Initiating a blocking call to queue.");
	    }
    	
		// An interrupt does not drop the message: the exception clears the interrupted status and
		// the loop retries put until it succeeds.
		while(!inserted)
		{
			try {
				msgQueue.put(msg);
				inserted = true;
			} catch (InterruptedException e) {
				inserted = false;
				LogUtil.error(clazz,e);
			}
    	}
    }
    
    public int threadCount() {
    	return threads.activeCount();
    }
    
    protected ThreadedTaskMessage popMessage() {
		ThreadedTaskMessage result = null;
		
		// Same retry rule as pushMessage, so this returns only with a non-null message.
		while(result == null)
		{
			try {
				result = msgQueue.take();
			} catch (InterruptedException e) {
				result = null;
				LogUtil.error(ThreadedTask.class,e);
			}
    	}
    	
    	return result;
	}


}
