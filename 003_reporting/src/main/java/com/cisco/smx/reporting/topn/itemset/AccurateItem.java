package com.cisco.smx.reporting.topn.itemset;

/** Creates an accurate item for a given field
 *
 */
public class AccurateItem extends Item {

	/**
	 * The value stays at zero until the first updateValue, so the operator starts from zero with
	 * no elements seen.
	 */
	protected AccurateItem(ItemDescriptor itemDesc) {		
		this.itemDesc = itemDesc;
	}

	/**
	 * Used for totals, where the value is already final and numElems stays zero.
	 */
	protected AccurateItem(long value, ItemDescriptor itemDesc) {
		this.value = value;
		this.itemDesc = itemDesc;
	}

	public void updateValue(long newValue) {
		numElems++;
		// numElems is incremented first, so the operator sees a count of 1 on the first element.
		value = itemDesc.getOperator().operate(value, newValue, numElems);
		// The shared descriptor also accumulates the value across every item set that uses it.
		itemDesc.updateValue(newValue);
	}

	/**
	 *  Pruning is prevented only when the descriptor is sticky (a driving field)
	 */
	public boolean preventPrune(ItemDescriptor desc, float boost) {
		// Throws ClassCastException if the descriptor is not an AccurateItemDescriptor; the boost
		// is ignored.
		AccurateItemDescriptor aDesc = (AccurateItemDescriptor) desc; 
		return aDesc.preventPrune();
	}

	public long getValue() {
		return itemDesc.getOperator().getFinalValue(value, numElems);
	}
	
	@Override
	public String toString() {
		return "AccurateItem, field ID - " + (int) itemDesc._fieldId+ ", Operator - " + itemDesc.getOperator().resultFieldType() + ", No. of Elems - " + numElems + ", Value - " + value;
	}
}
