/*
 * Builds the report's totals row: a single key marks it as the total, and each value field gets
 * accurate items seeded from the descriptors' running values.
 */
package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TotalItemSet extends ItemSet {

	public TotalItemSet(ItemSetDescriptor isd) {
		super(isd, null);
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		// field 10039 marks the record as the report total
		EvFieldDef def = catalog.getEvFieldDef(10039);
		EvField reportTotalField = def.getInstance("true");
		HashSet<EvField> keys = new HashSet<EvField>();
		keys.add(reportTotalField);
		this.setKeyFields((Set) keys);
		populateTotalFields(isd);
	}

	private void populateTotalFields(ItemSetDescriptor isd) {
		Map<Long, List<ItemDescriptor>> descMap = isd.getValueDescriptorMap();
		for(Map.Entry<Long, List<ItemDescriptor>> entry : descMap.entrySet()) {
			Long fieldId = entry.getKey();
			List<ItemDescriptor> iDecsList = entry.getValue();
			List<Item> items = new ArrayList<Item>();
			for (ItemDescriptor itemDesc : iDecsList) {
				// Descriptors are shared by every item set allocated from this ItemSetDescriptor,
				// so their getValue covers all values seen; lossy ones return their running total.
				Item valueItem = new AccurateItem(itemDesc.getValue(), itemDesc);
				items.add(valueItem);
			}
			// Every field goes in the driving map, whatever drivingField says, so asReportRecord
			// with null ids lists them all.
			_drivingValueItemMap.put(fieldId, items);
		}
	}
}
