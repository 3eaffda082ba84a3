package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.eventing.engine.component.EvPort;

/**
 * An output port of the shared buffer, with the read position of the reader connected to it.
 */
public class SharedBufferOutputPort<T> extends EvPort<T> {

	/**
	 * Read position of the connected reader; volatile so other threads see it move.
	 */
	volatile SharedBufferBlock<T> readBlock;

	volatile int readIndex;

	public SharedBufferOutputPort(SharedBuffer<T> owner, int index, String name) {
		super(owner, index, name, EvPort.Type.PULL, EvPort.Direction.OUT);
	}
}
