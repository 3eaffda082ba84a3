/*
 * Rotates and rolls up TOPN-type report data into stores. rotate works on the manager's live
 * engines: it swaps their records, gathers each engine's previous topN lists and total record, and
 * passes them to processRecords. rollup builds the same inputs by querying one store over a time
 * window and writes them into another. processRecords writes the totals, then each parent report's
 * topN records, and, when the manager has reservations, computes reserved-slot counts per key
 * value that limit which child report records are written. Whether the report hierarchy from
 * ReportHierarchyTool is used at all depends on whether the reservation list is empty.
 */
package com.cisco.smx.reporting.topn;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraint;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.reporting.BucketRotator;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.query.SummarizePagenateQuery;
import com.cisco.smx.reporting.store.ReportStore;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;
import com.cisco.smx.reporting.util.ReportHierarchyTool;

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

public class TopNBucketRotator extends BucketRotator{
	/**
	 * Class name passed to every LogUtil call in this class, both for the level checks and for the
	 * messages.
	 */
	String clazz = TopNBucketRotator.class.getName();
	/**
	 * Delegates with autoGC set to true, so rollup will call cleanUp on the source store.
	 */
	public TopNBucketRotator(ReportEngineManager eng, List<ReportStore> stores, List<Long> intervals, List<Long> delays) {
		this(eng, stores, intervals, delays,true);
	}
	
	/**
	 * Unpacks the store, interval and delay lists and the autoGC flag from RotatorParams into the
	 * full constructor.
	 */
	public TopNBucketRotator(ReportEngineManager eng, RotatorParams params) {
		this(eng, params._stores, params._intervals, params._delays, params._autoGC);
	}
	
	public TopNBucketRotator(ReportEngineManager eng, List<ReportStore> stores, List<Long> intervals, List<Long> delays, boolean autoGC){
		supportedEngType = Model.ReportConfiguration.Engine_type.TOPN;
		_manager = eng;
		// Validation runs only when stores is non-null; with null stores, whatever intervals and
		// delays were given are stored unchecked.
		if(stores != null) {
			if (intervals == null || delays == null)
				throw new RuntimeException("Invalid input.");
			if(stores.size() != intervals.size() || stores.size() != delays.size())
				throw new RuntimeException("Invalid input.");
			// Each store's interval is set before its own checks run, so when a later entry fails,
			// the earlier stores already carry their new intervals.
			for(int i = 0; i < intervals.size(); i++) {
				stores.get(i).setInterval(intervals.get(i));
				if(delays.get(i) > intervals.get(i))
					throw new RuntimeException("Invalid input.");
				// Every interval must be at least as long as the one before it and an exact
				// multiple of it. For example, 300, 3600, 86400 passes, while 300 then 450 throws
				// because 450 % 300 is 150.
				if(i > 0 && (intervals.get(i) < intervals.get(i-1) || intervals.get(i)%intervals.get(i-1) != 0)) {
					throw new RuntimeException("Invalid input.");					
				}
			}
		}
		_stores = stores;
		_intervals = intervals;
		_delays = delays;
		_autoGC = autoGC;
	}
	
	
	/**
	 * Fills the two maps. parentReports gets every top-level report whose engine is TOPN.
	 * childReports gets the children of those parents whose engines are also TOPN. Children of a
	 * non-TOPN parent are never looked at, and a child listed under several parents lands once
	 * under its name.
	 */
	void getReportEngines(ReportEngineManager eng, Map<String, TopNReportEngine> parentReports, Map<String, TopNReportEngine> childReports) {
		ReportHierarchyTool reportTool = eng.getReportHierarchyTool();
		List<String> topReports = reportTool.getAllTopLevelReports();
		for(String reportName: topReports) {
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "Getting parent engine ", reportName, null);
			TopNReportEngine engine = eng.getTopNReportEngine(reportName);
			// Assumes getTopNReportEngine returns an engine for every name the hierarchy tool
			// lists, since the result is dereferenced at once.
			if(engine.getEngineType().equals(supportedEngType)) {
				parentReports.put(reportName, engine);
				List<String> children = reportTool.getAllChildren(reportName);
				for(String child: children) {
					if(LogUtil.isLoggable(clazz, Level.FINE))
						LogUtil.debug(clazz, "Getting child engine "+child);
					TopNReportEngine childRepEng = eng.getTopNReportEngine(child);	
					if(childRepEng.getEngineType().equals(supportedEngType))
						childReports.put(child, childRepEng);
				}
			}
		}
	}
	
	@Override
	public void rotate(ReportEngineManager eng, Store store) {
		try{
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "enter rotate()");

			// The swap comes before the getPreviousMultiValueTopN and getPreviousTotalRecord reads
			// below, so those reads see the data that was just swapped out.
			eng.swapRecords(supportedEngType);
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> parentTopNs = 
				new HashMap< String, Map< PagenateQuery.SortByField, List< QueryRecord>>>(); 
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> childTopNs = 
				new HashMap< String, Map< PagenateQuery.SortByField, List< QueryRecord>>>(); 
			Set< QueryRecord> totalRecords = new HashSet< QueryRecord>();

			// Without reservations, every TOPN engine is treated as a parent and childReports
			// stays empty. With reservations, the hierarchy walk in getReportEngines splits
			// engines into parents and children.
			boolean noReserve = eng.getReservations().isEmpty();
			Map<String, TopNReportEngine> parentReports = new HashMap<String, TopNReportEngine>();
			Map<String, TopNReportEngine> childReports = new HashMap<String, TopNReportEngine>();	
			if(noReserve)
				parentReports = eng.getReportEngines(supportedEngType);
			else {		
				getReportEngines(eng, parentReports, childReports);
			}
			for(Map.Entry<String, TopNReportEngine> entry: parentReports.entrySet()){
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "Adding engine to parentTopNs", entry.getKey(), null);
				TopNReportEngine reportEngine = entry.getValue();
				String reportName = entry.getKey();
				// Parents are cut to the manager's topN report size; the child loop below uses the
				// child report size instead.
				parentTopNs.put(reportName, reportEngine.getPreviousMultiValueTopN(eng.getTopNReportSize()));
				ReportRecord totalRec = reportEngine.getPreviousTotalRecord();
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "Adding totalRec to TotalRecords", totalRec.asDisplayableRec().toString(), null);
				totalRecords.add(totalRec);
			}
			for(Map.Entry<String, TopNReportEngine> entry: childReports.entrySet()){
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "Adding engine to childTopNs", entry.getKey(), null);
				TopNReportEngine reportEngine = entry.getValue();
				childTopNs.put(entry.getKey(), reportEngine.getPreviousMultiValueTopN(this._manager.getChildReportSize()));
				ReportRecord totalRec = reportEngine.getPreviousTotalRecord();
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "Adding totalRec to TotalRecords", totalRec.asDisplayableRec().toString(), null);
				totalRecords.add(totalRec);
			}

			HashMap< Long, Map< PagenateQuery.SortByField, Map<QueryField, Integer>>> topNCandidates = 
				new HashMap<Long, Map< PagenateQuery.SortByField, Map<QueryField, Integer>>>();
			// topNCandidates is passed empty and is filled by processRecords with the
			// reserved-slot counts per parent key field, which are then handed to
			// updateMultiKeyAlumni.
			processRecords(store, eng, parentTopNs, childTopNs, topNCandidates, totalRecords);		
			eng.updateMultiKeyAlumni(topNCandidates);
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "exit rotate()");
		}catch(Exception ex){
			LogUtil.error(clazz, "Exception caught while rotating TOPN Reports", ex);
		}
	}
	
	//Shared by rotate and rollup
	/**
	 * @param store          - store the records are written to
	 * @param eng            - engine manager
	 * @param parentTopNs    - parent reports topN data (parentReportName, QueryRecord)
	 * @param childTopNs     - child reports topN data (childReportName, QueryRecord)
	 * @param topNCandidates - reserved slots per key field id, filled here; may be null
	 * @param totalRecords   - Totals for both parent & child reports
	 * 
	 ***/
	protected void processRecords(Store store, ReportEngineManager eng, 
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> parentTopNs, 
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> childTopNs,
			Map<Long, Map< PagenateQuery.SortByField, Map<QueryField, Integer>>> topNCandidates,
			Collection< QueryRecord> totalRecords) {
		if(LogUtil.isLoggable(clazz, Level.FINE))
			LogUtil.debug(clazz, "Enter processRecords()");

		// Attached only to the final commit, so the store is marked reportCompleted after every
		// parent and child write has been committed.
		Properties props = new Properties();
		props.setProperty("reportCompleted", "true");
		int topNReportSize = eng.getTopNReportSize();
		List<Reservation> res = eng.getReservations();
		
		// Totals are written and committed before any topN record.
		store.processQueryRecords(totalRecords);
		store.commit();

		// rollup passes null here, so a local map is made; it still feeds the child pass below but
		// is not visible to the caller.
		if(topNCandidates == null)
			topNCandidates = new HashMap<Long, Map< PagenateQuery.SortByField, Map<QueryField, Integer>>>();
		for(Map.Entry<String, Map<PagenateQuery.SortByField, List< QueryRecord>>> entry : parentTopNs.entrySet()) {
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "processing parent engine ", entry.getKey(), null);
			String reportName = entry.getKey();
			TopNReportEngine engine = eng.getTopNReportEngine(reportName);
			Map<PagenateQuery.SortByField,  List<QueryRecord>> topNResultsList = entry.getValue();
			// Each parent is treated as having one key field; its id also becomes the
			// topNCandidates key, so two parents with the same key field id overwrite each other's
			// reservations.
			Long keyFieldId = getSingleKeyFieldIdFromParentReport(engine);

			if(LogUtil.isLoggable(clazz, Level.FINEST))
				LogUtil.trace(clazz, "Writing report ", reportName, " topN records to store ", store.getLocation(), null);
			Map< PagenateQuery.SortByField, Map< QueryField, Integer>> numReservedSlotsMap = 
				new HashMap<PagenateQuery.SortByField, Map<QueryField, Integer>>();
			// A HashSet, so records equal under QueryRecord's equals that appear under several
			// sort fields are written once.
			Set< QueryRecord> flatResults = new HashSet<QueryRecord> ();
			
			for(Map.Entry<PagenateQuery.SortByField, List<QueryRecord>> topNResultsListEntry: topNResultsList.entrySet()){
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "processing SortByField ", topNResultsListEntry.getKey().name, null);
				List<QueryRecord> topNResults = topNResultsListEntry.getValue();
				flatResults.addAll(topNResults);

				// Without reservations, only the records are collected; no slot map is built for
				// this sort field.
				if(res.isEmpty())
					continue;

				Map< QueryField, Integer> sortFieldRsrvMap = new HashMap<QueryField, Integer>();
				numReservedSlotsMap.put(topNResultsListEntry.getKey(), sortFieldRsrvMap);

				int currTier = 0;
				int count = 0;
				// Walks the list from its last record to its first and assigns each record's key
				// the entry count of the current reservation tier.
				for(int i = topNResults.size()-1; i >= 0; i--){
					if(LogUtil.isLoggable(clazz, Level.FINE))
						LogUtil.debug(clazz, "processing result size ", Integer.valueOf(i), null);
					// The tier moves up by one once count reaches the tier's end. Because of the
					// short-circuit, count stops rising once the last tier is reached. Example
					// with tiers [end 2, entries 5] and [end 4, entries 3] and four records:
					// indexes 3 and 2 get 5, index 1 (count 2) moves to tier 1 and gets 3, and
					// index 0 stays on the last tier with 3.
					if((currTier < res.size()-1) && (count++ >= res.get(currTier).getEnd()))
						currTier++;
					QueryField key = topNResults.get(i).getField(QueryField.Type.KEY.convertIdToStoredId(keyFieldId.intValue()));
					// A key seen twice keeps the value from the later step, that is, the one
					// nearer index 0.
					sortFieldRsrvMap.put(key, res.get(currTier).getEntries());
				}
			}
			store.processQueryRecords(flatResults);
			store.commit();

			// The parent's slot map is stored under its single key field id. Without reservations
			// this map is empty.
			topNCandidates.put(keyFieldId, numReservedSlotsMap);
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "Exit processRecords()");
		}

		// With no reservations there are no child reports to process, so the completion commit is
		// made here.
		if(res.isEmpty()) {
			if(LogUtil.isLoggable(clazz, Level.FINEST))
				LogUtil.trace(clazz, "Done writing topN records to store ", store.getLocation(), null);
			// The reportCompleted property is set only on this final commit, or on the final
			// commit after all child reports' records are written.
			store.commit(props);
			return;
		}
		for(Map.Entry<String, Map<PagenateQuery.SortByField, List< QueryRecord>>> entry : childTopNs.entrySet()) {
			if(LogUtil.isLoggable(clazz, Level.FINE))
				LogUtil.debug(clazz, "processing child engine ", entry.getKey(), null);
			String reportName = entry.getKey();
			TopNReportEngine engine = eng.getTopNReportEngine(reportName);
			Set< ItemSetDescriptor.KeyField> keyFields = engine.getKeyFields();
			Set< QueryRecord>  result =new HashSet< QueryRecord> ();

			for(Map.Entry<PagenateQuery.SortByField, List< QueryRecord>> topNResultsListEntry: entry.getValue().entrySet()){
				if(LogUtil.isLoggable(clazz, Level.FINE))
					LogUtil.debug(clazz, "processing SortByField ", topNResultsListEntry.getKey().name, null);
				List< QueryRecord> topN = topNResultsListEntry.getValue();
				PagenateQuery.SortByField sortField = topNResultsListEntry.getKey();

				// A child list no longer than the parent topN size is written whole. Only longer
				// lists are trimmed by reservations.
				if(topN.size() <= topNReportSize){
					result.addAll(topN);
				}
				else {
					// Counts records kept so far per key value. It is fresh for each sort field,
					// so limits apply per sort field.
					Map<QueryField, Integer> entryCount = new HashMap<QueryField, Integer> ();
					for(int i = topN.size() - 1; i >= 0; i--){	
						if(LogUtil.isLoggable(clazz, Level.FINE))
							LogUtil.debug(clazz, "processing result size ", Integer.valueOf(i), null);
						QueryRecord rec = topN.get(i);
						QueryField key = null;
						// The record is kept under the first key field whose value has a
						// reservation with room left. Once a record is kept, the break stops the
						// search so it is counted only once.
						for(ItemSetDescriptor.KeyField keyField: keyFields) {
							Long id = keyField.getId();
							if(LogUtil.isLoggable(clazz, Level.FINE))
								LogUtil.debug(clazz, "processing key id", id, null);
							
							// Key field ids rejected by shouldSkipReportQueryRecordKeyField are
							// never used as reservation keys.
							if(shouldSkipReportQueryRecordKeyField(id)) {
								continue;
							}
							
							key = rec.getField(QueryField.Type.KEY.convertIdToStoredId(id.intValue()));
							// Only ids filled in by the parent pass as some parent report's single
							// key field hold reservations. An id missing from topNCandidates is
							// skipped.
							Map<PagenateQuery.SortByField, Map<QueryField, Integer>> keyRsv = topNCandidates.get(id);
							if(keyRsv == null || !keyRsv.containsKey(sortField))
								continue;
							Map<QueryField, Integer> sortRsv = keyRsv.get(sortField);
							// A key value that got no slot in the parent pass never lets a record
							// through, so such child records are dropped.
							if(!sortRsv.containsKey(key))
								continue;
							if(!entryCount.containsKey(key)) {
								entryCount.put(key, 1);
								result.add(rec);
								break;
							}
							else {
								int count = (entryCount.get(key)).intValue();
								// Example: with a reservation of 2 for key K, the first two K
								// records met are kept and a third is not kept through K.
								if(count < (sortRsv.get(key)).intValue()) {
									count++;
									entryCount.put(key, count);
									result.add(rec);
									break;
								}
							}
						}	
					}
				}
			}

			store.processQueryRecords(result);
			store.commit();
		}				
		store.commit(props);
		if(LogUtil.isLoggable(clazz, Level.FINEST))
			LogUtil.trace(clazz, "Done writing topN records to store ", store.getLocation(), null);

	}

	/**
	 * Takes whichever key field the set's iterator yields first. An empty key field set makes
	 * next() throw NoSuchElementException.
	 */
	protected Long getSingleKeyFieldIdFromParentReport(TopNReportEngine parentReportEngine) {
		return parentReportEngine.getKeyFields().iterator().next().getId();
	}
	
	/**
	 * True only for id 10028, the same id that the query builders below convert as a REPORT_ID
	 * field rather than a KEY field.
	 */
	protected boolean shouldSkipReportQueryRecordKeyField(Long keyFieldId) {
		int intId = keyFieldId.intValue();
		return intId == 10028;
	}

	@Override
	public void rollup(ReportStore from, ReportStore to, long time, long current) {
		try{
			if(LogUtil.isLoggable(clazz, Level.FINEST)) {
				LogUtil.trace(clazz, "Roll up from " + from.getLocation(), " to ", to.getLocation(), " for TOPN is started.", null);
			}
			// The partition in the target store is picked by rounding one target interval before
			// current through Util.roundToDayStartInterval. The source data read covers current -
			// time up to current.
			long partitionTime = Util.roundToDayStartInterval(current - to.getInterval(), to.getInterval());
			to.rotatePartition(partitionTime);
			long startTime = current - time;
			
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> parentTopNs = new HashMap< String, Map< PagenateQuery.SortByField, List< QueryRecord>>>(); 
			Map<String, Map< PagenateQuery.SortByField, List< QueryRecord>>> childTopNs = new HashMap< String, Map< PagenateQuery.SortByField, List< QueryRecord>>>();
			SummarizePagenateQuery query;

			boolean noReserve = _manager.getReservations().isEmpty();
			Set<PagenateQuery.SortByField> sortFields = new HashSet<PagenateQuery.SortByField> ();
			Map<String, TopNReportEngine> parentReports = new HashMap<String, TopNReportEngine>();
			Map<String, TopNReportEngine> childReports = new HashMap<String, TopNReportEngine>();	
			if(noReserve)
				parentReports = _manager.getReportEngines(supportedEngType);
			else {		
				getReportEngines(_manager, parentReports, childReports);
			}
			
			for(Map.Entry<String, TopNReportEngine> entry: parentReports.entrySet()){
				TopNReportEngine reportEngine = entry.getValue();
				String reportName = entry.getKey();
				// A numResults of -1 is passed so the query is built without a result count; the
				// per-report size limit is applied by getMultiValueResult.
				query = getQueryRecords(reportEngine, from, reportName, startTime, current, -1);
				
				Map<PagenateQuery.SortByField, List< QueryRecord>> multiValueTopN = query.getMultiValueResult(_manager.getTopNReportSize());	
				parentTopNs.put(reportName, multiValueTopN);
					
				// Driving fields of all parents and children are merged so the totals query sorts
				// by every one of them.
				sortFields.addAll(reportEngine.getDrivingFields());
			}
			for(Map.Entry<String, TopNReportEngine> entry: childReports.entrySet()){
				TopNReportEngine reportEngine = entry.getValue();
				String reportName = entry.getKey();
				query = getQueryRecords(reportEngine, from, reportName, startTime, current, -1);
				
				Map<PagenateQuery.SortByField, List< QueryRecord>> multiValueTopN = query.getMultiValueResult(_manager.getChildReportSize());
				childTopNs.put(reportName, multiValueTopN);
					
				sortFields.addAll(reportEngine.getDrivingFields());
			}
			
			
			Collection< QueryRecord> totalRecords = getTotalRecords(sortFields, from, startTime, current);
			//send off to be processed , including total records
			processRecords(to, _manager, parentTopNs, childTopNs, null, totalRecords);
			// Rotation status is set only after processRecords returns; an exception skips it and
			// the cleanup.
			setRotationStatus(to, current);
			if(_autoGC)
				cleanUp(from, startTime, time);
			if(LogUtil.isLoggable(clazz, Level.FINEST)) {
				LogUtil.trace(clazz, "Roll up from " + from.getLocation(), " to ", to.getLocation(), " for TOPN is completed.", null);
			}
		}catch(Exception ex) {
			LogUtil.error(clazz, "Exception caught while Rolling up TOPN Reports", ex);
		}
	}
	
	/**
	 * Summarizes all records in the window without constraints or report name filter, grouped by
	 * the REPORT_ID form of 10028 and the KEY form of 10039, and sorted by the collected driving
	 * fields.
	 */
	Collection< QueryRecord> getTotalRecords(Set<PagenateQuery.SortByField> sortFields, ReportStore store, long startTime, long endTime) {
		ArrayList< FieldConstraint> constraintList = new ArrayList< FieldConstraint>();
		FieldConstraints constraints =new FieldConstraints(constraintList, true);
		
		Set< ItemSetDescriptor.KeyField> groupedByFields = new HashSet< ItemSetDescriptor.KeyField>();
		groupedByFields.add(new ItemSetDescriptor.KeyField(QueryField.Type.REPORT_ID.convertIdToStoredId(10028),
				ItemSetDescriptor.KeyField.KeyOccur.MUST));
		groupedByFields.add(new ItemSetDescriptor.KeyField(QueryField.Type.KEY.convertIdToStoredId(10039), ItemSetDescriptor.KeyField.KeyOccur.MUST));
		List<PagenateQuery.SortByField> sortFieldsList = new ArrayList<PagenateQuery.SortByField>(sortFields);
			
		SummarizePagenateQuery query = new SummarizePagenateQuery(startTime, endTime, constraints, -1, 
				groupedByFields, sortFieldsList, null, true,  false, true);
		return runQuery(query, store).getResult();
	}
	
	SummarizePagenateQuery getQueryRecords(TopNReportEngine engine, ReportStore store, String reportName,
			long startTime, long endTime, int numResults) {

		ArrayList< String> reportNameList = new ArrayList< String>();
		reportNameList.add(reportName);
		FieldConstraints constraints =new FieldConstraints(new ArrayList< FieldConstraint>(), true);
		
		List<PagenateQuery.SortByField> sortFields = engine.getDrivingFields();
		
		//Group by the engine's key fields plus the report id
		Set< ItemSetDescriptor.KeyField> groupedByFields = new HashSet< ItemSetDescriptor.KeyField>(engine.getKeyFields());
		long reportId = QueryField.Type.REPORT_ID.convertIdToStoredId(10028);
		groupedByFields.add(new ItemSetDescriptor.KeyField(reportId, ItemSetDescriptor.KeyField.KeyOccur.MUST));
		
		// The query is restricted to the single report name and sorted by the engine's driving
		// fields, and it is run against the given store.
		SummarizePagenateQuery query = new SummarizePagenateQuery(startTime, endTime, constraints, 
				numResults, groupedByFields, sortFields,  reportNameList,
				true,  false, false);
		return runQuery(query, store);
	}
}
