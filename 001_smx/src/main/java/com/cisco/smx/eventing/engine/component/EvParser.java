package com.cisco.smx.eventing.engine.component;

import com.cisco.smx.eventing.event.Event;

/**
 * A runnable component that produces events and pushes them out of its output port.
 */
public abstract class EvParser extends EvRunnableComponent<Event> {

	/**
	 * The constant's ordinal serves as the port index, as PORT_IN does for readers.
	 */
	public enum Port {
		PORT_OUT
	}

	protected int outputPortDescriptor;

	public EvParser(String name) {
		super(name);
	}
}
