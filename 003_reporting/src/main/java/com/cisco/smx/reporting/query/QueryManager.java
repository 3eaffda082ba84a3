package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.engine.store.Store;

import java.util.Date;
import java.util.concurrent.Future;

public abstract class QueryManager extends ClientRequestManager {

	protected QueryCache queryCache = null;	

	public static final int DEFAULT_MAX_TASKS = 8;
	public static final int DEFAULT_MAX_BUFFER_SIZE = 5000;

	public QueryManager(String name) {
		super(name, DEFAULT_MAX_TASKS, DEFAULT_MAX_BUFFER_SIZE);
	}
	
	protected abstract QueryCache createQueryCache();
	
	protected abstract Store [] getStores();
	
	protected void execute(ClientTask task) {
		QueryTask q = (QueryTask) task;

		// Only starts a new runner when none is alive for this task, so a repeated request for a
		// running task does not run a second search.
		if(!q.isRunning()){
			QueryRunner qr = createQueryRunner(task);
			qr.start();
		}
	}
	

	
	/**
	 * Runs the query on the shared executor instead of a dedicated thread; the caller can wait on
	 * or cancel the returned Future. The pool thread stands as the task's runner while it searches.
	 */
	public Future<?> executeQuery(ClientTask task) {
		QueryTask q = (QueryTask) task;
		QueryRunner qr = createQueryRunner(task);
		Future<?> future = executorService.submit(() -> {
			q.setRunner(Thread.currentThread());
			try {
				qr.run();
			} finally {
				q.setRunner(qr);
			}
		});	
		
		return future;
	}

	protected abstract QueryRunner createQueryRunner(ClientTask task);

	public QueryCache getQueryCache() {
		return queryCache;
	}
	
	protected void finishTask(ClientTask task){
		QueryTask q = (QueryTask) task;
		q.close();
		
	}

	/**
	 * Returns the earliest getOldestDate() across all stores, starting from the current time, so
	 * with no stores, or all stores newer than now, the result is now.
	 */
	public Date getOldestStoreDate(){
		Store [] stores = getStores();
		Date oldDate = new Date();
		for (Store store : stores) {
			Date date = store.getOldestDate();
			if(date.compareTo(oldDate) < 0){
				oldDate = date;
			}
		}
		return oldDate;
	}
}
