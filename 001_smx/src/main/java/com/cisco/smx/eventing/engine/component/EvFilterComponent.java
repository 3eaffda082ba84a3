package com.cisco.smx.eventing.engine.component;

/**
 * A component sitting between a producer and a reader, with one input and one output port.
 */
public abstract class EvFilterComponent<T> extends EvComponent<T> {

	/**
	 * Port indices for getPort; a filter has exactly these two ports.
	 */
	public static int PORT_INPUT = 0;
	public static int PORT_OUTPUT = 1;

	public EvFilterComponent(String name) {
		super(name);
	}
}
