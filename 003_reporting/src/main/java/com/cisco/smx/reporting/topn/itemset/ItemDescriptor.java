package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.operators.FieldOperator;

public abstract class ItemDescriptor {
	/**
	 * The field Id of the item
	 */
	protected long _fieldId;
	
	protected FieldOperator operator;
	
	
	public ItemDescriptor(long fieldId, FieldOperator operator) {
		this._fieldId = fieldId;
		this.operator = operator;
	}
	
	/**
	 * Clones itself and returns an instance
	 */
	public abstract ItemDescriptor blankCopy(ItemSetDescriptor isDesc);
	/**
	 * Updates the value of item
	 */
	protected abstract void updateValue(long newValue);
	
	/**
	 * Applies the operator's final step to the descriptor's running value.
	 */
	protected abstract void updateFinalValue();

	/**
	 * True when the descriptor's current generation is complete and pruning may be needed.
	 */
	public abstract boolean isFull();

	public abstract Item allocateItem();
	
	/**
	 * Aggregate over all items sharing this descriptor; used to build totals.
	 */
	protected abstract long getValue();
	
	/**
	 * Indicates whether this is a driving field
	 * @return
	 */
	public abstract boolean drivingField();

	/**
	 * @return the fieldId
	 */
	public long getFieldId() {
		return _fieldId;
	}	
	
	public FieldOperator getOperator() {
		return this.operator;
	}

}
