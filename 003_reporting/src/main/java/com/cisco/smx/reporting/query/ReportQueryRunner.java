package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.reporting.store.ReportStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class ReportQueryRunner extends QueryRunner {

	private ReportStore[] _stores;
	/**
	 * Despite the names these are ten hours, fifteen days, ten days and a hundred days in
	 * milliseconds.
	 */
	private long FIVE_MINS_TREND_INTERVAL = 60000*60*10;
	private long HOURLY_TREND_INTERVAL = 60000*60*360;
	private long TEN_DAY_INTERVAL = 604800000 +(86400000 *3); 
	private long DAILY_TREND_INTERVAL = TEN_DAY_INTERVAL * 10; 
	
	static final String 	 clazz = ReportQueryRunner.class.getName();
	
	public ReportQueryRunner(QueryTask task, ReportStore[] stores) {
		super(task);

		_stores = stores;
	}

	protected List<Partition> getPartitions() {
		
		// The last store's interval is used for rounding: start is rounded down and end up, for
		// example 125..185 with interval 60 becomes 120..240.
		long interval = _stores[_stores.length - 1].getInterval();
		//Get the ideal start time
		long startTime = _task.getStartTime()/interval*interval;
		//Get the ideal end time
		long endTime = (_task.getEndTime() + interval - 1)/interval*interval;
		
		ArrayList<Partition> ret = new ArrayList<Partition>();
		ReportStore storeForTrend = null;
		if ((_task instanceof SummarizePagenateQuery)
				&& (((SummarizePagenateQuery)_task).queryTrendData())) {
			// If the chosen store yields no partitions, start is moved closer to end, which picks
			// a finer store next, until partitions are found or start reaches end.
			do {
				storeForTrend = getReportStoreForTrendData(startTime,endTime);
				if(LogUtil.isLoggable(clazz, Level.FINE)) {
					LogUtil.debug(clazz, "Store chosen for trend: ", storeForTrend.getFullPath(), null);
				}
					
				
				((SummarizePagenateQuery)_task).setStoreForTrend(storeForTrend);
				ret = getPartitionsForTrend(storeForTrend, startTime, endTime);
				if(LogUtil.isLoggable(clazz, Level.FINE)) {
					LogUtil.debug(clazz, "Partition chosen for trend: ", ret, null);
				}
					
				
				//If the partitions are not formed, get a new start Time
				startTime = getNewStartTime(startTime,endTime);
			} while ((ret == null || ret.isEmpty()) && startTime < endTime);
		} else {
			getPartitions(startTime, endTime, _stores, ret);
		}

		return ret;
	}

	private long getNewStartTime(long startTime, long endTime) {
		long diff = endTime - startTime;
		long interval = _stores[_stores.length - 1].getInterval();
		if (diff < FIVE_MINS_TREND_INTERVAL) {
			startTime = endTime;
		} else if (diff < HOURLY_TREND_INTERVAL) {
			startTime = endTime - FIVE_MINS_TREND_INTERVAL + interval;
		} else if (diff < DAILY_TREND_INTERVAL) {
			startTime = endTime - HOURLY_TREND_INTERVAL + interval;
		} else {
			startTime = endTime - DAILY_TREND_INTERVAL + interval;
		}
		return startTime;
	}
	
	private void getPartitions(long startTime, long endTime, ReportStore[] stores, List<Partition> partitions) {
		
		if (stores == null || stores.length == 0) {
			return;
		}
		// When the range is shorter than this store's interval, finer stores are tried first, and
		// their result is used if not empty.
		if (stores[0].getInterval() + startTime > endTime && stores.length > 1) {
			getPartitions(startTime , endTime, Arrays.copyOfRange(stores, 1, stores.length), partitions);
			if (!partitions.isEmpty()) {
				return;
			}
		}
		Properties props = new Properties();
		props.setProperty("reportCompleted", "true");
		List<String> dates = stores[0].getDates(startTime, endTime);
		long prevPartitionTime = startTime;
		/*
		 * In the iteration below, if there is a gap between the partitions, then 
		 * recursively getting the partitions from the next level till the partitions are 
		 * formed from the last store.
		 */
		for (String date : dates) {
			List<Partition> partitionsInADay = stores[0].getPartitionInADay(date, props, startTime, endTime);
			for (Partition partition : partitionsInADay) {
				long pStartTime = partition.getPartitionTimeStamp();
				long pEndTime = pStartTime + stores[0].getInterval();
				//There is a gap before this partition
				if (pStartTime > prevPartitionTime) {
					// Only the finer-grained stores can fill the gap
					if (stores.length > 1) {
						ArrayList<Partition> gap = new ArrayList<Partition>();
						getPartitions(prevPartitionTime, pStartTime, Arrays.copyOfRange(stores, 1, stores.length), gap);
						partitions.addAll(gap);
					}
					prevPartitionTime = pStartTime;
				}
				// This condition will filter unwanted partitions in last store even when there is a gap
				if (pStartTime >= prevPartitionTime && pEndTime <= endTime) {
					prevPartitionTime = pEndTime;
					partitions.add(partition);
					_task.adjustResultStartTime(pStartTime);
					_task.adjustResultEndTime(pEndTime);
					//Overlap with the startTime, if it is the first record
				} else if (pStartTime < prevPartitionTime && pEndTime > prevPartitionTime) {
					getPartitionsForOverlapRange(prevPartitionTime, pEndTime, Arrays.copyOfRange(stores, 1, stores.length), pStartTime, pEndTime, partitions, partition);
					prevPartitionTime = pEndTime;
					//Overlap with the end time, if it is the last record
				} else if (pStartTime < endTime && endTime < pEndTime) {
					getPartitionsForOverlapRange(pStartTime, endTime, Arrays.copyOfRange(stores, 1, stores.length), pStartTime, pEndTime, partitions, partition);
					prevPartitionTime = pEndTime;
				} 
				//Data is available beyond the endTime, so we need not scan other dates
				else if (pStartTime > endTime) {
					break;
				}
			}
		}
		//If data is not formed till the end time
		if (prevPartitionTime < endTime) {
			ArrayList<Partition> back = new ArrayList<Partition>();
			getPartitions(prevPartitionTime, endTime, Arrays.copyOfRange(stores, 1, stores.length), back);
			partitions.addAll(back);
		}
	}

	private void getPartitionsForOverlapRange(long startTime, long endTime,
			ReportStore[] stores, long pStartTime, long pEndTime,
			List<Partition> partitions, Partition biggerPartition) {
		/*
		 * In case of Overlap at the beginning/end, gets the partitions from the next 
		 * level till the overlap ends and will use the next level partitions if the sum of 
		 * all next level partitions fill the overlap hole. Otherwise uses bigger partition.
		 */
		List<Partition> smallerPartitions = new ArrayList<Partition>();
		getPartitions(startTime, endTime, stores, smallerPartitions);
		// Finer data is used only if it starts at or before the overlap start. Otherwise the
		// coarse partition is kept and the result range is widened to its full bounds.
		if (!smallerPartitions.isEmpty() && smallerPartitions.get(0).getPartitionTimeStamp() <= startTime) {
			partitions.addAll(smallerPartitions);
		} else {
			partitions.add(biggerPartition);
			_task.adjustResultStartTime(pStartTime);
			_task.adjustResultEndTime(pEndTime);
		}
	}

	protected QueryRecord.Type getRecordType() {
		return _stores[0].getObjectType();
	}
	
	//Selects the store to pick the trend data 
	
	public ReportStore getReportStoreForTrendData(long startTime, long endTime){
		//5mins trend
		if ((endTime - startTime) < FIVE_MINS_TREND_INTERVAL) {
			// This needs at least four stores, ordered coarsest first; fewer throws
			// ArrayIndexOutOfBoundsException.
			return _stores[3];
		} else if ((endTime - startTime) < HOURLY_TREND_INTERVAL) {
			return _stores[2];
		} else if ((endTime - startTime) < DAILY_TREND_INTERVAL) {
			return _stores[1];
		} else {
			return  _stores[0];
		}
	}

	// This will give partitions having ideal intervals
	public ArrayList<Partition> getPartitionsForTrend(ReportStore storeForTrend, long startTime, long endTime) {
		ArrayList<Partition> partitionsForTrend = new ArrayList<Partition>();

		long interval = storeForTrend.getInterval();
		startTime = Util.getPreviousBoundaryOfStoreForGivenTime(startTime, storeForTrend.get_name());

		//The idealTimeStamps is used to aggregate the partition data based on the timeStamp.
		Set<Long> idealTimeStamps = Util.getIdealTimeStamps(startTime, endTime ,interval);
		((SummarizePagenateQuery)_task).setIdealTimeStampsForTrend(idealTimeStamps);
		
		//To get partition of just previous to starttime
		startTime -= storeForTrend.getInterval();
		List<String> dates = storeForTrend.getDates(startTime, endTime);
		if (null!=dates && dates.size()>0) {
			for (String date : dates) {
				List<Partition> partitionsOfDay = storeForTrend.getPartitionInADay(date);
				partitionsForTrend.addAll(getPartitionsBtwnStartAndEndtime(partitionsOfDay, startTime, endTime));
			}
		}
		return partitionsForTrend;
	}

	//To get the partitions between Start and End Times
	public Collection<? extends Partition> getPartitionsBtwnStartAndEndtime(
			List<Partition> partitionsOfDay, long startTime, long endTime) {
		List<Partition> validPartitionsList = new ArrayList<Partition>();
		for(Partition partition : partitionsOfDay){
			// Both bounds are inclusive, so a partition that starts exactly at endTime is
			// included.
			if(partition.getPartitionTimeStamp() >=startTime && partition.getPartitionTimeStamp() <=endTime){
				validPartitionsList.add(partition);
			}
		}
		return validPartitionsList;
	}

}
