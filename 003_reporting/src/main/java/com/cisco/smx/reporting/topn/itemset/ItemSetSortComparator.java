package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.operators.FieldOperator;
import com.cisco.smx.reporting.query.PagenateQuery;

import java.util.Comparator;
import java.util.List;

/**
 * Compares the itemSets on the basis of the field as specified in 
 * the query
 *
 */
public class ItemSetSortComparator implements Comparator<ItemSet> {

	private List<PagenateQuery.SortByField> _sortFields;

	public ItemSetSortComparator(List<PagenateQuery.SortByField> sortFieldIds) {
		this._sortFields = sortFieldIds;
	}

	@Override
	/**
	 * Iterates in order of the fields to be sorted by.
	 * Returns the first non-equal comparison of the two ItemSets
	 * on those fields, falling back to the ItemSets' own ordering.
	 */
	public int compare(ItemSet arg0, ItemSet arg1) {
		for(PagenateQuery.SortByField sortField : _sortFields) {
			long sortFieldId = sortField.id;
			List<Item> itemList0 = arg0.getValueItem(sortFieldId);
			List<Item> itemList1 = arg1.getValueItem(sortFieldId);

			if(itemList0 != null && itemList1 != null) {
				Item field0 = getItemForOperator(itemList0, sortField.operator);
				Item field1 = getItemForOperator(itemList1, sortField.operator);
				if (field0 != null && field1 != null) {
					// Long.compareTo avoids the overflow that subtracting two longs could cause.
					int ret = Long.valueOf(field0.getValue()).compareTo(Long.valueOf(field1.getValue()));
					if(ret != 0) {
						// Descending order is made by negating the ascending result.
						return sortField.ascending ? ret : -ret;
					}
				} else if(field0 != null) {
					// arg1's itemList did not contain the operator of field0 so sorting field is present in 
					// arg0's list but not in arg1. So arg0 is ordered as the larger one
					return sortField.ascending ? 1 : -1;
				} else if (field1 != null) {
					// as before but a reverse case
					return sortField.ascending ? -1 : 1;
				}
			} else if(itemList0 != null) {
				// arg0 contains the sorting field's value but not the other arg
				// so arg0 is ordered as the larger one
				return sortField.ascending ? 1 : -1;
			} else if(itemList1 != null) {
				// as above but reverse case
				return sortField.ascending ? -1 : 1;
			}
		}
		// Without a sort field that tells them apart, the item sets' own order breaks the tie.
		return arg0.compareTo(arg1);
	}

	private Item getItemForOperator(List<Item> itemList, FieldOperator operator) {
		Item item = null;
		for(Item itm : itemList) {
			// Items are matched by the operator's result type only, so the first item of that type
			// wins.
			if(itm.itemDesc.getOperator().resultFieldType().equals(operator.resultFieldType()) ) {
				item = itm;
				break;
			}
		}
		return item;
	}

}
