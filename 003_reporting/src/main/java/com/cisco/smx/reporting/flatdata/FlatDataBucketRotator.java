/*
 * Moves FLAT_DATA report records into report stores on two paths. rotate swaps the manager's
 * records, gathers every FLAT_DATA engine's previous records into one set and passes them to
 * processRecords, which runs them through the store and commits. rollup copies one time window
 * from a finer store to a coarser one: it rotates the target partition, queries the source store
 * once per engine, feeds the union through processRecords, sets the rotation status and, when
 * _autoGC is on, cleans the source. The constructor checks the per-store interval and delay lists
 * that both paths use.
 */
package com.cisco.smx.reporting.flatdata;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.reporting.BucketRotator;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.query.SummarizePagenateQuery;
import com.cisco.smx.reporting.store.ReportStore;
import com.cisco.smx.reporting.topn.RotatorParams;
import com.cisco.smx.reporting.topn.TopNReportEngine;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import model.Model;

public class FlatDataBucketRotator extends BucketRotator {

	final String _clazz = FlatDataBucketRotator.class.getName();
	
	public FlatDataBucketRotator(ReportEngineManager manager, RotatorParams params) {
		this(manager, params._stores, params._intervals, params._delays, params._autoGC);
	}

	public FlatDataBucketRotator(ReportEngineManager manager, List<ReportStore> stores, List<Long> intervals, List<Long> delays, boolean autoGC) {
		supportedEngType = Model.ReportConfiguration.Engine_type.FLAT_DATA;
		_manager = manager;

		// With a null stores list no check runs, and the interval and delay lists are kept as
		// given, even if null.
		if (stores != null) {
			if (intervals == null)
				throw new IllegalArgumentException("null intervals list");
			if (delays == null)
				throw new IllegalArgumentException("null delays list");
			if (stores.size() != intervals.size())
				throw new IllegalArgumentException("size of intervals list doesn't match number of stores");
			if (stores.size() != delays.size())
				throw new IllegalArgumentException("size of delays list doesn't match number of stores");

			
			// Initialize the intervals in ReportStore
			// verify intervals and delays
			for (int i=0; i<intervals.size(); i++) {
				// Each store gets its interval before its own checks, so when a later index fails,
				// the earlier stores keep the interval already set.
				stores.get(i).setInterval(intervals.get(i));
				
				if (delays.get(i) > intervals.get(i))
					throw new IllegalArgumentException("delays[i] must not exceed intervals[i]");
				if (i > 0) {
					// Each interval must be a whole multiple of the one before: 300 then 3600
					// passes since 3600 % 300 is 0, while 300 then 1000 throws; a zero interval
					// before the last makes the % throw ArithmeticException.
					if (intervals.get(i) < intervals.get(i-1) || intervals.get(i) % intervals.get(i-1) != 0)
						throw new IllegalArgumentException("intervals[i] must be a multiple of intervals[i-1]");
				}
			}
		}

		_stores = stores;
		_intervals = intervals;
		_delays = delays;
		_autoGC = autoGC;
	}

	/**
	 * The swap comes before the read because the engines are read through getPreviousAllRecords;
	 * records go into a HashSet, so records equal by their equals are processed once, and any
	 * exception is logged and not rethrown.
	 */
	@Override	
	public void rotate(ReportEngineManager manager, Store store) {
		try {
			LogUtil.info(_clazz, "FLAT_DATA report rotation started for ",store.get_name(),null);

			// Swap the records
			manager.swapRecords(supportedEngType);
			
			// Get records for processing
			Set<QueryRecord> records = new HashSet<QueryRecord> ();
			Map<String, TopNReportEngine> monitoringEngines = manager.getReportEngines(supportedEngType);
			for (Map.Entry<String, TopNReportEngine> entry : monitoringEngines.entrySet()) {
				TopNReportEngine monEngine = entry.getValue();
				List<ReportRecord> processedRec = monEngine.getPreviousAllRecords();
				records.addAll(processedRec);
			}
			
			processRecords(store, records);
			
			LogUtil.info(_clazz, "FLAT_DATA report rotation completed for ",store.get_name(),null);
			return;
		} catch (Exception ex) {
			LogUtil.error(_clazz, "Exception caught while rotating FLAT_DATA reports for " + store.get_name(), ex);
		}
	}
	
	protected void processRecords(Store store, Collection<QueryRecord> records) {
		if (LogUtil.isLoggable(_clazz, Level.FINE)) {
			LogUtil.debug(_clazz, Integer.toString(records.size())," records to process",null);
		}
		
		// Run the in-memory records through the store
		store.processQueryRecords(records);
		
		// Set property to commit the records
		// TODO: Check - If set once, would this property be passed with all the
		// records in the same interval?
		Properties props = new Properties();
		props.setProperty("reportCompleted", "true");

		// The commit runs after all records are processed, and also when the collection is empty.
		store.commit(props);
	}
	
	@Override
	public void rollup(ReportStore fromStore, ReportStore toStore, long interval, long endTime) {
		try {
			LogUtil.info(_clazz, "Roll up from "+fromStore.getLocation(), " to ", toStore.getLocation(), " for FLAT_DATA is started.",null);
			
			// first rotate the partition on the target store
			long partitionTime = Util.roundToDayStartInterval(endTime - toStore.getInterval(), toStore.getInterval());
			// The target partition is rotated first, at one target interval before endTime rounded
			// by Util.roundToDayStartInterval; with endTime 7200000 and a target interval of
			// 3600000 the value rounded is 3600000.
			toStore.rotatePartition(partitionTime);

			// The source window is the interval just ended: endTime 7200000 with interval 3600000
			// reads from 3600000 to 7200000.
			long startTime = endTime - interval;
			
			// Process all the records from from-store
			Set<QueryRecord> records = new HashSet<QueryRecord> ();
			
			Map<String, TopNReportEngine> repEng = new HashMap<String, TopNReportEngine>();
			repEng = this._manager.getReportEngines(supportedEngType);
			for(Map.Entry<String, TopNReportEngine> entry : repEng.entrySet()) {
				TopNReportEngine reportEngine = entry.getValue();
				String reportName = entry.getKey();
				// Each engine is queried under its own report name, passing the manager's
				// all-record report size as the result count.
				SummarizePagenateQuery query = getQueryRecords(reportEngine,
						fromStore, reportName, startTime, endTime, _manager.getAllRecordReportSize());
				records.addAll(query.getAllRecordResult());
			}
			// Should we process for each engine and swap
			processRecords(toStore, records);

			// Status and cleanup follow the commit in processRecords; if any earlier step throws,
			// the exception is logged and neither of them runs.
			setRotationStatus(toStore, endTime);
			
			if (_autoGC) {
				cleanUp(fromStore, startTime, interval);
			}

			LogUtil.info(_clazz, "Roll up from "+fromStore.getLocation(), " to ", toStore.getLocation(), " for FLAT_DATA is completed.",null);
		} catch (Exception ex) {
			LogUtil.error(_clazz, "Exception caught while rolling up FLAT_DATA Reports ", ex);
		}
	}
	
	/**
	 * Builds one summarize query from startTime to endTime for a single report name, with an empty
	 * constraint list, sorted by the engine's driving fields and grouped by its key fields plus a
	 * required report-id key, and runs it on the given store.
	 */
	SummarizePagenateQuery getQueryRecords(TopNReportEngine engine, ReportStore store , String reportName, long startTime,
			long endTime, int numResults){
		ArrayList<String> reportNameList = new ArrayList<String>();
		reportNameList.add(reportName);

		FieldConstraints constraints = new FieldConstraints(
				new ArrayList<>(), true);
		List<PagenateQuery.SortByField> sortFields = engine.getDrivingFields();
		// The key fields are copied into a new set, so adding the report-id key leaves the
		// engine's own collection unchanged.
		Set<ItemSetDescriptor.KeyField> groupedByFields = new HashSet<ItemSetDescriptor.KeyField>(
				engine.getKeyFields());
		long reportId = QueryField.Type.REPORT_ID
				.convertIdToStoredId(10028);
		groupedByFields.add(new ItemSetDescriptor.KeyField(reportId, ItemSetDescriptor.KeyField.KeyOccur.MUST));

		SummarizePagenateQuery query = new SummarizePagenateQuery(startTime,
				endTime, constraints, numResults, groupedByFields, sortFields,
				reportNameList, true, false, false);
		return runQuery(query, store);

	}


}
