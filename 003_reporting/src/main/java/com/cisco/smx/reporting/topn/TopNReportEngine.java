package com.cisco.smx.reporting.topn;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.eventing.engine.store.RecordHandler;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.ReportRecordType;
import com.cisco.smx.eventing.event.catalog.CatalogException;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.EvField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.typecatalog.EventFieldType;
import com.cisco.smx.eventing.event.typecatalog.EventType;
import com.cisco.smx.reporting.ReportEngineParameters;
import com.cisco.smx.reporting.query.PagenateQuery;
import com.cisco.smx.reporting.topn.itemset.Item;
import com.cisco.smx.reporting.topn.itemset.ItemDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSet;
import com.cisco.smx.reporting.topn.itemset.ItemSetDescriptor;
import com.cisco.smx.reporting.topn.itemset.ItemSetSortComparator;

import global_enums.GlobalEnums;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Model;

/**
 * Counts event records into item sets keyed by the set of key-field values present in each record,
 * and prunes losing item sets once the descriptor asks for it. The current generation is swapped
 * to the previous one by swapRecords so both can be reported.
 */
public class TopNReportEngine implements RecordHandler {
	private Model.ReportConfiguration.Engine_type _engineType = Model.ReportConfiguration.Engine_type.TOPN;
	/**
	 * Keyed by the set of key fields found in a record, so two records share an item set only when
	 * the same optional key fields are present with equal values.
	 */
	private HashMap<Set<QueryField>, ItemSet> _curGenItemSets = new HashMap<Set<QueryField>, ItemSet>();
	private HashMap<Set<QueryField>, ItemSet> _prevGenItemSets;
	private volatile boolean _pauseRecordProcessing = false;
	private Set<GlobalEnums.LicenseType> _enforcedLicenses = new HashSet<GlobalEnums.LicenseType>();
	private Set<Long> _licensedDevices = new HashSet<Long>();

	// device ID used when a record does not have a device ID field (device-less record)
	private static final Long INVALID_DEVICE_ID = -1L;

	/**
	 * Guards only the reference to _licensedDevices. The set passed to setLicensedDevices is
	 * stored as given, so callers must not mutate it afterwards.
	 */
	private Object _filteredDeviceSetLock = new Object();

	private ReportRecordType _recordType;

	public static final EvFieldCatalog _catalog = EvFieldCatalog.getInstance();

	private static final DeviceInventory _dvcInventory = DeviceInventory
			.getInstance();

	private List<PagenateQuery.SortByField> _sortByFields;

	private Set<String> _keyFieldNames;

	// Field _disabled is used as fast-reference of the engine's disabled status
	private boolean _disabled = false;

	private ItemSetDescriptor _curGenIsd;

	private ItemSetDescriptor _prevGenIsd;

	/**
	 * Key values carried over from earlier generations. A new item set that shares any one of
	 * these values is allocated as an alumni item set with a boost factor.
	 */
	private final HashSet<QueryField> _alumniSet = new HashSet<QueryField>();

	// Used to determine which EventTypes are of interest for this TopNReportEngine
	// Key = EventType ID, Value = Boolean whether interested or not
	private final HashMap<Long, Boolean> _eventTypeInterestMap = new HashMap<Long, Boolean>();

	// key fields of the item set descriptor
	private final Set<ItemSetDescriptor.KeyField> _keyFieldSet;

	/**
	 * Built once in the constructor with load factor 1 and never changed; isEventTypeOfInterest
	 * relies on it staying fixed, because interest results are cached per event type.
	 */
	private final HashSet<Long> _keyFieldIdSet;

	// report engine parameters
	private final ReportEngineParameters _rep;

	// List of MatchField objects to match against an event to determine whether it can update this TopNReportEngine
	private List<MatchField> _matchFields;

	/**
	 * Counts the extra prune rounds within one processRecord call. It is reset to 0 afterwards,
	 * and while it is above 0 it shrinks the boost factor.
	 */
	protected int _pruneRound = 0;

	/**
	 * Caps the adaptive prune loop in processRecord, so a single record triggers at most one
	 * initial prune plus 5 more.
	 */
	private static final int _max_prune_round = 5;

	protected float _alumniBoostFactor = 0;
	// item stats, record topN item numbers every event for logging purpose
	protected int _itemStat = 0;

	protected int _alumniCount = 0;

	// logging
	protected final String _className = TopNReportEngine.class.getName();

	public TopNReportEngine(ItemSetDescriptor isd, ReportRecordType recordType,
			ReportEngineParameters rep, Model.ReportConfiguration.Engine_type engineType,
			Set<GlobalEnums.LicenseType> licenses){
		this(isd, recordType, rep, engineType, licenses, new ArrayList<MatchField>().iterator());
	}

	public TopNReportEngine(ItemSetDescriptor isd, ReportRecordType recordType,
			ReportEngineParameters rep, Model.ReportConfiguration.Engine_type engineType,
			Set<GlobalEnums.LicenseType> licenses, Iterator<MatchField> matchFields) {
		_curGenIsd = isd;
		_recordType = recordType;
		_rep = rep;
		_enforcedLicenses.addAll(licenses);
		_engineType = engineType;

		_keyFieldSet = _curGenIsd.getKeyFields();
		// Capacity equals the key count and the load factor is 1, so the set is sized exactly and
		// never rehashes.
		_keyFieldIdSet = new HashSet<Long>(_keyFieldSet.size(), 1);
		for (final ItemSetDescriptor.KeyField keyField : _keyFieldSet) {
			_keyFieldIdSet.add(keyField.getId());
		}

		_matchFields = new ArrayList<MatchField>();
		while (matchFields.hasNext()) {
			_matchFields.add(matchFields.next());
		}
		if (_matchFields.isEmpty()) {
			// getMatchFields then returns null instead of an empty iterator;
			// MatchField.isEventMatch receives that null.
			_matchFields = null; // no need to retain an empty list
		}
	}

	/**
	 * Returns whether the given event type interests this TopNReportEngine (is
	 * worth querying against). Consults the internal interest map _eventTypeInterestMap to determine
	 * if this TopNReportEngine is interested, and if not yet known, puts the result in the interest map.
	 *
	 * @param eventType the EventType to check
	 */
	private boolean isEventTypeOfInterest(EventType eventType) {
		// Report record types skip the interest check and are never cached.
		if (eventType == null || eventType instanceof ReportRecordType)
		{
			return true; // if event type is null or a report record type, we are always of interest
		}

		final Long eventTypeId = new Long(eventType.getID());
		Boolean isOfInterest;
		// The check and the put happen under one lock, so concurrent callers compute and cache an
		// event type's interest only once.
		synchronized (_eventTypeInterestMap)
		{
			isOfInterest = _eventTypeInterestMap.get(eventTypeId);
			if (isOfInterest != null)
			{
				return isOfInterest.booleanValue();
			}
			// look through all fields of the event type for a key field
			for (final EventFieldType fieldType : eventType.getFieldTypes())
			{
				try
				{
					// One key field of the event type is enough to mark the type as of interest;
					// the remaining fields are not examined.
					final long fieldId = _catalog.getEvFieldDefByName(fieldType.getName()).getId();
					if (_keyFieldIdSet.contains(fieldId))
					{
						_eventTypeInterestMap.put(eventTypeId, Boolean.TRUE);
						return true;
					}
				}
				catch (final CatalogException expn)
				{
					LogUtil.warn(_className, "On EventType=", eventType.getName(), expn);
					// This result is not cached, so the catalog lookup is tried again on the next
					// event of this type.
					return false; // return immediately because the catalog is missing a field
				}
			}
			// if we got to here, the new event type is of no interest to this TopNReportEngine, so record the fact and leave it be
			LogUtil.info(_className, "Report \"" + _recordType.getName() + "\" will ignore all \"" + eventType.getName()
					+ "\" events; no fields of interest.");
			_eventTypeInterestMap.put(eventTypeId, Boolean.FALSE);
		}
		return false;
	}

	public Set<GlobalEnums.LicenseType> getEnforcedLicenses() {
		return _enforcedLicenses;
	}

	public void setEnforcedLicenses(Set<GlobalEnums.LicenseType> enforcedLicenses) {
		_enforcedLicenses = enforcedLicenses;
	}

	public Set<Long> getKeyFieldIds() {
		return Collections.unmodifiableSet(_keyFieldIdSet);
	}

	public Set<ItemSetDescriptor.KeyField> getKeyFields() {
		return Collections.unmodifiableSet(_keyFieldSet);
	}

	public ReportRecordType getReportRecordType() {
		return _recordType;
	}

	public String toString() {
		return "TopNReportEngine name : " + _recordType + " keys "
				+ _keyFieldSet;
	}

	public boolean countHit(){
		return true;
	}

	/**
	 * Accept an event record into the system by finding/creating an item set
	 * corresponding to the correct key values and adding the event.
	 *
	 * @return  true, if we should continue executing rules on this event; false, do not proceed processing this event
	 */
	public boolean processRecord(QueryRecord evObject) {
		// Disabled, paused, unlicensed or non-matching records still return true, so rule
		// execution for the event continues; this engine just does not count them.
		if(_disabled){
			return true;
		}
		if (evObject == null || _pauseRecordProcessing)
		{
			return true;
		}
		// skip events from devices not covered by the enforced licenses
		if (!_enforcedLicenses.isEmpty())
		{
			// NOTE: defaulting to invalid device id means records without device id field will also pass filtering
			Long deviceId = INVALID_DEVICE_ID;
			// field 4 holds the device id
			final QueryField deviceIdField = evObject.getField(EvFieldCatalog.EVENT_SRC_ID);
			if (deviceIdField != null) {
				// The cast assumes field 4 always carries a Long value.
				deviceId = (Long)evObject.getField(EvFieldCatalog.EVENT_SRC_ID).getValue();
			}
			if (!isLicensedDevice(deviceId)) {
				return true;
			}
		}

		if(!MatchField.isEventMatch(getMatchFields(), evObject)) {
			return true;
		}
		// check if engine is interested in this event type (if not, short-circuit)
		// NOTE: we check event type interest after applying license filter because interest map look-up not cheap
		if (!isEventTypeOfInterest(evObject.getEventType())) {
			return true;
		}
		// collect the key fields present in this record.
		final HashSet<QueryField> keyFields = new HashSet<>(_keyFieldSet.size(), 1);
		QueryField key;
		for (final ItemSetDescriptor.KeyField keyField : _keyFieldSet) {
			// The cast to EvField throws ClassCastException if a record returns some other
			// QueryField implementation.
			key = (EvField) evObject.getField(keyField.getId());
			// a mandatory key field must be present
			if (key == null && keyField.getOccur() == ItemSetDescriptor.KeyField.KeyOccur.MUST) {
				return true;
			}
			if (key != null) {
				keyFields.add(key);
			}
		}

		// Lookup, insert and pruning must be atomic with respect to getTopN, clear and
		// swapRecords, which lock the same monitor.
		synchronized (this) {
			ItemSet itemSet = _curGenItemSets.get(keyFields);
			if (itemSet != null) {
				// hit the right item Set.
				itemSet.addRecord(evObject);
				return true;
			}
			// Only item sets created for the first time reach here. An existing item set keeps the
			// kind it was allocated with.
			if (isAlumni(keyFields)) {
				_alumniCount++;
				itemSet = _curGenIsd.allocateAlumniItemSet(keyFields, calculateAlumniBoostFactor());// equivalent
				// of next generation
			} else {// normal case
				itemSet = _curGenIsd.allocateItemSet(keyFields);
			}
			itemSet.addRecord(evObject);
			// The item set is inserted before pruning, so the new entry can itself be removed in
			// the same call.
			_curGenItemSets.put(keyFields, itemSet);
			_itemStat++;

			// reach the TopN high watermark, prune all losers from our table.
			// check whether adaptive pruning is required
			if (_curGenIsd.shouldPrune()) {// for adaptive pruning.
				prune();
				// at high watermark and isAdaptivePrune, keep pruning until
				// alumni count=0 or 5 rounds passed
				// we can't use topN high water mark here. Because pruning will
				// occur only after this number
				// is reached.
				// However, if alumni count is 0, after high water mark, no more
				// prune will occur.
				// Then topN table will continue to grow, causing OOM.
				while (isHighMarkReached()) {
					_pruneRound++;
					LogUtil.getLogger().fine("prune round = " + _pruneRound
							+ "item count" + _itemStat);
					prune();
				}
				_pruneRound = 0;
				// Called only after a prune, so whatever the descriptor tracks in these IDs is
				// reset for the next watermark crossing.
				_curGenIsd.clearFullValueFieldIds();
			}
		}

		return true;
	}

	public synchronized void prune(){
		final Iterator<Map.Entry<Set<QueryField>, ItemSet>> itemSetIt = _curGenItemSets
				.entrySet().iterator();
		// The first prune uses a boost of 1. Later rounds use 1/16^round when adaptive, or 0
		// otherwise.
		float thresholdBoost = 1;
		if (_pruneRound > 0) {
			thresholdBoost = calculateAlumniBoostFactor();
		}
		while (itemSetIt.hasNext()) {
			final ItemSet itemSet = itemSetIt.next().getValue();
			if (itemSet.shouldPrune(thresholdBoost)) {
				// Removal goes through the iterator so the map can be modified during iteration,
				// and _itemStat stays equal to the map size.
				itemSetIt.remove();
				_itemStat--;
			}
		}
	}

	/**
	 * Computed once and cached. Stored IDs are converted through the operator's result field type,
	 * unlike the raw IDs used by getTopN.
	 */
	public List<PagenateQuery.SortByField> getDrivingFields() {
		if (_sortByFields != null) {
			return _sortByFields;
		}
		_sortByFields = new ArrayList<PagenateQuery.SortByField>();

		for (final Long l : _curGenIsd.getValueFieldIds()) {
			final long fieldId = l.longValue();
			final List<ItemDescriptor> itemDescList = _curGenIsd
					.getValueDescriptor(fieldId);
			//for each itemDesc, we should add a SortByField.
			for (final ItemDescriptor item : itemDescList) {
				final long Id = item.getOperator().resultFieldType()
						.convertIdToStoredId((int) fieldId);
				final PagenateQuery.SortByField sbField = new PagenateQuery.SortByField(
						Id, item.getOperator());
				_sortByFields.add(sbField);
			}
		}
		return _sortByFields;
	}


	public Set<String> getKeyFieldNames()
	{
		// Cached on first call. This is unsynchronized, so concurrent first calls may each build a
		// set; the results are equal.
		if (_keyFieldNames != null)
		{
			return _keyFieldNames;
		}
		final EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		final HashSet<String> keyFieldNames = new HashSet<String>(_keyFieldSet.size(), 1);
		for (final ItemSetDescriptor.KeyField keyField : _keyFieldSet)
		{
			keyFieldNames.add(catalog.getEvFieldDef((int) keyField.getId()).getName());
		}
		_keyFieldNames = keyFieldNames;
		return _keyFieldNames;
	}

	public List<ReportRecord> getTopN(int topNResults,
			boolean excludeItemSetWithoutSortField, boolean sizeFixed) {
		final List<PagenateQuery.SortByField> sortFields = new ArrayList<PagenateQuery.SortByField>();
		for (final Long l : _curGenIsd.getValueFieldIds()) {
			final long id = l.longValue();
			final List<ItemDescriptor> itemDescList = _curGenIsd.getValueDescriptor(id);
			for (final ItemDescriptor item : itemDescList) {
				final PagenateQuery.SortByField sbField = new PagenateQuery.SortByField(id, item.getOperator());
				sortFields.add(sbField);
			}
		}
		return getTopN(topNResults, excludeItemSetWithoutSortField, sizeFixed, sortFields);
	}


	/**
	 * Get a collection of the topN query records from this
	 *
	 * @param topNResults the top-N value to return (25 means twenty-five)
	 * @param sortFields  the sort field keys
	 * @return a flat list of the top-N report records
	 */
	public synchronized List<ReportRecord> getTopN(int topNResults, boolean excludeItemSetWithoutSortField, boolean sizeFixed,
			List<PagenateQuery.SortByField> sortFields)
	{
		return getFlatMultiValueTopN(topNResults, excludeItemSetWithoutSortField, sizeFixed, sortFields, _curGenItemSets.values());
	}

	public ReportRecord getCurrentTotalRecord(){
		final ItemSet totalItemSet = _curGenIsd.getTotals();
		return totalItemSet.asReportRecord(_curGenIsd.getValueFieldIds(), _recordType);
	}

	public ReportRecord getPreviousTotalRecord(){
		final ItemSet totalItemSet = _prevGenIsd.getTotals();
		return totalItemSet.asReportRecord(_prevGenIsd.getValueFieldIds(), _recordType);
	}

	/**
	 * Get a collection of the topN query records from this
	 *
	 * @param topNResults the top-N value to return (25 means twenty-five)
	 * @return a map keyed by sort field, value is a list of records
	 */

	public synchronized Map<PagenateQuery.SortByField, List<QueryRecord>> getMultiValueTopN(
			int topNResults) {
		final List<PagenateQuery.SortByField> sortFields = new ArrayList<PagenateQuery.SortByField>();
		for (final Long l : _curGenIsd.getValueFieldIds()) {
			final long id = l.longValue();
			final List<ItemDescriptor> itemDescList = _curGenIsd.getValueDescriptor(id);
			for (final ItemDescriptor item : itemDescList) {
				final PagenateQuery.SortByField sbField = new PagenateQuery.SortByField(id, item.getOperator());
				sortFields.add(sbField);
			}
		}
		return getMultiValueTopN(topNResults, sortFields, _curGenItemSets.values());
	}

	public List<ReportRecord> getPreviousTopN(int topNResults){
		// Before the first swapRecords there is no previous generation yet.
		if (_prevGenIsd == null || _prevGenItemSets == null) {
			return new ArrayList<ReportRecord>();
		}
		final List<PagenateQuery.SortByField> sortFields = new ArrayList<PagenateQuery.SortByField>();
		for (final Long l : _prevGenIsd.getValueFieldIds()) {
			final long id = l.longValue();
			// Descriptors come from the current generation's descriptor, even though the IDs come
			// from _prevGenIsd.
			final List<ItemDescriptor> itemDescList = _curGenIsd.getValueDescriptor(id);
			for (final ItemDescriptor item : itemDescList) {
				final PagenateQuery.SortByField sbField = new PagenateQuery.SortByField(id, item.getOperator());
				sortFields.add(sbField);
			}
		}
		// Before the first swapRecords an empty list is returned above, because _prevGenItemSets is
		// still null.
		return getFlatMultiValueTopN(topNResults, false, false, sortFields, _prevGenItemSets.values());
	}

	public Map<PagenateQuery.SortByField, List<QueryRecord>> getPreviousMultiValueTopN(
			int topNResults) {
		final List<PagenateQuery.SortByField> sortFields = new ArrayList<PagenateQuery.SortByField>();
		// Consider the scenario where a policy has just been enabled
		// In this case the _prevGenIsd is null so guard against
		// this by using if statement
		if (_prevGenIsd != null
				&& _prevGenIsd.getValueFieldIds() != null) {
			for (final Long l : _prevGenIsd.getValueFieldIds()) {
				final long id = l.longValue();
				final List<ItemDescriptor> itemDescList = _curGenIsd
						.getValueDescriptor(id);
				for (final ItemDescriptor item : itemDescList) {
					final PagenateQuery.SortByField sbField = new PagenateQuery.SortByField(
							id, item.getOperator());
					sortFields.add(sbField);
				}
			}
		} else {
			// This should not happen - but where it does it would be good to
			// know as it most likely indicates an interesting scenario
			String reportName = null;
			if (_recordType != null) {
				reportName = _recordType.getName();
			}
			LogUtil.getLogger().warning(
					"Something unexpected occurred for report -" + reportName
					+  ". Needs attention. _prevGenIsd is-" + _prevGenIsd);
		}
		final Collection<ItemSet> prevItemSets = _prevGenItemSets == null
				? Collections.<ItemSet>emptyList() : _prevGenItemSets.values();
		return getMultiValueTopN(topNResults, sortFields, prevItemSets);
	}

	/**
	 * Get a map of lists of records for the requested sort fields
	 *
	 * @param topNResults the top-N value to return (25 means twenty-five)
	 * @param sortFields  the sort field keys
	 * @return a map keyed by sort field, value is a list of records
	 */

	protected  Map<PagenateQuery.SortByField, List<QueryRecord>> getMultiValueTopN(
			int topNResults, List<PagenateQuery.SortByField> sortFields,
			Collection<ItemSet> itemSets) {
		final Map<PagenateQuery.SortByField, List<QueryRecord>> ret = new HashMap<PagenateQuery.SortByField, List<QueryRecord>>();
		// for each sortField we need a separate TreeSet object
		for (final PagenateQuery.SortByField sortByField : sortFields) {
			// a single-element sort field list for this dimension
			final List<PagenateQuery.SortByField> sortField = new ArrayList<PagenateQuery.SortByField>(
					1);
			sortField.add(sortByField);
			final ItemSetSortComparator comparator = new ItemSetSortComparator(
					sortField);

			final FixedSizeTreeSet<ItemSet> dimension = new FixedSizeTreeSet<ItemSet>(
					comparator, topNResults);
			dimension.addAll(itemSets);
			final ArrayList<QueryRecord> list = new ArrayList<QueryRecord>();
			for (final ItemSet itemSet : dimension.getTreeSet()) {
				final ReportRecord record = itemSet.asReportRecord(null, _recordType);
				// An item set ranked for this dimension is dropped if its record lacks the sort
				// field, so a list may hold fewer than topNResults entries.
				if (record
						.getField(sortByField.operator.resultFieldType()
								.convertIdToStoredId((int) sortByField.id)) != null) {
					list.add(record);
				}
			}
			ret.put(sortByField, list);
		}
		return ret;
	}

	/**
	 * Gets a flat list of all the top-N records for all requested sort fields, highest (according to sort fields) to lowest.
	 *
	 * @param topNResults the top-N value to return (25 means twenty-five); this is passed to the tree sets for each sort field, which
	 * are then joined in impact-wise order (i.e. sort field #1 is more important than sort field #2, etc.).  If <= 0, then all
	 * counted item sets are used.
	 * @param excludeRecWithoutSortField whether to omit item sets that have no value in any of the sort fields
	 * @param sizeFixed whether the joined result size is limited to topNResults; otherwise it is limited to the number of counted item sets
	 * @param sortFields the sort field key list
	 * @param itemSets the item sets to rank
	 * @return a list containing the top-N ReportRecord objects for each sort field joined together
	 */

	protected  List<ReportRecord> getFlatMultiValueTopN(int topNResults, boolean excludeRecWithoutSortField, boolean sizeFixed, List<PagenateQuery.SortByField> sortFields, Collection<ItemSet> itemSets)
	{
		Collection<ItemSet> itemSetsToCount = itemSets;
		if (excludeRecWithoutSortField)
		{
			itemSetsToCount = new ArrayList<ItemSet>();
			for (final ItemSet itemSet : itemSets)
			{
				boolean countIt = false;
				for (final PagenateQuery.SortByField sortField : sortFields)
				{
					final List<Item> itemList = itemSet.getValueItem(sortField.id);
					if (itemList != null)
					{
						countIt = true;
						break;
					}
				}
				if (countIt)
				{
					itemSetsToCount.add(itemSet);
				}
			}
		}
		// Example: with 40 countable sets and topNResults 0, each dimension keeps all 40.
		if (topNResults <= 0)
		{
			topNResults = itemSetsToCount.size();
		}
		int totalSize = topNResults;
		// Example: 3 sort fields with top 10 can produce up to 30 distinct sets. With sizeFixed,
		// results would be trimmed to 10 by the combined comparator.
		if (!sizeFixed)
		{
			totalSize = itemSetsToCount.size();
		}
		final FixedSizeTreeSet<ItemSet> results = new FixedSizeTreeSet<ItemSet>(new ItemSetSortComparator(sortFields),
				totalSize);
		for (final PagenateQuery.SortByField sortByField : sortFields)
		{
			final List<PagenateQuery.SortByField> sortField = new ArrayList<PagenateQuery.SortByField>(1);
			sortField.add(sortByField);
			final ItemSetSortComparator comparator = new ItemSetSortComparator(sortField);
			final FixedSizeTreeSet<ItemSet> dimension =
					new FixedSizeTreeSet<ItemSet>(comparator, topNResults);
			dimension.addAll(itemSetsToCount);
			// An item set that ranks in several dimensions is added more than once, so dedup
			// depends on FixedSizeTreeSet and the comparator treating equal sets as equal.
			for (final ItemSet itemSet : dimension.getTreeSet())
			{
				results.add(itemSet);
			}
		}
		final ArrayList<ReportRecord> ret = new ArrayList<ReportRecord>();
		for (final ItemSet itemSet : results.getTreeSet())
		{
			final ReportRecord record = itemSet.asReportRecord(null, _recordType);
			ret.add(record);
		}
		return ret;
	}

	/**
	 * Clears the current dataset and alumni set and creates a blank descriptor
	 */
	public synchronized void clear() {
		_curGenItemSets = new HashMap<Set<QueryField>, ItemSet>();
		_alumniSet.clear();
		_itemStat = 0;
		_alumniCount =0;
		// A new map is assigned rather than the old one cleared, because swapRecords has just
		// handed the old map to _prevGenItemSets.
		_curGenIsd = _curGenIsd.blankCopy();
	}

	public synchronized void swapRecords() {
		// The current map and descriptor become the previous generation as they are; clear then
		// starts fresh ones. The alumni set is cleared too and must be refilled through
		// setAlumniSet.
		_prevGenItemSets = _curGenItemSets;
		_prevGenIsd = _curGenIsd;
		clear();
	}

	public HashSet<QueryField> getAlumniSet() {
		return _alumniSet;
	}

	public void setAlumniSet(Set<QueryField> alumniKeys) {
		// Adds to the existing alumni keys instead of replacing them.
		_alumniSet.addAll( alumniKeys);
	}

	/**
	 * One shared key value is enough; the whole key set does not need to match.
	 */
	public boolean isAlumni(HashSet<QueryField> keys) {
		for (final QueryField k : keys) {
			if (_alumniSet.contains(k)) {
				return true;
			}
		}
		return false;
	}

	public int getItemStat() {
		return _itemStat;
	}
	public int getAlumniCount() {
		return _alumniCount;
	}
	protected float calculateAlumniBoostFactor() {
		if (_rep.isAdaptivePrune()) {
			// Example: round 0 gives 1, round 1 gives 0.0625, round 2 gives 0.00390625.
			_alumniBoostFactor = 1f / (float) Math.pow(16, _pruneRound);

		}
		else {
			_alumniBoostFactor = 0;
		}
		return _alumniBoostFactor;
	}

	protected boolean isHighMarkReached() {
		// logic to judge if a prune needs to be triggered
		// we can't use topN high water mark here. Because pruning will occur
		// only after this number is reached.
		// However, if alumni count is 0, after high water mark, no more prune
		// will occur.
		// Then topN table will continue to grow, causing OOM.
		return _itemStat > _rep.getTopNHighWaterMark()
				&& _rep.isAdaptivePrune() && _pruneRound < _max_prune_round
				&& _alumniCount > 0;
	}

	public List<ReportRecord> getPreviousAllRecords()
	{
		final List<ReportRecord> records = new ArrayList<ReportRecord>();
		if (_prevGenItemSets != null)
		{
			for (final ItemSet itemSet : _prevGenItemSets.values())
			{
				records.add(itemSet.asReportRecord(null, _recordType));
			}
		}
		return records;
	}

	public synchronized List<ReportRecord> getAllRecords()
	{
		final List<ReportRecord> records = new ArrayList<ReportRecord>();
		if (_curGenItemSets != null)
		{
			for (final ItemSet itemSet : _curGenItemSets.values())
			{
				records.add(itemSet.asReportRecord(null, _recordType));
			}
		}
		return records;
	}

	public Model.ReportConfiguration.Engine_type getEngineType() {
		return _engineType;
	}

	public void pauseRecordProcessing(boolean pauseRecordProcessing) {
		_pauseRecordProcessing = pauseRecordProcessing;
	}

	public boolean isRecordProcessingPaused() {
		return _pauseRecordProcessing;
	}

	public void setLicensedDevices(Set<Long> licensedDevices) {
		synchronized (_filteredDeviceSetLock) {
			_licensedDevices = licensedDevices;
		}
	}

	public Set<Long> getLicensedDevices() {
		synchronized (_filteredDeviceSetLock) {
			return _licensedDevices;
		}
	}

	/**
	 * Returns an iterator over the match fields of this report
	 * @return the iterator, or null if there are no match fields
	 */
	public Iterator<MatchField> getMatchFields() {
		return _matchFields == null ? null : _matchFields.iterator();
	}

	public boolean isLicensedDevice(Long devId) {
		if (INVALID_DEVICE_ID.equals(devId)) {
			return true;
		}

		// The licence check uses the device's licensable parent ID, not the device ID itself.
		final Long parentDevId = _dvcInventory.getLicensableIdForDevice(devId);
		synchronized (_filteredDeviceSetLock) {
			return _licensedDevices.contains(parentDevId);
		}
	}

	public boolean isDisabled()
	{
		return _disabled;
	}

	public void setDisabled(boolean disabled)
	{
		_disabled = disabled;
	}
}
