package com.cisco.smx.eventing.event.fields.indexers;

/**
 * A UUID as its canonical text.
 */
public class UUIDIndexer extends ToStringIndexer {

	/**
	 * The term is the lower-cased toString, so UUID letter case never matters.
	 */
	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.UUID;
	}
}
