/*
 * Runs a query task against one store by choosing which partitions to scan. It gathers every
 * partition of each day in the task's time range, then drops the partitions that cannot hold
 * events in that range.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.QueryRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class EventQueryRunner extends QueryRunner {
	
	private final String _clazz = EventQueryRunner.class.getName();
	private Store _store;
	
	public EventQueryRunner(QueryTask task, Store store) {
		super(task);
		_store = store;
	}
	
	/**
	 * Reads the partition's latestReceivedTime property. A missing, empty or non-numeric value
	 * yields Long.MAX_VALUE, so the start-time test never skips that partition.
	 */
	long getLatestEventReceivedTimestamp(Partition p) {
		Properties partitionProps = p.getProperties();
		if (partitionProps != null) {
			String lrt = partitionProps.getProperty("latestReceivedTime");
			if (lrt != null && !lrt.isEmpty()) {
				try {
					return Long.parseLong(lrt);
				}
				catch (NumberFormatException ex) {
					return Long.MAX_VALUE;
				}
			}
		}
		
		return Long.MAX_VALUE;
	}
		
	@Override
	protected List<Partition> getPartitions() {
		LogUtil.info(_clazz,"QueryRunner started for ", _task.toString(), null);
		List<String> dates = _store.getDates(_task.getStartTime(), _task.getEndTime());
		ArrayList<Partition> partitions = new ArrayList<Partition>();
		for(String date:dates)
		{
			partitions.addAll(_store.getPartitionInADay(date));
		}

		// With zero or one partition no time filtering is done.
		if (partitions.size() <= 1)
			return partitions;

		/*
		 * Filter out partitions outside of the time range. Partitions are sorted so it's
		 * easy to do.
		 */
		List<Partition> ret = new ArrayList<Partition>(partitions.size());
		for (Partition p : partitions) {
			long partitionTimestamp = p.getPartitionTimeStamp();

			// Relies on the partitions being in timestamp order: once one starts after the end
			// time, all later ones do too. Example with the range 1000 to 5000: a partition
			// stamped 6000 ends the loop.
			if (partitionTimestamp > _task.getEndTime()) {
				break;
			}

			long lrts = getLatestEventReceivedTimestamp(p);
			// A partition whose newest event arrived before the start is skipped, for example
			// latest received 900 against start 1000.
			if (lrts < _task.getStartTime()) {
				continue;
			}

			ret.add(p);
		}

		return ret;
	}

	@Override
	protected QueryRecord.Type getRecordType() {
		return _store.getObjectType();
	}
}
