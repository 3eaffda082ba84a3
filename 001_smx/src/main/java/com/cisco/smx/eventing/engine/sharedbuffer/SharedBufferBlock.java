package com.cisco.smx.eventing.engine.sharedbuffer;

import java.util.BitSet;

/**
 * One block of the shared buffer: a fixed number of slots, and the flags of the output ports
 * that still have to read it. Blocks are linked forward only, so consumed blocks can be
 * collected.
 */
public class SharedBufferBlock<T> {

	private final Object[] objects;

	/**
	 * Volatile so a set swapped in by setFlags is seen by every thread. clearFlag changes the
	 * current set in place.
	 */
	private volatile BitSet flags = new BitSet();

	volatile SharedBufferBlock<T> next;

	/**
	 * @param prev the block this one follows; the caller links prev.next itself
	 */
	public SharedBufferBlock(int size, SharedBufferBlock<T> prev) {
		objects = new Object[size];
	}

	@SuppressWarnings("unchecked")
	public T getObject(int index) {
		// Unlike storeEvent, an index outside the block throws ArrayIndexOutOfBoundsException.
		return (T) objects[index];
	}

	/**
	 * @return false if the index is outside the block
	 */
	public boolean storeEvent(int index, T event) {
		if (index < 0 || index >= objects.length) {
			return false;
		}
		objects[index] = event;
		return true;
	}

	public void clearFlag(int portIndex) {
		flags.clear(portIndex);
	}

	/**
	 * @return the live flag set
	 */
	public BitSet getFlags() {
		return flags;
	}

	/**
	 * Stores a copy of the given flags.
	 */
	public void setFlags(BitSet flags) {
		// Cloned so later changes to the caller's set do not reach this block.
		this.flags = (BitSet) flags.clone();
	}
}
