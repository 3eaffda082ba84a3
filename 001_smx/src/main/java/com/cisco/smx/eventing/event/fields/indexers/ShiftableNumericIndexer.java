package com.cisco.smx.eventing.event.fields.indexers;

import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import org.apache.lucene.search.Query;

/**
 * Indexes a long shifted right by a fixed number of bits, so that nearby values share a term.
 */
public class ShiftableNumericIndexer extends LongIndexer {

	private final byte shift;

	public ShiftableNumericIndexer(byte shift) {
		this.shift = shift;
	}

	public byte getBitShiftNumer() {
		return shift;
	}

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.SHIFTABLE_LONG;
	}

	@Override
	protected long indexValue(Object value) {
		return super.indexValue(value) >> shift;
	}

	/**
	 * A bound's term also holds values beyond the bound, so the bound's term is always included.
	 */
	@Override
	public Query constructRangeQuery(String name, EvFieldDef.EvFieldType type, Object low, Object high,
			boolean includeLow, boolean includeHigh) {
		return super.constructRangeQuery(name, type, low, high, true, true);
	}
}
