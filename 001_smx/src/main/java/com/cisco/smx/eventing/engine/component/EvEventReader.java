package com.cisco.smx.eventing.engine.component;

import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

/**
 * A runnable component that pulls events through its input port, from the shared buffer output
 * port it is connected to (or through a pull filter sitting in between).
 */
public abstract class EvEventReader<T> extends EvRunnableComponent<T> {

	public enum Port {
		PORT_IN
	}

	/** How long getEvent sleeps when there is no event, so that polling loops do not spin. */
	private static final long IDLE_SLEEP_MS = 2;

	/**
	 * Stays -1 until setConnectedPort is called. It is passed as the port index to the source's
	 * giveEvent.
	 */
	private volatile int connectedPort = -1;
	private EvPullFilterComponent<T> filterComponent = null;
	private FieldConstraints constraints = null;

	public EvEventReader(String name) {
		super(name);
	}

	/**
	 * @return the next event, or null if there is none (or the input port is not connected)
	 */
	public T getEvent() throws InterruptedException {
		T event = null;
		EvPort<T> cp = getPort(Port.PORT_IN.ordinal()).getConnectedPort(0);
		if (cp != null) {
			// When a pull filter is set, it is asked instead of the connected owner, still with
			// connectedPort.
			EvDataHandler<T> source = filterComponent != null ? filterComponent : cp.getOwner();
			event = source.giveEvent(connectedPort);
		}
		// Only delivered events are counted. The short sleep also covers an unconnected input
		// port.
		if (event != null) {
			compStats.setEventCountIn(EvStatistics.Op.ADD, 1);
		} else {
			Thread.sleep(IDLE_SLEEP_MS);
		}
		return event;
	}

	public long getEvCount() {
		return compStats.getEventCountIn();
	}

	public int getConnectedPort() {
		return connectedPort;
	}

	public void setConnectedPort(int port) {
		connectedPort = port;
	}

	public void setLag(int lag) {
		compStats.setLagPercentage(lag);
	}

	public void setFilterComponent(EvPullFilterComponent<T> filterComponent) {
		this.filterComponent = filterComponent;
	}

	public FieldConstraints getConstraints() {
		return constraints;
	}

	public void setConstraints(FieldConstraints constraints) {
		this.constraints = constraints;
	}

	public boolean matchesConstraints(T event) {
		// With constraints set, events must be QueryRecords, or the cast throws
		// ClassCastException.
		return constraints == null || constraints.match((QueryRecord) event);
	}

	public void processEvent(T event) {
	}
}
