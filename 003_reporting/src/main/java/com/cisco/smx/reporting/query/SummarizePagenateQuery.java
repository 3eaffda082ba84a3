/*
 * Runs a summarizing report query over stored report records. Outside trend mode, each matching
 * record goes to a top-N report engine keyed by the group-by fields, plus the report id when
 * report names are given. When totals are requested, records also go to a second engine keyed on
 * report id and the total flag. Results are served only after the query stops running, and are
 * read from the engine under _resultLock; softenResourceReference can move the engine to a soft
 * reference, and the query turns DEFUNCT if it is collected. In trend mode, records go to the
 * superclass instead, and getTrendData buckets them by partition end timestamp and group-by value,
 * fills in empty ideal timestamps, and folds each requested field with an operator.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.ReportRecordType;
import com.cisco.smx.eventing.event.catalog.CatalogException;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraint;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;
import com.cisco.smx.eventing.event.fields.constraint.StringConstraint;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.eventing.event.fields.operators.FieldOperatorFactory;
import com.cisco.smx.reporting.ReportEngineManager;
import com.cisco.smx.reporting.ReportEngineParameters;
import com.cisco.smx.reporting.store.ReportStore;
import com.cisco.smx.reporting.topn.TopNReportEngine;
import com.cisco.smx.reporting.topn.itemset.AccurateItemDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor.KeyField;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor.KeyField.KeyOccur;

import global_enums.GlobalEnums;
import global_enums.GlobalEnums.LicenseType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import model.Model;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class SummarizePagenateQuery extends PagenateQuery {
	/**
	 * Holds the main engine after softenResourceReference; readers take the engine back from it,
	 * and a cleared reference means the results are lost.
	 */
	private SoftReference<TopNReportEngine> _softReference = null;
	/**
	 * When true, getTimeRangeQuery contributes no time constraint to the index query.
	 */
	private boolean _ignoreTimeRange = false;
	/**
	 * When true, only records whose total flag is "true" match, and processRealTimeRecords skips
	 * the live top-N records.
	 */
	private boolean _totalsOnly = false;

	// a lock to protect the transition between using a strong reference and a
	// soft reference for the result summary
	private Object _resultLock = new Object();
	/**
	 * Strong reference to the main engine; it is null after softening until a reader restores it
	 * from _softReference.
	 */
	private TopNReportEngine _tnre;
	/**
	 * Built only when includeTotals is passed; otherwise it stays null and is skipped when feeding
	 * records and building results.
	 */
	private TopNReportEngine _totalTnre = null;
	/**
	 * Keys and value descriptors of the main engine.
	 */
	private ItemSetDescriptor _isd;
	/**
	 * Report names that are OR-ed into the index query; it starts empty, so a null list adds no
	 * report constraint.
	 */
	private List<String> _reportNames = new ArrayList<String>();

	/**
	 * Never null after construction; a null argument becomes DO_NOT_INCLUDE.
	 */
	private RealTimeResultParam _realTimeResultParam; // parameters relevant to
														// real time data
														// inclusion in query
														// result
	private boolean queryTrendData;
	/**
	 * Specs of the form "name" or "name:operator", used when getTrendData gets a null or empty
	 * argument.
	 */
	private String[] evFieldsForTrend;
	/**
	 * Its name and interval decide partition end timestamps and which 5 minute timestamps count as
	 * real time.
	 */
	private ReportStore storeForTrend;
	/**
	 * Trend processing uses these keys only when exactly one is set.
	 */
	private Set<KeyField> groupByFields;

	/**
	 * Group values that opened a new timestamp bucket; gap filling gives each missing timestamp
	 * one empty bucket per value.
	 */
	private Set<String> mGroupByFieldValues = new HashSet<>();
	/**
	 * Timestamps that should appear in trend output; null turns gap filling off.
	 */
	private Set<Long> mIdealTimeStampsForTrend;
	/**
	 * Built on the first trend call and reused by later calls: partition end timestamp, then group
	 * value, then records.
	 */
	private Map<Long, Map<String, List<QueryRecord>>> timestampQueryRecordListMap;

	public Set<KeyField> getGroupByFields() {
		return groupByFields;
	}

	public void setGroupByFields(Set<KeyField> groupByFields) {
		this.groupByFields = groupByFields;
	}

	public String[] getEvFieldsForTrend() {
		return evFieldsForTrend;
	}

	public void setEvFieldsForTrend(String[] evFieldsForTrend) {
		this.evFieldsForTrend = evFieldsForTrend;
	}

	public ReportStore getStoreForTrend() {
		return storeForTrend;
	}

	public void setStoreForTrend(ReportStore storeForTrend) {
		this.storeForTrend = storeForTrend;
	}

	public boolean queryTrendData() {
		return queryTrendData;
	}

	public void setQueryTrendData(boolean queryTrendData) {
		this.queryTrendData = queryTrendData;
	}

	/**
	 * Must be set before trend processing for gaps to be filled.
	 */
	public void setIdealTimeStampsForTrend(Set<Long> idealTimeStamps) {
		mIdealTimeStampsForTrend = idealTimeStamps;
	}

	private Class<SummarizePagenateQuery> clazz = SummarizePagenateQuery.class;

	// group-by key used for the cached total records of a timestamp
	private String TOTAL_RECORD_STR = "total_record";

	/**
	 * Same as the full constructor, with no real time inclusion.
	 */
	public SummarizePagenateQuery(long startTime, long endTime,
			FieldConstraints condition, int bufferSize,
			Set<KeyField> groupedByFields, List<SortByField> sortFields,
			List<String> reportNames, boolean ignoreTimeRange,
			boolean includeTotals, boolean totalsOnly) {
		this(startTime, endTime, condition, bufferSize, groupedByFields,
				sortFields, reportNames, ignoreTimeRange, includeTotals,
				totalsOnly, null);
	}

	/**
	 * sortFields and groupedByFields must not be null, since both are read here. The main engine
	 * is sized to bufferSize, the totals engine is built only when includeTotals is set, and
	 * reportRecordType is resolved only for a single report name.
	 */
	public SummarizePagenateQuery(long startTime, long endTime,
			FieldConstraints condition, int bufferSize,
			Set<KeyField> groupedByFields, List<SortByField> sortFields,
			List<String> reportNames, boolean ignoreTimeRange,
			boolean includeTotals, boolean totalsOnly,
			RealTimeResultParam realTimeDataParam) {
		super(startTime, endTime, condition, bufferSize);
		ReportRecordType reportRecordType = null;

		// get report engine manager
		EvEventSystem eventSystem = EvEventSystem.getInstance();
		// If no manager is registered, reportRecordType stays null even for a single report name.
		ReportEngineManager rem = (ReportEngineManager) eventSystem
				.getComponent(EvSystemComponent.REPORT_ENGINE_MANAGER);

		// collect the item descriptors of the sort fields
		HashMap<Long, List<ItemDescriptor>> values = new HashMap<Long, List<ItemDescriptor>>(
				sortFields.size());
		// Sort fields sharing an id share one list; for example, two sort fields with id 5 give
		// values {5: [first descriptor, second descriptor]}.
		for (SortByField field : sortFields) {
			Long fieldId = field.id;
			ItemDescriptor id = new AccurateItemDescriptor(fieldId, true,
					field.operator);
			List<ItemDescriptor> itemList = values.get(fieldId);
			if (itemList == null) {
				itemList = new ArrayList<ItemDescriptor>();
			}
			itemList.add(id);
			// The put is needed the first time, when the new list is not yet in the map;
			// re-putting an existing list changes nothing.
			values.put(fieldId, itemList);
		}
		this.groupByFields = groupedByFields;
		// A copy, so that adding the report id key does not change the caller's set or
		// groupByFields.
		Set<KeyField> keys = new HashSet<ItemSetDescriptor.KeyField>(
				groupedByFields);

		_ignoreTimeRange = ignoreTimeRange;
		_totalsOnly = totalsOnly;
		if (reportNames != null) {
			_reportNames = reportNames;

			// With report names present, every tracked item must also carry the report id.
			long reportId = QueryField.Type.REPORT_ID
					.convertIdToStoredId(10028);
			KeyField keyField = new KeyField(reportId, KeyOccur.MUST);
			keys.add(keyField);

			// With several names the record type stays null.
			if (reportNames.size() == 1) {
				String reportName = reportNames.get(0);
				if (rem != null) {
					reportRecordType = rem.getReportRecordType(reportName);
					// An unknown report falls back to a type with an empty virtual field set.
					if (reportRecordType == null) {
						// create a report record type with no virtual
						// fields
						Set<String> virtualFields = new HashSet<String>();
						reportRecordType = new ReportRecordType(reportName,
								virtualFields);
					}
				}
			}
		}

		_isd = new ItemSetDescriptor(keys, values);

		// create the top N report engine
		ReportEngineParameters rep = getTopNParam();
		// Replaces the report size of 5 set in getTopNParam with the caller's buffer size.
		rep.setTopNReportSize(bufferSize);

		Set<LicenseType> enfLic = new HashSet<GlobalEnums.LicenseType>();
		_tnre = new TopNReportEngine(_isd, reportRecordType, rep,
				null, enfLic);

		if (includeTotals) {
			_totalTnre = getTotalTNRE(sortFields);
		}
		// A null parameter means real time data is not merged in post.
		_realTimeResultParam = realTimeDataParam;
		if (_realTimeResultParam == null) {
			_realTimeResultParam = new RealTimeResultParam(
					IncludeRealTimeResult.DO_NOT_INCLUDE, null, -1L);
		}
	}

	/**
	 * Both keys are MUST, so the totals engine groups by report id and the total flag. Its value
	 * descriptors are built exactly as in the constructor, and it uses a fixed report size of 10
	 * and the TOPN engine type.
	 */
	private TopNReportEngine getTotalTNRE(
			List<SortByField> sortFields) {
		Set<KeyField> keys = new HashSet<ItemSetDescriptor.KeyField>();
		KeyField keyField = new KeyField(
				QueryField.Type.REPORT_ID
						.convertIdToStoredId(10028),
				KeyOccur.MUST);
		keys.add(keyField);
		KeyField keyfield2 = new KeyField(
				QueryField.Type.KEY
						.convertIdToStoredId(10039),
				KeyOccur.MUST);
		keys.add(keyfield2);

		HashMap<Long, List<ItemDescriptor>> values = new HashMap<Long, List<ItemDescriptor>>(
				sortFields.size());
		for (SortByField field : sortFields) {
			Long fieldId = field.id;
			ItemDescriptor id = new AccurateItemDescriptor(fieldId, true,
					field.operator);
			List<ItemDescriptor> itemList = values.get(fieldId);
			if (itemList == null) {
				itemList = new ArrayList<ItemDescriptor>();
			}
			itemList.add(id);
			values.put(fieldId, itemList);
		}

		Set<LicenseType> enfLic = new HashSet<GlobalEnums.LicenseType>();
		ItemSetDescriptor totalsIsd = new ItemSetDescriptor(keys, values);
		ReportEngineParameters rep = getTotalsTopNParam();
		return new TopNReportEngine(totalsIsd, null, rep,
				Model.ReportConfiguration.Engine_type.TOPN, enfLic);
	}

	/**
	 * Same sketch settings as the main engine, but with 10 output rows and no water marks set.
	 */
	private ReportEngineParameters getTotalsTopNParam() {
		ReportEngineParameters rep = new ReportEngineParameters();
		rep.setDefaultErrorRate(0.001); // error rate of the sketch (0.1%)
		rep.setAdaptivePrune(false); // no adaptive pruning
		rep.setMinSupport(0.0001); // track from very small frequencies up
									// to max frequency
		rep.setTopNReportSize(10); // up to 10 rows are output
		return rep;
	}

	/**
	 * Defaults for the main engine; the constructor replaces the report size.
	 */
	private ReportEngineParameters getTopNParam() {
		ReportEngineParameters rep = new ReportEngineParameters();
		rep.setDefaultErrorRate(0.001); // error rate of the sketch (0.1%)
		rep.setAdaptivePrune(false); // no adaptive pruning
		rep.setMinSupport(0.0001); // track from very small frequencies up
									// to max frequency
		rep.setTopNReportSize(5); // up to 5 rows are output
		rep.setTopNLowWaterMark(5); // retains at least 5 candidate keys
		rep.setTopNHighWaterMark(50); // high water mark of candidate keys
		return rep;
	}

	/**
	 * Returning null drops the time range from the index query.
	 */
	@Override
	protected Query getTimeRangeQuery() {
		if (_ignoreTimeRange)
			return null;
		else
			return super.getTimeRangeQuery();
	}

	/**
	 * Returns true for every record. In trend mode the engines are bypassed, so only the
	 * superclass sees the record.
	 */
	@Override
	public boolean processRecord(QueryRecord record) {
		if (queryTrendData) {
			super.processRecord(record);
		} else {
			if (_totalTnre != null) {
				_totalTnre.processRecord(record);
			}
			_tnre.processRecord(record);
		}
		return true;
	}

	/**
	 * Uses the query's buffer size and default settings for the other parameters.
	 */
	@Override
	public List<QueryRecord> getResult() {
		GetParameters params = new GetParameters();
		params.size = super.getBufferSize();
		return getResult(params);
	}

	/**
	 * Returns null while running or once the engine has been collected.
	 */
	@Override
	public List<QueryRecord> getResult(GetParameters params) {
		// the results from this query are only available upon completion...
		// and they don't change after completion (unlike stream queries)...
		if (this.isRunning()) {
			return null;
		}

		List<ReportRecord> records = getTrackedObjectValues(params);
		if (records == null) {
			return null;
		}
		// Copies the ReportRecord list into a QueryRecord list.
		List<QueryRecord> ret = new ArrayList<QueryRecord>();
		ret.addAll(records);
		return ret;
	}

	/**
	 * Returns null while running. A comma list such as "a:sum,b" becomes ["a:sum", "b"].
	 */
	public List<Map<String, String>> getTrendData(String evFields) {
		if (this.isRunning()) {
			return null;
		}

		if (evFields == null || evFields.length() == 0) {
			return processQueryRecordsForTrend(evFieldsForTrend);
		}
		return processQueryRecordsForTrend(evFields.split(","));
	}

	/**
	 * Returns one map per timestamp and group bucket. It maps the timestamp field name to the
	 * timestamp, the group field to its value when grouping by a real field, and each
	 * "field:operator" key to the folded value or "null".
	 */
	private List<Map<String, String>> processQueryRecordsForTrend(
			String[] evFieldsForTrend) {
		List<Map<String, String>> allTrendFieldDataList = new ArrayList<Map<String, String>>();

		EvFieldCatalog _catalog = EvFieldCatalog.getInstance();
		// This name is the timestamp column key, and also the single bucket name when no real
		// group field is used.
		String timestampFldName = _catalog.getEvFieldDef(
				23036).getName();

		String groupByFldName = null;
		long groupByFldLong = 0L;

		// With zero or several keys, groupByFldName stays null and every record of a timestamp
		// shares one bucket.
		if (groupByFields != null && groupByFields.size() == 1) {
			KeyField grpByFld = groupByFields.iterator().next();
			groupByFldLong = grpByFld.getId();
			groupByFldName = _catalog.getEvFieldDef((int) groupByFldLong)
					.getName();
			LogUtil.debug(clazz.getName(), "Group_by_field is: "
					+ groupByFldName);
		}

		// Only logs; processing goes on without a group field.
		if (groupByFldLong == 0) {
			LogUtil.info(clazz.getName(),
					"Invalid Group_by_field specified " + groupByFields);
		}

		// An empty field list returns an empty list before the cache is built.
		if (evFieldsForTrend == null || evFieldsForTrend.length == 0) {
			return allTrendFieldDataList;
		}

		LogUtil.debug(clazz.getName(), "Processing Trend data for report: "
				+ this._reportNames + ", evFields: " + evFieldsForTrend);
		LogUtil.debug(clazz.getName(),
				"No. of ReportRecord objects available: " + records.size());

		// The cache is filled only once; later calls with other field lists read the same buckets.
		if (timestampQueryRecordListMap == null) {
			timestampQueryRecordListMap = new HashMap<Long, Map<String, List<QueryRecord>>>();

			for (QueryRecord record : records) {

				Long timestamp = record.getPartitionTimestamp();

				// For example, with an interval of 300000 a partition timestamp of 600000 is on a
				// boundary, not real time, and becomes 900000.
				timestamp = getPartitionEndTimestamp(timestamp);
				String grpByFldValue = null;
				// Total records go to TOTAL_RECORD_STR whatever their group field holds.
				if (this.isRecordATotalRecord(record)) {
					grpByFldValue = TOTAL_RECORD_STR;
				} else {
					// The bucket name is the group field's display string; a record without that
					// field is skipped.
					if (groupByFldName != null
							&& !groupByFldName.equals(timestampFldName)) {
						QueryField grpByField = record.getField(groupByFldLong);
						if (grpByField == null) {
							LogUtil.info(clazz.getName(),
									"Invalid group_by_field specified, proceed to next record");
							continue;
						}
						grpByFldValue = record.getField(groupByFldLong)
								.getDisplayString();
						LogUtil.debug(clazz.getName(),
								"Group_by_field Value: " + grpByFldValue);
					} else {
						// When grouping by the timestamp field itself, each timestamp has one
						// bucket named after that field.
						grpByFldValue = timestampFldName;
					}

					if (grpByFldValue == null) {
						LogUtil.debug(clazz.getName(),
								"No value available for the specified group_by_field, proceed to next record");
						continue;
					}
				}

				// A real group value evicts the timestamp's totals bucket, and a total record is
				// kept only while the totals bucket is the timestamp's only bucket. So totals
				// remain only for timestamps with no real records.
				if (timestampQueryRecordListMap.containsKey(timestamp)) {
					Map<String, List<QueryRecord>> recordsOfTimestamp = timestampQueryRecordListMap
							.get(timestamp);

					if (recordsOfTimestamp.containsKey(grpByFldValue)) {
						// Has caching records for grpByFldValue

						if (!grpByFldValue.equalsIgnoreCase(TOTAL_RECORD_STR)) {
							// Add the record to the existing record list
							// of grpByFldValue
							recordsOfTimestamp.get(grpByFldValue).add(record);
							LogUtil.debug(clazz.getName(),
									"Record added to cache of grpByFldValue: "
											+ grpByFldValue);

							// Since we have real record of grpByFldValue,
							// so remove TOTAL cached record
							List<QueryRecord> totalRecordCache = recordsOfTimestamp
									.remove(TOTAL_RECORD_STR);

							if (totalRecordCache != null) {
								LogUtil.debug(clazz.getName(),
										"TotalRecord cache removed for timestamp: "
												+ timestamp
												+ ", after adding caching records for grpByFldValue: "
												+ grpByFldValue);
							}
						} else {
							// Further total records are appended only while totals are alone at
							// this timestamp.
							if (recordsOfTimestamp.size() == 1
									&& recordsOfTimestamp
											.containsKey(TOTAL_RECORD_STR)) {
								// add this TOTAL record only if the only
								// caching item is the TOTAL record
								recordsOfTimestamp.get(grpByFldValue).add(
										record);
							}
						}
					} else {
						// No caching records for grpByFldValue
						List<QueryRecord> recordListOfADevice = new ArrayList<QueryRecord>();
						// Unlike a new timestamp, this path does not add the value to
						// mGroupByFieldValues.
						if (!grpByFldValue.equalsIgnoreCase(TOTAL_RECORD_STR)) {
							recordListOfADevice.add(record);
							recordsOfTimestamp.put(grpByFldValue,
									recordListOfADevice);

							// Since we have real record of grpByFldValue, so remove TOTAL cached record
							List<QueryRecord> totalRecordCache = recordsOfTimestamp
									.remove(TOTAL_RECORD_STR);

							if (totalRecordCache != null) {
								LogUtil.debug(clazz.getName(),
										"TotalRecord cache removed for timestamp: "
												+ timestamp
												+ ", after adding caching records for grpByFldValue: "
												+ grpByFldValue);
							}
						} else {
							// This branch means no totals bucket exists here while other buckets
							// do, so the test is false and the total record is dropped.
							if (recordsOfTimestamp.size() == 1
									&& recordsOfTimestamp
											.containsKey(TOTAL_RECORD_STR)) {
								// add this TOTAL record only if the only
								// caching item is the TOTAL record
								recordsOfTimestamp.get(grpByFldValue).add(
										record);
							}
						}
					}
				} else {
					// No caching records for timestamp
					List<QueryRecord> recordListOfADevice = new ArrayList<QueryRecord>();
					// The first record of a timestamp opens its bucket, even a total one, whose
					// name is then also added to mGroupByFieldValues.
					Map<String, List<QueryRecord>> recordsOfTimestamp = new HashMap<String, List<QueryRecord>>();
					recordListOfADevice.add(record);
					recordsOfTimestamp.put(grpByFldValue, recordListOfADevice);
					mGroupByFieldValues.add(grpByFldValue);
					timestampQueryRecordListMap.put(timestamp,
							recordsOfTimestamp);
				}
			}
		}

		LogUtil.debug(clazz.getName(), "Cached timestamps: "
				+ timestampQueryRecordListMap.size());
		LogUtil.debug(clazz.getName(), timestampQueryRecordListMap.keySet());
		// Runs after the cache is built, so each ideal timestamp gets a bucket before output.
		this.populateMissingTrendData();

		// Output order follows HashMap iteration, not time order.
		for (Map.Entry<Long, Map<String, List<QueryRecord>>> entry : timestampQueryRecordListMap
				.entrySet()) {
			// for each timestamp and for each evFields...generate trend data...

			Long timestamp = entry.getKey();
			Map<String, List<QueryRecord>> recordsOfADevice = entry.getValue();

			for (Entry<String, List<QueryRecord>> deviceRecordsEntry : recordsOfADevice
					.entrySet()) {
				Map<String, String> dataPointMap = new LinkedHashMap<String, String>();
				dataPointMap.put(timestampFldName, timestamp.toString());
				String cachedGrpFldValue = deviceRecordsEntry.getKey();
				// The group column is added only when grouping by a real field other than the
				// timestamp.
				if (groupByFldName != null
						&& !groupByFldName.equals(timestampFldName)) {
					dataPointMap.put(groupByFldName, cachedGrpFldValue);
				}

				List<QueryRecord> recordList = deviceRecordsEntry.getValue();

				for (int i = 0; i < evFieldsForTrend.length; i++) {
					if (evFieldsForTrend[i] == null
							|| evFieldsForTrend[i].length() == 0) {
						continue;
					}

					// Only a spec with exactly one colon picks an operator; "name" or "a:b:c" keep
					// the default sum.
					String[] evFieldAndOp = evFieldsForTrend[i].split(":");
					long fieldIdAfterConversion = 0L;
					int evFieldForTrend = 0;

					EvFieldDef evFieldDefOfTrendField = null;
					// An unknown name ends with evFieldDefOfTrendField null, either from the
					// exception or from a null return.
					try {
						evFieldDefOfTrendField = _catalog
							.getEvFieldDefByName(evFieldAndOp[0]);
					} catch (CatalogException e) {
						// an unknown name is handled below
					}
					if (evFieldDefOfTrendField != null) {
						evFieldForTrend = evFieldDefOfTrendField.getId();
					} else {
						// invalid ev field specified, no data point can
						// be computed for this ev field in the query result.
						LogUtil.info(clazz.getName(),
								"Invalid EvField specified for trend, can not proceed, "
										+ evFieldAndOp[0]);
						continue;
					}

					FieldOperator trendOperator = FieldOperatorFactory
							.getOperator("sum");

					if (evFieldAndOp.length == 2) {
						trendOperator = FieldOperatorFactory
								.getOperator(evFieldAndOp[1]);
						if (trendOperator == null) {
							LogUtil.info(clazz.getName(),
									"Invalid Operator specified: "
											+ evFieldAndOp[1]
											+ ". Defaulting to 'sum'");
							trendOperator = FieldOperatorFactory
									.getOperator("sum");
						}
					}

					// The output key uses the catalog name and the operator's own name, not the
					// raw spec text.
					String evFldAndOp = evFieldDefOfTrendField.getName() + ":"
							+ trendOperator.getName();

					// Records store the operator's result under an id converted by its result
					// type, so this is the id to look up.
					fieldIdAfterConversion = trendOperator.resultFieldType()
							.convertIdToStoredId(evFieldForTrend);
					List<QueryField> trendFieldList = new ArrayList<QueryField>();

					for (int j = 0; j < recordList.size(); j++) {
						ReportRecord repRecord = (ReportRecord) recordList
								.get(j);
						// Total records are skipped, so a bucket holding only totals, like an
						// empty gap-filled bucket, gives "null".
						if (isRecordATotalRecord(repRecord)) {
							// skip total record...
							LogUtil.debug(clazz.getName(),
									"Got a Report_total record, skipping it");
							continue;
						}

						QueryField queryField = recordList.get(j).getField(
								fieldIdAfterConversion);
						if (queryField != null) {
							trendFieldList.add(queryField);
						} else {
							LogUtil.info(clazz.getName(), "QueryField is null");
						}
					}

					// The operator folds the collected fields into this field, which starts at 0.
					QueryField resultField = new ReportField(evFieldForTrend, 0L);

					if (trendFieldList.size() > 0) {
						trendOperator
								.operate(resultField, trendFieldList, null);
						dataPointMap.put(evFldAndOp, resultField.getValue()
								.toString());
					} else {
						dataPointMap.put(evFldAndOp, "null");
					}

					LogUtil.debug(clazz.getName(), evFldAndOp
							+ ": adding data point to trend data: "
							+ dataPointMap);
				}
				// A map is added for every bucket, even when each requested field was skipped.
				allTrendFieldDataList.add(dataPointMap);
			}
		}
		LogUtil.debug(clazz.getName(), "\n\nTrend data: ");
		// Parses each timestamp value back to a long, so it relies on the timestamp key set above.
		this.printTrendData(allTrendFieldDataList);
		LogUtil.debug(clazz.getName(), "\n");
		return allTrendFieldDataList;
	}

	/*
	 * Returns the end time of the partition where the given timestamp lies,
	 * i.e. the timestamp plus the store interval. Real time data of the 5
	 * minute store, as well as timestamps of the day and week stores, are
	 * returned unchanged.
	 */
	public long getPartitionEndTimestamp(long timestamp) {
		// storeForTrend must be set before this call, because its name and interval are read.
		if (!timestampRealtime(timestamp)
				&& (!storeForTrend.get_name().equalsIgnoreCase(
						"reportDayStore")
						&& !storeForTrend.get_name().equalsIgnoreCase(
								"reportWeekStore"))) {
			timestamp += storeForTrend.getInterval();
		}
		return timestamp;
	}

	// For the 5 minute store, real time records have timestamps that are not
	// on an interval boundary
	private boolean timestampRealtime(long timestamp) {
		// With an interval of 300000, 600000 is on a boundary and so not real time, while 601234
		// is real time.
		if (isStore5min()) {
			return (timestamp % storeForTrend.getInterval() != 0);
		}
		return false;
	}

	private boolean isStore5min() {
		return storeForTrend != null
				&& storeForTrend.get_name().equalsIgnoreCase("report5MinStore");
	}

	/**
	 * A record is a total when field 10039 is present and its value reads "true" in any case.
	 */
	private boolean isRecordATotalRecord(QueryRecord record) {
		if (record.hasField(10039)
				&& record.getField(10039L)
						.getValue().toString().equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Adds two optional clauses: an OR of the report names, and a required total flag of "true".
	 */
	@Override
	protected void getSubclassIndexedConstraints(List<Query> queryList) {
		super.getSubclassIndexedConstraints(queryList);
		BooleanQuery reportConstraint = new BooleanQuery();

		long reportId = QueryField.Type.REPORT_ID
				.convertIdToStoredId(10028);

		// multiple report names are OR-ed
		if (_reportNames != null && _reportNames.size() > 0) {
			for (String reportName : _reportNames) {
				FieldConstraint fc = new StringConstraint(reportId,
						FieldConstraint.Inclusion.INCLUDE, new String[] {
							reportName
						});
				// SHOULD clauses in one BooleanQuery, so a record matches if it has any of the
				// names.
				reportConstraint.add(fc.toLuceneQuery(), Occur.SHOULD);
			}
			queryList.add(reportConstraint);
		}

		if (_totalsOnly) {
			// constrain to total records...
			BooleanQuery totalsConstraint = new BooleanQuery();
			long totalId = QueryField.Type.KEY
					.convertIdToStoredId(10039);
			FieldConstraint fc = new StringConstraint(totalId,
					FieldConstraint.Inclusion.INCLUDE, new String[] {
						"true"
					});
			// The single MUST clause keeps only records whose total flag equals "true".
			totalsConstraint.add(fc.toLuceneQuery(), Occur.MUST);
			queryList.add(totalsConstraint);
		}

	}

	/**
	 * Returns null while running, or after marking the query DEFUNCT when the softened engine was
	 * collected.
	 */
	public Map<SortByField, List<QueryRecord>> getMultiValueResult(
			int bufferSize) {
		// the results from this query are only available upon completion...
		// and they don't change after completion (unlike stream queries)...
		if (this.isRunning()) {
			return null;
		}

		// Restoring under _resultLock keeps softenResourceReference from nulling _tnre between the
		// check and the use. A later softening leaves the engine strong, because _softReference is
		// already set.
		synchronized (_resultLock) {
			if (_tnre == null && _softReference != null) {
				_tnre = _softReference.get();
				if (_tnre == null) {
					status.state = QueryTask.Status.State.DEFUNCT;
					return null;
				}
			}

			return _tnre.getMultiValueTopN(bufferSize);
		}
	}

	/**
	 * Follows the same running check and restore step as getMultiValueResult.
	 */
	public List<ReportRecord> getAllRecordResult() {
		// the results from this query are only available upon completion...
		// and they don't change after completion (unlike stream queries)...
		if (this.isRunning()) {
			return null;
		}

		synchronized (_resultLock) {
			if (_tnre == null && _softReference != null) {
				_tnre = _softReference.get();
				if (_tnre == null) {
					status.state = QueryTask.Status.State.DEFUNCT;
					return null;
				}
			}

			return _tnre.getAllRecords();
		}
	}

	@Override
	public void softenResourceReference() {
		synchronized (_resultLock) {
			if (_softReference == null && _tnre != null) {
				_softReference = new SoftReference<TopNReportEngine>(_tnre);
				_tnre = null;
			}
		}
	}

	/**
	 * Lists total records first, then the main top N. Returns null if the softened engine was
	 * collected.
	 */
	private List<ReportRecord> getTrackedObjectValues(GetParameters params) {
		synchronized (_resultLock) {
			List<ReportRecord> ret = new ArrayList<ReportRecord>();
			if (_tnre == null && _softReference != null) {
				_tnre = _softReference.get();

				if (_tnre == null) {
					status.state = QueryTask.Status.State.DEFUNCT;
					return null;
				}
			}

			// The -1 size passed with false flags asks the totals engine for its records, unlike
			// the main engine, which is capped by params.size.
			if (_totalTnre != null && params.includeTotals) {
				ret.addAll(_totalTnre.getTopN(
						-1, false, false));

			}
			// Sort fields in the parameters select the engine's re-sorting overload.
			if (params.sortByFields != null) {
				ret.addAll(_tnre.getTopN(params.size,
						params.excludeRecWithoutSortField, params.sizeFixed,
						params.sortByFields));
			} else {
				ret.addAll(_tnre.getTopN(params.size,
						params.excludeRecWithoutSortField, params.sizeFixed));
			}
			return ret;
		}
	}

	// handle real time data here
	@Override
	public void post() {
		super.post();

		if ((!queryTrendData)
				|| (isStore5min() && Util
						.isEndTimeCurrent(super.getEndTime()))) {
			this.processRealTimeRecords(System.currentTimeMillis());
		}
	}

	/**
	 * ts is the current time; live records are stamped with its minute boundary so they fall into
	 * one partition.
	 */
	void processRealTimeRecords(long ts) {
		long minBoundaryTimestamp = Util.getMinuteBoundaryTimestamp(ts);
		List<TopNReportEngine> engines = _realTimeResultParam
				.getReportEngines();
		// The parameter object decides from ts and the query end time whether live data applies.
		boolean processRealTimeRecords = _realTimeResultParam
				.shouldProcessRecords(ts, this.getEndTime());
		if ((engines != null) && processRealTimeRecords) {
			// Only the indexed part of the condition filters live records.
			FieldConstraints filter = this.getCondition()
					.getIndexedConstraints();

			for (TopNReportEngine engine : engines) {
				// Totals-only queries skip the live top N and take just each engine's total
				// record.
				if (!this._totalsOnly) {
					// get current top N at the engine
					List<ReportRecord> topN = engine.getTopN(
							super.getBufferSize(), false, false);
					// add them to the result
					for (ReportRecord record : topN) {
						// adjust record partition timestamp to current minute boundary
						record.setPartitionTimestamp(minBoundaryTimestamp);
						if ((filter == null) || filter.match(record))
							this.processRecord(record);
					}
				}

				// A total record is taken from every engine, but in trend mode it is not fed into
				// the result.
				ReportRecord totalRecord = engine.getCurrentTotalRecord();
				// adjust record partition timestamp to current minute boundary
				totalRecord.setPartitionTimestamp(minBoundaryTimestamp);
				if (!queryTrendData)
					this.processRecord(totalRecord);
			}

			// Widens the result window from the last rotation up to ts.
			adjustResultStartTime(_realTimeResultParam.calcLastRotation(ts));
			adjustResultEndTime(ts);
		}
	}

	/**
	 * Adds empty buckets for ideal timestamps that have no records. If no group value was seen,
	 * the timestamp field name is used, matching the bucket name used when no real group field is
	 * set. The buckets stay in the cache for later calls.
	 */
	private synchronized void populateMissingTrendData() {
		if (mIdealTimeStampsForTrend == null) {
			return;
		}

		if (mGroupByFieldValues.isEmpty()) {
			EvFieldCatalog _catalog = EvFieldCatalog.getInstance();
			String timestampFldName = _catalog.getEvFieldDef(
					23036).getName();
			mGroupByFieldValues.add(timestampFldName);
		}

		for (long timeStamp : mIdealTimeStampsForTrend) {
			if (!timestampQueryRecordListMap.containsKey(timeStamp)) {
				LogUtil.debug(clazz.getName(),
						"Missing time was - " + new Date(timeStamp));
				Map<String, List<QueryRecord>> recordsOfTimestamp = new HashMap<String, List<QueryRecord>>();
				for (String grpByFldValue : mGroupByFieldValues) {
					List<QueryRecord> recordListOfGrpByFieldValue = new ArrayList<QueryRecord>();
					recordsOfTimestamp.put(grpByFldValue,
							recordListOfGrpByFieldValue);
				}
				timestampQueryRecordListMap.put(timeStamp, recordsOfTimestamp);
			}
		}
	}

	/**
	 * Logs each data point with its timestamp shown as a Date.
	 */
	private void printTrendData(
			List<Map<String, String>> allTrendFieldDataList) {
		// for debugging only...
		EvFieldCatalog _catalog = EvFieldCatalog.getInstance();
		String timestampFldName = _catalog.getEvFieldDef(
				23036).getName();
		for (Map<String, String> data : allTrendFieldDataList) {
			String timeStamp = data.get(timestampFldName);
			Date date = new Date(Long.parseLong(timeStamp));
			LogUtil.debug(clazz.getName(), "Time - " + date + "Data - " + data);
		}
	}

	/**
	 * Gives a one-line summary of the task, its report names, trend settings and index query.
	 */
	@Override
	public String toString() {
		return "Task ID: " + this.getID() + " Report Names: " + _reportNames
				+ " IsTrended?" + queryTrendData + " Trend Fields: "
				+ Arrays.toString(evFieldsForTrend) + " Lucene Query: "
				+ getQuery();
	}
}
