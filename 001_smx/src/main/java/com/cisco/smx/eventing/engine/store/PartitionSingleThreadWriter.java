package com.cisco.smx.eventing.engine.store;

/**
 * Writes a partition on the caller's thread through one IndexWriter in the partition's index
 * folder.
 */
public class PartitionSingleThreadWriter extends PartitionFlatWriter {

	/**
	 * Protected, so only subclasses and the store package build it.
	 */
	protected PartitionSingleThreadWriter(Store store, String date, String time, boolean compress) {
		super(store, date, time, compress);
	}
}
