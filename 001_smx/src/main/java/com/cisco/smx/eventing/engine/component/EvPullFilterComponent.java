package com.cisco.smx.eventing.engine.component;

/**
 * A pull filter: a reader asking it for an event gets the next event pulled through its input
 * port. It passes every event through.
 */
public class EvPullFilterComponent<T> extends EvFilterComponent<T> {

	public EvPullFilterComponent(String name) {
		super(name);
	}

	@Override
	public T giveEvent(int port_index) throws InterruptedException {
		EvPort<T> source = getPort(PORT_INPUT).getConnectedPort(0);
		return source == null ? null : source.getOwner().giveEvent(source.getIndex());
	}
}
