package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.operators.FieldOperator;

/**
 * Descriptor class for an accurate item.
 *
 */
public class AccurateItemDescriptor extends ItemDescriptor {

	private boolean _sticky;
	private long value;
	/**
	 * Counts elements across all items sharing this descriptor, not per item.
	 */
	private int _numElems;
	/**
	 * Ctor
	 * @param fieldId
	 * @param sticky - whether it is a driving item
	 * @param operator
	 */
	public AccurateItemDescriptor(long fieldId, boolean sticky, FieldOperator operator){
		super(fieldId, operator);
		_sticky = sticky;
	}
	

	
	/**
	 * Clones itself and returns an instance
	 */
	@Override
	public AccurateItemDescriptor blankCopy(ItemSetDescriptor isDesc) {
		// The item set descriptor argument is not kept, and the accumulated value and count are
		// not copied.
		return new AccurateItemDescriptor(_fieldId, _sticky, getOperator());
	}

	/**
	 * Updates the value of item
	 */
	@Override
	protected void updateValue(long newValue) {
		_numElems++;
		// _numElems is incremented before operate, matching the order used in
		// AccurateItem.updateValue.
		value = getOperator().operate(value, newValue, _numElems);
	}

	@Override
	protected void updateFinalValue() {
		// Replaces the running value with the final one, so calling it twice applies the final
		// step twice.
		value = getOperator().getFinalValue(value, _numElems);		
	}
	
	/**
	 * Indicates whether an item must be kept from pruning (not tracked further)
	 * @return true if this descriptor is sticky
	 */
	protected boolean preventPrune() {
		return _sticky;
	}

	@Override
	public boolean isFull() {
		// An accurate descriptor never starts a new generation, so it never marks its field as
		// full.
		return false;
	}

	@Override
	public Item allocateItem() {
		return new AccurateItem(this);
	}

	@Override
	public boolean drivingField() {
		return _sticky;
	}

	@Override
	protected long getValue() {
		return getOperator().getFinalValue(value, _numElems);
	}

}
