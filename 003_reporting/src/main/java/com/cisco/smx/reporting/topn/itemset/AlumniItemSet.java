/*
 * Item set with a fixed boost factor; getBoost caps it at the caller's threshold boost, lowering
 * lossy prune thresholds (0.3 under threshold 0.2 gives 0.2).
 */
package com.cisco.smx.reporting.topn.itemset;

import com.cisco.smx.eventing.event.fields.QueryField;

import java.util.Set;

public class AlumniItemSet extends ItemSet {
	
	private float _boostFactor = 0.0f;
	
	public AlumniItemSet(ItemSetDescriptor isDesc,
			Set<? extends QueryField> keyFields, float boostFactor) {
		super(isDesc, keyFields);
		_boostFactor = boostFactor;
	}

	protected float getBoost(float thresholdBoost) {
		float ret = _boostFactor;
		if (_boostFactor > thresholdBoost) {
			ret = thresholdBoost;
		}
		return ret;
	}

}
