package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.event.Event;

/**
 * Shared buffer of events. It counts the events it stores as its incoming events.
 */
public class SharedEvObjectBuffer extends SharedBuffer<Event> {

	public SharedEvObjectBuffer(String name, int maxBlocks, int size, int numberOfRealTimeReaders,
			int minFreeMemoryPercentage) {
		super(name, maxBlocks, size, numberOfRealTimeReaders, minFreeMemoryPercentage);
	}

	/**
	 * Registers a real-time reader on the first free real-time port.
	 */
	public boolean addRealTimeReader(EvEventReader<Event> reader) {
		return registerReader(reader);
	}

	@Override
	public boolean takeEvent(Event event, int port_num) {
		// Counted only when the base buffer stored the event, so rejected events raise neither the
		// incoming count nor the EPS.
		boolean stored = super.takeEvent(event, port_num);
		if (stored) {
			compStats.setEventCountIn(EvStatistics.Op.ADD, 1);
		}
		return stored;
	}
}
