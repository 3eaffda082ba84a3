package com.cisco.smx.eventing.event.fields.indexers;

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
		// Arithmetic shift, rounding down: with shift 10, 0 and 1023 both give 0, and -1 gives -1.
		return super.indexValue(value) >> shift;
	}
}
