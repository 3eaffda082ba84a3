package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.QueryField;
import com.cisco.smx.eventing.event.fields.operators.FieldOperator;

/**
 * Descriptor class for a Lossy Counting item
 */
public class LossyItemDescriptor extends ItemDescriptor {
	/**
	 * Error rate
	 */
	private double _errorRate = 0d;

	/**
	 * Sum of counts seen in all finished generations of this item
	 */
	private long _streamCount = 0;

	/**
	 * Minimum count needed for an item to survive to be passed on to
	 * the next generation
	 */
	private long _pruneThreshold = 0;

	/**
	 * Id of the current generation to which this descriptor belongs to
	 */
	private int _generation = 0;
	
	/**
	 * Sum of counts in the current generation
	 */
	private long _count = 0;

	/**
	 * Number of elements seen in the current generation
	 */
	private int _numElems = 0;

	/**
	 * Total number of items that can exist in a generation
	 */
	private int _maxElems = 0;
	
	/**
	 * Sum of all counts ever seen; unlike _count it is never reset.
	 */
	private long _totalCount = 0;

	ItemSetDescriptor _isDesc;

	/**
	 * @param fieldId
	 * @param errorRate
	 * @throws InvalidErrorRate
	 */
	public LossyItemDescriptor(long fieldId, double errorRate, FieldOperator operator)
			throws InvalidErrorRate {
		this(fieldId, null, errorRate, operator);
	}

	public LossyItemDescriptor(long fieldId, ItemSetDescriptor isDesc,
			double errorRate, FieldOperator operator) throws InvalidErrorRate {
		super(fieldId, operator);
		// Lossy counting supports only SUM, because the error bound assumes the counts add up.
		if (operator.resultFieldType() != QueryField.Type.SUM)
			throw new UnsupportedOperationException(
					"Instance of LossyItemDescriptor can be created only for operator - "
							+ QueryField.Type.SUM);
		_isDesc = isDesc;
		// The rate must be strictly between 0 and 1; for example, 0.01 gives 100 elements per
		// generation.
		if ((errorRate <= 0.0d) || (errorRate >= 1.0d))
			throw new InvalidErrorRate(errorRate);
		_errorRate = errorRate;
		_maxElems = (int) (1.0 / errorRate);
	}

	/**
	 * Clones itself and returns an instance
	 */
	@Override
	public LossyItemDescriptor blankCopy(ItemSetDescriptor isDesc) {
		return new LossyItemDescriptor(_fieldId, isDesc, _errorRate, getOperator());
	}

	/**
	 * Updates the value of an element and also calls the advance to recalculate
	 * the state necessary for the next generation
	 */
	@Override
	protected void updateValue(long count) {
		// Advancing runs before the element is counted, so a full generation closes only when the
		// next element arrives.
		advance();
		_numElems++;
		_count += count;
		_totalCount += count;
	}

	protected void updateFinalValue() {

	}

	/**
	 * Returns the prune threshold reduced by the given boost
	 * 
	 * @param boost
	 * @return
	 */
	protected long getPruneThreshold(float boost) {
		// For example, a threshold of 100 with a boost of 0.25 gives 75; a boost of 0 leaves it
		// unchanged.
		return (long)(_pruneThreshold * (1 - boost));
	}

	/**
	 * The full calculation after an element has been inserted to decide on
	 * whether the current generation needs to be finished and a new generation
	 * should be started
	 */
	protected void advance() {
		if (!isFull()) {
			return;
		}
		_streamCount += _count;

		_numElems = 0;
		_count = 0;
		_generation++;

		// The threshold grows with the stream; for example, 1000 counts over a maximum of 100
		// elements gives 10.
		_pruneThreshold = _streamCount / _maxElems;
		if (_isDesc != null) {
			// Marks this field full so the owning item set descriptor starts pruning.
			_isDesc.addFullItemDescriptor(_fieldId);
		}
	}

	/**
	 * Calculates the count an item needs to reach the given support,
	 * allowing for the error rate.
	 * 
	 * @param support
	 *            The support threshold
	 * @return The calculated count
	 */
	protected long calcSupportThreshold(double support) {
		long curStreamCount;

		curStreamCount = _streamCount + _count;

		// Subtracting the error rate keeps items whose true count may reach the support; for
		// example, (0.05 - 0.01) * 1000 gives 40.
		long threshold = (long) ((support - _errorRate) * curStreamCount);
		return threshold;
	}

	@Override
	public boolean isFull() {
		boolean isFull = false;
		if (_numElems >= _maxElems) {
			isFull = true;
		}
		return isFull;
	}

	@Override
	public Item allocateItem() {
		return new LossyItem(this);
	}

	@Override
	public boolean drivingField() {
		return true;
	}

	@Override
	protected long getValue() {
		return _totalCount;
	}

}
