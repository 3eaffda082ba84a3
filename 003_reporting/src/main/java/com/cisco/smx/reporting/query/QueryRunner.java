/*
 * Runs one query task on its own thread. run calls the task's pre hook, gets partitions from the
 * subclass, searches each one with the task's Lucene query and non-indexed filter, logs the
 * elapsed time, then calls post. The task itself receives the records from each partition search.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.engine.store.PartitionReader;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.util.Collections;
import java.util.List;

import org.apache.lucene.search.Query;

public abstract class QueryRunner extends Thread {
	private static String clazz = QueryRunner.class.getName();
	protected QueryTask _task;
	public QueryRunner(QueryTask task){
		
		_task = task;
		// Registers this thread as the task's runner, so isRunning stays true while it is alive,
		// which QueryManager.execute checks before starting another runner.
		task.setRunner(this);
	}
	protected abstract List<Partition> getPartitions();

	protected abstract QueryRecord.Type getRecordType();
	protected void execQuery(List<Partition> partitions){
		// Reversing and then walking backward visits partitions in the order getPartitions
		// returned them; without the flag they are visited last to first. The list is reversed in
		// place.
		if(_task.isOldestFirstSearch()){
			Collections.reverse(partitions);
		}
		
		Query query = _task.getQuery();
		FieldConstraints filter = _task.getFilter();
		if (LogUtil.isLoggable(clazz, LogUtil.DEBUG)) {
			LogUtil.debug(clazz, "Lucene Query :" + query + "\n Filter constraint :" + filter);
		
			StringBuilder sb = new StringBuilder("Query following partitions:");
			for(Partition p: partitions) {
				sb.append("\n");
				sb.append(p.getFullPath());
			}
			LogUtil.debug(clazz, sb.toString());
		}

		
		for(int j = partitions.size()-1; j>=0;j--){
			Partition p = partitions.get(j);
			// A false result from search stops the query and skips the remaining partitions; run
			// still calls post afterwards.
			PartitionReader pr = PartitionReader.getReader(p.getLocation(), getRecordType(), p.getDate(), p.getName());
			if(!pr.search(query,filter,
					  _task.isOldestFirstSearch(),
					  _task,_task.getBufferSize()))
			return;
		}
	}
	
	public void run(){	
		
		_task.pre();
		
		long queryStart = System.currentTimeMillis();
		execQuery(getPartitions());
		LogUtil.debug(QueryRunner.class.getName(), 
				"TIME TAKEN BY QUERY: "+(System.currentTimeMillis() - queryStart)
				+" milli seconds. QUERY: "+_task.toString());
		
		_task.post();
	}

}
