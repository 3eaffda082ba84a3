/*
 * Checks how the real-time manager registers readers on a shared buffer. With this buffer,
 * creating a third reader purges the one polled least recently, and an unknown id cannot be
 * purged. A reader is still created when the buffer accepts it only on a later attempt.
 */
package com.cisco.smx.eventing.engine.realtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RealTimeManagerTest {

	/** A manager whose system holds the given buffer, with its real-time ports appended. */
	private static RealTimeManager manager(DeviceEventSharedBuffer buf) {
		List<EvPort<Event>> ports = new ArrayList<EvPort<Event>>();
		ports.add(new EvPort<Event>(buf, 0, "in", EvPort.Type.PUSH, EvPort.Direction.IN));
		buf.setPorts(ports);
		EvEventSystem system = new EvEventSystem("test");
		system.addComponent(buf);
		return new RealTimeManager(60000, system);
	}

	@Test
	public void fullPortsPurgeTheLeastRecentlyPolledReader() throws Exception {
		// With 2 as the third argument, the third createRealTime below purges one of the first two
		// readers.
		RealTimeManager rtm = manager(new DeviceEventSharedBuffer(10, 10, 2, 0));
		int first = rtm.createRealTime(null, 10, 10);
		int second = rtm.createRealTime(null, 10, 10);
		// The pause gives the poll of the first reader a later time than the creation of the
		// second. That makes the second reader the least recently polled one when the third is
		// made.
		Thread.sleep(5);
		rtm.getReader(first).retrieveEvents(true);
		int third = rtm.createRealTime(null, 10, 10);
		assertNull(rtm.getReader(second));
		assertNotNull(rtm.getReader(first));
		assertNotNull(rtm.getReader(third));
		// An id that was never created yields false.
		assertFalse(rtm.purgeReader(42));
		rtm.purgeReader(first);
		rtm.purgeReader(third);
	}

	@Test
	public void addSucceedingOnTheLastRetryYieldsAnId() {
		RealTimeManager rtm = manager(new DeviceEventSharedBuffer(10, 10, 1, 0) {
			int calls = 0;

			@Override
			public boolean addRealTimeReader(EvEventReader<Event> reader) {
				// The first five adds are refused and the sixth goes to the real buffer, so
				// createRealTime needs at least six attempts to return a usable id.
				return ++calls > 5 && super.addRealTimeReader(reader);
			}
		});
		int id = rtm.createRealTime(null, 10, 10);
		assertNotNull(rtm.getReader(id));
		rtm.purgeReader(id);
	}
}
