/*
 * Lossy-counting SUM item: updates grow its own value and feed the shared descriptor, whose
 * generation threshold decides whether it survives pruning.
 */
package com.cisco.smx.reporting.topn.itemset;

public class LossyItem extends Item {
	/**
	 * Error associated with this item value
	 */
	private long _error;

	protected LossyItem(LossyItemDescriptor desc) {
		itemDesc = desc;
		// Starts with the threshold in force at allocation as its error allowance.
		_error = desc.getPruneThreshold(0);
	}

	public void updateValue(long newValue) {
		numElems++;
		value = itemDesc.getOperator().operate(value, newValue, numElems);
		itemDesc.updateValue(newValue);
	}

	public boolean preventPrune(ItemDescriptor desc, float boost) {
		LossyItemDescriptor lDesc = (LossyItemDescriptor) desc;
		// Survives when value + error reaches the boosted threshold: 3 + 2 against 10 at boost 0.5
		// (5) survives; all-zero does not.
		if (value + _error >= lDesc.getPruneThreshold(boost)) {
			if (!(value + _error == 0 && lDesc.getPruneThreshold(boost) == 0)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return "LossyItem , field ID - " + itemDesc._fieldId+", Operator - "+itemDesc.getOperator() + ", Value - " + value + " error " + _error;
	}

	public long getValue() {
		return itemDesc.getOperator().getFinalValue(value, numElems);
	}
}
