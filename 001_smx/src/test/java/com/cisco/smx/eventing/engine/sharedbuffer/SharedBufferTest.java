/*
 * Tests the shared buffer of event blocks that each connected reader pulls from. It keeps taking
 * events with no readers and gives each reader every event in id order across blocks. It holds the
 * writer back when all blocks wait on a slow reader. It reports a throttle level that follows how
 * many blocks are in use.
 */
package com.cisco.smx.eventing.engine.sharedbuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.common.EvThrottleLevel;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.ffconsumer.TrashConsumer;
import com.cisco.smx.eventing.engine.stats.EvQueueStatistics;
import com.cisco.smx.eventing.event.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SharedBufferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetThrottle() {
		// The throttle is a static field shared by every buffer, so a level left by one test would
		// otherwise carry into the next.
		DeviceEventSharedBuffer.throttle = DeviceEventSharedBuffer.THROTTLE_OFF;
	}

	/** A buffer with one output port per reader, wired as engine.xml does. */
	private DeviceEventSharedBuffer buffer(int maxBlocks, int blockSize, EvEventReader<Event>... readers) {
		// Ids come from a generator on a file in the temp folder, so each buffer numbers its
		// events from 1.
		DeviceEventSharedBuffer buf = new DeviceEventSharedBuffer(maxBlocks, blockSize, 0, 0);
		EventIdGenerator ids = new EventIdGenerator();
		ids.setPath(new File(tmp.getRoot(), "ids.properties").getPath());
		ids.initialize();
		buf.setIdGenerator(ids);
		List<EvPort<Event>> ports = new ArrayList<EvPort<Event>>();
		ports.add(new EvPort<Event>(buf, 0, "in", EvPort.Type.PUSH, EvPort.Direction.IN));
		// Port 0 is the input; reader i gets output port i + 1, joined to a pull port on the
		// reader.
		for (int i = 0; i < readers.length; i++) {
			SharedBufferOutputPort<Event> out = new SharedBufferOutputPort<Event>(buf, i + 1, "out" + i);
			ports.add(out);
			EvPort<Event> in = new EvPort<Event>(readers[i], 0, "in", EvPort.Type.PULL, EvPort.Direction.IN);
			readers[i].setPorts(Collections.singletonList(in));
			EvPort.connectPorts(out, in);
		}
		buf.setPorts(ports);
		buf.initialize();
		return buf;
	}

	private static void put(DeviceEventSharedBuffer buf, int n) {
		for (int i = 0; i < n; i++) {
			// takeEvent must accept each event; a refusal fails the test at once.
			assertTrue(buf.takeEvent(new Event(), DeviceEventSharedBuffer.INPUT_PORT));
		}
	}

	private static EvThrottleLevel level(DeviceEventSharedBuffer buf) {
		return ((EvQueueStatistics) buf.getStatistics(EvQueueStatistics.class)).getThrottleLevel();
	}

	/**
	 * With no output ports, ten events into two blocks of two leave just one block in use. The
	 * timeout fails the test if takeEvent ever waits.
	 */
	@SuppressWarnings("unchecked")
	@Test(timeout = 5000)
	public void aBufferWithoutReadersKeepsTakingEvents() {
		DeviceEventSharedBuffer buf = buffer(2, 2);
		put(buf, 10);
		assertEquals(1, buf.getNumberOfBlocks());
	}

	@Test
	public void everyReaderGetsEveryEventInOrderAcrossBlocks() throws Exception {
		TrashConsumer r1 = new TrashConsumer("r1");
		TrashConsumer r2 = new TrashConsumer("r2");
		DeviceEventSharedBuffer buf = buffer(10, 2, r1, r2);
		put(buf, 10);
		// Each reader keeps its own position, so the second reader still sees all ten after the
		// first has read them; null marks the end.
		for (EvEventReader<Event> r : new TrashConsumer[] { r1, r2 }) {
			for (long id = 1; id <= 10; id++) {
				assertEquals(id, r.getEvent().getId());
			}
			assertNull(r.getEvent());
		}
	}

	@Test
	public void fullBufferWaitsForTheReader() throws Exception {
		TrashConsumer reader = new TrashConsumer("r");
		final DeviceEventSharedBuffer buf = buffer(2, 2, reader);
		Thread writer = new Thread() {
			public void run() {
				put(buf, 4);
			}
		};
		writer.start();
		// After 700 ms the writer is still blocked; reading events 1 and 2 lets it finish within
		// the next 2 s.
		writer.join(700);
		assertTrue("the fourth event waits for a free block", writer.isAlive());
		assertEquals(1, reader.getEvent().getId());
		assertEquals(2, reader.getEvent().getId());
		writer.join(2000);
		assertFalse(writer.isAlive());
		assertEquals(3, reader.getEvent().getId());
		assertEquals(4, reader.getEvent().getId());
	}

	@Test
	public void throttleFollowsBlocksInUse() throws Exception {
		TrashConsumer reader = new TrashConsumer("r");
		// With blocks of one event, 18 events fill 18 of 20 blocks and the level is MEDIUM;
		// freeing one block, to 17 of 20, still reads MEDIUM.
		DeviceEventSharedBuffer buf = buffer(20, 1, reader);
		put(buf, 18);
		assertEquals(EvThrottleLevel.MEDIUM, level(buf));
		reader.getEvent();
		assertEquals("freeing one block keeps MEDIUM", EvThrottleLevel.MEDIUM, level(buf));

		reader = new TrashConsumer("r");
		buf = buffer(200, 1, reader);
		// With 198 of 200 blocks in use the level is ALL, and once every event is read it is back
		// to ZERO.
		put(buf, 198);
		assertEquals(EvThrottleLevel.ALL, level(buf));
		// The empty body just reads until the buffer is empty, freeing every block.
		while (reader.getEvent() != null) {
		}
		assertEquals(EvThrottleLevel.ZERO, level(buf));
	}
}
