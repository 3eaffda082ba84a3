/*
 * End-to-end tests of the event engine started from its test XML. The first test checks that the
 * components are registered, that the log lists them in start order, and that shutdown ends each
 * consumer thread. The second test sends a system event, a control event, a single event and a
 * serialized list, then polls until the binary file, the text file and a real-time reader each
 * hold four events. Every engine is shut down in a finally block or at the end of the test,
 * because the event system is a shared instance and the next test starts another engine.
 */
package com.cisco.smx.eventing.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.controlevent.ControlEventFactory;
import com.cisco.smx.controlevent.ControlEventTypeEnum;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.ffconsumer.BinaryFileConsumer;
import com.cisco.smx.eventing.engine.realtime.RealTimeManager;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBufferEvInjector;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.utils.SerializedEvList;
import com.cisco.smx.systemevent.SystemEventHandler;
import com.cisco.smx.systemevent.SystemEventTypeEnum;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the test engine XML with its files in dir, as EventManager.main does. */
	static EventManager start(File dir) throws Exception {
		// Set before initContext, so the directory is already set when the configuration is read.
		System.setProperty("engine.test.dir", dir.getAbsolutePath());
		EventManager manager = new EventManager();
		manager.initContext("engine-test.xml");
		manager.configure("engine-test.xml", "127.0.0.1", 4466);
		manager.startEvSystem();
		return manager;
	}

	static Event event() {
		Event ev = new Event();
		// A catalog event of type FALCON_EVENT with raw type id 1; EvStatisticsServiceTest uses it
		// too.
		ev.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.FALCON_EVENT, 1));
		return ev;
	}

	/** Collects the messages logged to the given logger. */
	static List<String> capture(Logger logger) {
		// Synchronized, because engine threads log while the test thread reads the list.
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				messages.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return messages;
	}

	/** Whether both consumers have written n events (a record may still be half written). */
	private static boolean written(File bin, File txt, int n) throws IOException {
		try {
			// Counts "event {" openings: with a limit of -1, split keeps trailing parts, so two
			// records give three parts and 3 - 1 = 2.
			return BinaryFileConsumer.loadEvents(bin.getPath()).size() == n
					&& new String(Files.readAllBytes(txt.toPath())).split("event \\{", -1).length - 1 == n;
		} catch (EOFException partlyWritten) {
			// A record that is only partly written ends in EOF; it counts as not yet written, so
			// the caller polls again.
			return false;
		}
	}

	@Test
	public void startsInSequenceAndStopsEveryThread() throws Exception {
		Logger logger = Logger.getLogger(EvEventSystem.class.getName());
		List<String> log = capture(logger);
		// Threads that exist before start are excluded, so only the engine's own consumer threads
		// are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		EventManager manager = start(tmp.getRoot());
		EvEventSystem system = EvEventSystem.getInstance();
		assertTrue(system.getComponent(EvSystemComponent.SHARED_BUFFER) instanceof DeviceEventSharedBuffer);
		assertTrue(system.getComponent(EvSystemComponent.REAL_TIME_MANAGER) instanceof RealTimeManager);
		assertNotNull(system.getComponent(EvSystemComponent.VIRTUAL_FIELD_POPULATOR));
		assertNotNull(system.getComponent(EvSystemComponent.EVENT_REGENERATE_MANAGER));
		assertTrue(system.getComponent("evInjector") instanceof SharedBufferEvInjector);
		// The log must list the runnable components in this exact order.
		assertTrue(log.toString(), log.toString().contains("[realTimeManager, flatFileConsumer, binaryFileConsumer, evInjector]"));

		List<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && Arrays.asList("flatFileConsumer", "binaryFileConsumer", "evInjector").contains(t.getName())) {
				threads.add(t);
			}
		}
		// Exactly one new thread each for the two file consumers and the injector.
		assertEquals(3, threads.size());
		manager.shutdown();
		for (Thread t : threads) {
			t.join(2000);
			// Each thread must end within two seconds of shutdown.
			assertFalse(t.getName(), t.isAlive());
		}
	}

	@Test
	public void eventsReachFilesAndRealTimeReader() throws Exception {
		Logger sysLogger = LogUtil.getSysLogger();
		List<String> sysLog = capture(sysLogger);
		EventManager manager = start(tmp.getRoot());
		try {
			EvEventSystem system = EvEventSystem.getInstance();
			RealTimeManager rtm = (RealTimeManager) system.getComponent(EvSystemComponent.REAL_TIME_MANAGER);
			int reader = rtm.createRealTime(null, 10, 10);

			Map<Integer, Object> fields = new HashMap<Integer, Object>();
			fields.put(21039, "dev");
			fields.put(21040, "start");
			fields.put(21041, "end");
			// Only the value "dev" is checked later, in the system log.
			SystemEventHandler.getInstance().logSysEvent(SystemEventTypeEnum.BACKLOG_EVENTS_INTEGRATED.getId(), fields);
			ControlEventFactory.getInstance().sendEvent(ControlEventTypeEnum.values()[0], null);
			SharedBufferEvInjector injector = (SharedBufferEvInjector) system.getComponent("evInjector");
			injector.injectEv(event());
			// The serialized list holds one event, so there are four events in all: system,
			// control, and two injected events.
			injector.injectEv(new SerializedEvList(Collections.singletonList(event())));

			File bin = new File(tmp.getRoot(), "events.bin");
			File txt = new File(tmp.getRoot(), "events.txt");
			// Polls up to 20 times, 100 ms apart, so the test waits about two seconds at most.
			for (int i = 0; i < 20 && !(written(bin, txt, 4) && rtm.getReader(reader).getSize() == 4); i++) {
				Thread.sleep(100);
			}
			List<Event> events = BinaryFileConsumer.loadEvents(bin.getPath());
			assertEquals(4, events.size());
			// The events appear in the binary file in the order they were sent.
			assertEquals(EvType.SYSTEM, events.get(0).getEvType());
			assertEquals(EvType.CONTROL, events.get(1).getEvType());
			assertEquals(EvType.FALCON_EVENT, events.get(2).getEvType());
			assertEquals(EvType.FALCON_EVENT, events.get(3).getEvType());

			String text = new String(Files.readAllBytes(txt.toPath()));
			Matcher m = Pattern.compile("event \\{\\s+Ev_Id\\(1\\)=(\\d+)").matcher(text);
			for (Event ev : events) {
				assertTrue(text, m.find());
				// Ids are consecutive from the first event's id, and the text file shows each
				// event's id in the same order.
				assertEquals(events.get(0).getId() + events.indexOf(ev), Long.parseLong(m.group(1)));
				assertEquals(Long.parseLong(m.group(1)), ev.getId());
			}
			// No fifth record may be in the text file.
			assertFalse(m.find());

			assertEquals(4, rtm.getReader(reader).retrieveEvents(10, true).events.size());
			assertTrue(sysLog.toString(), sysLog.toString().contains("dev"));
		} finally {
			manager.shutdown();
		}
	}
}
