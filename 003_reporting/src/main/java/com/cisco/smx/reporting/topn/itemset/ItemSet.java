/*
 * Holds one report row: its key fields plus, per value field id, the items that aggregate that
 * field. addRecord sends each numeric value field of a record to items allocated on demand from
 * the shared ItemSetDescriptor, and each item also updates its shared item descriptor. Driving
 * items sit in one map and the rest in a lazily created passenger map, with lookups trying the
 * driving map first. shouldPrune weighs the descriptor's full field ids against the items' prune
 * checks, and asReportRecord turns the items into report fields.
 */
package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.ReportRecord;
import com.cisco.smx.eventing.event.ReportRecordType;
import com.cisco.smx.eventing.event.fields.NumericField;
import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.ReportField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a row/record
 */
public class ItemSet implements Comparable<ItemSet> {
	/**
	 * Field id to its items for driving fields; shouldPrune reads only this map.
	 */
	protected Map<Long, List<Item>> _drivingValueItemMap = new HashMap<Long, List<Item>>();

	/**
	 * Created on first use by getPassengerValueItemMap, so it stays null for sets without
	 * passenger fields and readers must check for null.
	 */
	protected Map<Long, List<Item>> _passengerValueItemMap;
	private Set<? extends QueryField> _keyFields;
	ItemSetDescriptor _isDesc;
	protected int _keyHash = 0;

	public ItemSet(ItemSetDescriptor isDesc, Set<? extends QueryField> keyFields) {
		_isDesc = isDesc;
		this._keyFields = keyFields;
	}

	protected void setKeyFields(Set<? extends QueryField> keyFields) {
		this._keyFields = keyFields;		
	}

	private List<Item> getPassengerField(long fid) {
		List<Item> ret = null;
		if (_passengerValueItemMap != null) {
			ret = _passengerValueItemMap.get(fid);
		}
		return ret;
	}

	private Map<Long, List<Item>> getPassengerValueItemMap() {
		if (_passengerValueItemMap == null) {
			_passengerValueItemMap = new HashMap<Long, List<Item>>();
		}
		return _passengerValueItemMap;
	}

	public List<Item> getValueItem(long fid) {
		List<Item> ret = _drivingValueItemMap.get(fid);
		if (ret != null) {
			return ret;
		}
		ret = getPassengerField(fid);
		return ret;
	}

	/**
	 * Returns the items for the given field, allocating them from the
	 * descriptor when they do not exist yet. Driving items go to the driving
	 * map, others to the passenger map.
	 * 
	 * @param fid
	 * @return
	 */
	public List<Item> getAllocValueItem(long fid) {
		List<Item> ret = getValueItem(fid);
		if (ret != null) {
			return ret;
		}
		List<ItemDescriptor> itemDescList = _isDesc.getValueDescriptorMap().get(fid);
		ret = new ArrayList<Item>();
		for(ItemDescriptor itemDesc : itemDescList) {
			ret.add(itemDesc.allocateItem());
		}

		// The first descriptor decides the map for the whole list, so all items of one field land
		// together as driving or passenger.
		if (itemDescList.get(0) != null && itemDescList.get(0).drivingField()) {
			_drivingValueItemMap.put(fid, ret);
		} else {
			getPassengerValueItemMap().put(fid, ret);
		}
		return ret;
	}
	
	/**
	 * Zero boost leaves lossy prune thresholds unreduced; subclasses may return a larger boost.
	 */
	protected float getBoost(float thresholdBoost) {
		return 0.0f;
	}

	public boolean shouldPrune(float thresholdBoost) {
		boolean checkOtherFields = false;
		float boost = getBoost(thresholdBoost);
		// Only the first non-null item of each full driving field is checked here; if no full
		// field has items in this set, the set is kept.
		for (Long fieldId : _isDesc.getFullValueFieldIds()) {
			List<Item> values = _drivingValueItemMap.get(fieldId);
			if (values == null) {
				continue;
			}
			for(Item value : values) {
				if (value != null) {
					if (value.preventPrune(value.itemDesc, boost)) {
						return false;
					}
					checkOtherFields = true;
					break;
				}
			}
		}
		if (!checkOtherFields) {
			return false;
		}

		// The set is pruned only when every item of every driving field fails preventPrune.
		for (Map.Entry<Long, List<Item>> pair : _drivingValueItemMap.entrySet()) {
			Long fid = pair.getKey();
			List<Item> values = pair.getValue();
			for(Item value : values) {
				if(value.preventPrune(value.itemDesc, boost)) {
					return false;
				}
			}
		}
		return true;
	}

	public void addRecord(QueryRecord record) {
		for(Long fid : _isDesc.getValueDescriptorMap().keySet()) {
			NumericField valueField; 
			try {
				// A non-numeric field is logged and skipped instead of failing the whole record;
				// an absent field is skipped below.
				valueField = (NumericField) record.getField(fid);
			} catch (ClassCastException e) {
				LogUtil.getLogger().info("Field " + fid + " is not a NumericField");
				continue;
			}
			if(valueField == null) {
				continue;
			}
			
			List<Item> valueItems = getAllocValueItem(fid);
			for(Item valueItem : valueItems) {
				valueItem.updateValue(valueField.getLongValue());
			}
		}
	}

	public ReportRecord asReportRecord(Collection<Long> valueFieldIds, ReportRecordType recordType) {

		ReportRecord ret = new ReportRecord((Set<QueryField>) _keyFields);
		ret.setReportRecordType(recordType);

		// Null means every allocated field, driving ones first.
		if (valueFieldIds == null) {
			valueFieldIds = new ArrayList<Long>();
			valueFieldIds.addAll(_drivingValueItemMap.keySet());
			if (_passengerValueItemMap != null) {
				valueFieldIds.addAll(_passengerValueItemMap.keySet());
			}
		}

		for (long fieldId : valueFieldIds) {
			// A requested field that was never allocated in this set is skipped.
			List<Item> itemValues = getValueItem(fieldId);
			if (itemValues == null) {
				continue;
			}
			for(Item itemValue : itemValues) {
				// Transform Item value in to Report field
				ReportField field = new ReportField((int) fieldId, itemValue.itemDesc.getOperator().resultFieldType(),itemValue.getValue());
				ret.addValueField(field);
			}
		}

		if (recordType != null)
			ret.setReportRecordType(recordType);

		LogUtil.getLogger().finest("Report Record is - " + ret);
		return ret;
	}

	public Set<? extends QueryField> getKeyFields() {
		return _keyFields;
	}

	/**
	 * Sum of key value hashes, cached in _keyHash; a sum of 0 looks uncomputed, so it is
	 * recalculated on each call.
	 */
	protected int getKeysHash() {
		if(_keyHash != 0) {
			return _keyHash;
		}
		int keyHash = 0;
		for(QueryField key: getKeyFields()) {
			keyHash += key.getValueHashCode();
		}
		_keyHash = keyHash;
		return keyHash;
	}
	@Override
	public String toString() {
		String ret = "ItemSet: keys" + _keyFields + " _isDesc "
				+ _isDesc;
		return ret;
	}

	/**
	 * Orders by key count, then by key hash sum; sets with equal hash sums compare as 0 even when
	 * their keys differ.
	 */
	public int compareTo(ItemSet o) {
		int numKeyFields = this.getKeyFields().size() - o.getKeyFields().size();
		if(numKeyFields != 0) {
			return numKeyFields;
		}
		if (this.getKeysHash() > o.getKeysHash()) {
			return 1;
		}
		else if (this.getKeysHash() < o.getKeysHash()) {
			return -1;
		}
		return 0;
	}

}
