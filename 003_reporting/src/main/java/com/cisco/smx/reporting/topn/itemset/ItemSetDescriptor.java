package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.QueryField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes the structure of an item set. The item set as it was inserted is
 * accessed through the getValueItem(long fid) call.
 * 
 * The keys of a record are identified by a set of numeric field IDs. The values
 * to be tracked for these keys are described per field ID by a list of
 * ItemDescriptors.
 * 
 * An ItemSet then is a complete instance of a single keyed value for tracking.
 * 
 */
public class ItemSetDescriptor {
	/**
	 * Represents a KeyField with an occurrence constraint (MUST or TRACK).
	 * 
	 */
	public static class KeyField implements Comparable<KeyField> {

		public static enum KeyOccur {
			MUST, TRACK;
		}

		public KeyField(long id) {
			this._id = id;
		}

		public KeyField(long id, KeyField.KeyOccur occur) {
			this._id = id;
			this._occur = occur;
		}

		private long _id;
		/**
		 * Defaults to MUST when built with only an id.
		 */
		private KeyOccur _occur = KeyOccur.MUST;

		public long getId() {
			return _id;
		}

		public KeyOccur getOccur() {
			return _occur;
		}

		@Override
		public String toString() {
			return "KeyField(" + _id + ":" + _occur + ")";
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof KeyField) {
				// Equality and hashing use only the id, so MUST and TRACK keys with the same id
				// are duplicates in a set.
				return ((KeyField) obj)._id == this._id;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// The id is truncated to int, so ids differing only in their high bits share a hash
			// bucket.
			return (int) _id;
		}

		public int compareTo(KeyField other) {
			return this._id == other._id ? 0 : (this._id > other._id ? 1 : -1);
		}

	}

	/**
	 * Use to generate a KeyFieldId set for MUST occurring keys.
	 * 
	 * @param fieldIds
	 * @return
	 */
	public static Set<KeyField> mustOccurFields(Set<Long> fieldIds) {
		Set<KeyField> keyFields = new HashSet<KeyField>();
		for (long keyFieldId : fieldIds) {
			keyFields.add(new KeyField(keyFieldId, KeyField.KeyOccur.MUST));
		}
		return keyFields;
	}

	/**
	 * Use to generate a KeyFieldId set for TRACK occurring keys.
	 * 
	 * @param fieldIds
	 * @return
	 */
	public static Set<KeyField> trackOccurFields(Set<Long> fieldIds) {
		Set<KeyField> keyFields = new HashSet<KeyField>();
		for (long keyFieldId : fieldIds) {
			keyFields.add(new KeyField(keyFieldId, KeyField.KeyOccur.TRACK));
		}
		return keyFields;
	}

	protected Set<KeyField> _keyFieldIds;

	private Map<Long, List<ItemDescriptor>> _valueDescriptorMap;

	/**
	 * Shared by every item set of this descriptor; blank copies start with an empty set.
	 */
	private Set<Long> _fullValueFieldIds = new HashSet<Long>();

	public ItemSetDescriptor(Set<KeyField> keyFieldIds,
			Map<Long, List<ItemDescriptor>> valueDescriptorMap) {
		_keyFieldIds = keyFieldIds;
		_valueDescriptorMap = new HashMap<Long, List<ItemDescriptor>>();
		for (Map.Entry<Long, List<ItemDescriptor>> pair : valueDescriptorMap.entrySet()) {
			long fieldId = pair.getKey();
			List<ItemDescriptor> itemDescList = new ArrayList<ItemDescriptor>();
			for (ItemDescriptor itemDesc : pair.getValue()) {
				// Each descriptor gets a fresh copy tied to this descriptor, so lossy descriptors
				// report full fields here and not to the source.
				ItemDescriptor blankItemDesc = itemDesc.blankCopy(this);
				itemDescList.add(blankItemDesc);
			}
			_valueDescriptorMap.put(fieldId, itemDescList);
		}
	}

	public ItemSetDescriptor blankCopy() {
		return new ItemSetDescriptor(_keyFieldIds, _valueDescriptorMap);
	}

	public List<ItemDescriptor> getValueDescriptor(long fid) {
		return _valueDescriptorMap.get(fid);
	}

	/**
	 * @return the _valueDescriptorMap
	 */
	public Map<Long, List<ItemDescriptor>> getValueDescriptorMap() {
		return _valueDescriptorMap;
	}

	public ItemSet allocateItemSet(Set<? extends QueryField> keyFields) {
		return new ItemSet(this, keyFields);
	}

	protected void addFullItemDescriptor(Long fid) {
		_fullValueFieldIds.add(fid);
	}

	protected Set<Long> getFullValueFieldIds() {
		return _fullValueFieldIds;
	}

	public void clearFullValueFieldIds() {
		_fullValueFieldIds.clear();
	}

	/**
	 * True once any lossy field finished a generation since the last clearFullValueFieldIds.
	 */
	public boolean shouldPrune() {
		if (_fullValueFieldIds.size() == 0)
			return false;
		return true;
	}

	public Set<KeyField> getKeyFields() {
		// A load factor of 1 sizes the copy to hold every key without resizing.
		HashSet<KeyField> hs = new HashSet<KeyField>(_keyFieldIds.size(), 1);
		for (KeyField key : _keyFieldIds) {
			hs.add(key);
		}
		return hs;
	}

	public Set<Long> getValueFieldIds() {
		// A live view of the map keys, not a copy.
		return _valueDescriptorMap.keySet();
	}

	public ItemSet getTotals() {
		return new TotalItemSet(this);
	}

	public ItemSet allocateAlumniItemSet(HashSet<QueryField> keyFields, float b) {
		return new AlumniItemSet(this, keyFields, b);
	}

	@Override
	public String toString() {
		return "ISD Keys: " + getKeyFields() + " Values: " + getValueFieldIds();
	}

}
