/*
 * Checks that EvStatisticsService, built as in the engine configuration but with a one-second
 * interval, counts injected events in its brief stats and writes detailed stats that name the
 * consumers. It reuses EngineFlowTest.start, then gives the service the shared buffer, the event
 * system and a components map before injecting five events.
 */
package com.cisco.smx.eventing.engine;

import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.engine.component.EvRunnableComponent;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBufferEvInjector;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvStatisticsServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	@Test
	public void briefStatsCountEventsAndDetailedStatsNameTheReaders() throws Exception {
		EventManager manager = EngineFlowTest.start(tmp.getRoot());
		try {
			EvEventSystem system = EvEventSystem.getInstance();
			// as the statisticsService bean of engine.xml, with a one-second statsInterval
			EvStatisticsService stats = new EvStatisticsService(true, 1000,
					new File(tmp.getRoot(), "stats.%g.log").getPath(), 1048576, 1, 1000);
			// The cast goes through a wildcard type, because the component lookup does not give
			// the buffer's generic type.
			stats.setSharedBuffer((SharedBuffer<QueryRecord>) (SharedBuffer<?>) system.getComponent(EvSystemComponent.SHARED_BUFFER));
			stats.setEvEventSystem(system);
			// Only flatFileConsumer is in this map, but the file check below also expects the name
			// binaryFileConsumer.
			ConcurrentHashMap<String, EvRunnableComponent<? extends QueryRecord>> components = new ConcurrentHashMap<String, EvRunnableComponent<? extends QueryRecord>>();
			components.put("flatFileConsumer", (EvRunnableComponent<? extends QueryRecord>) system.getComponent("flatFileConsumer"));
			stats.setComponents(components);

			SharedBufferEvInjector injector = (SharedBufferEvInjector) system.getComponent("evInjector");
			for (int i = 0; i < 5; i++) {
				injector.injectEv(EngineFlowTest.event());
			}
			// 3.5 s covers more than three one-second intervals, so at least one report has been
			// written.
			Thread.sleep(3500);
			// The trailing space keeps a count such as 50 from passing as 5.
			assertTrue(stats.getBriefStats(), stats.getBriefStats().contains("IN: 5 "));
			// The test expects the first file to be named with 0 in place of the pattern's %g.
			String file = new String(Files.readAllBytes(new File(tmp.getRoot(), "stats.0.log").toPath()));
			assertTrue(file, file.contains("Detailed Stats"));
			assertTrue(file, file.contains("flatFileConsumer") && file.contains("binaryFileConsumer"));
		} finally {
			// Shutting down in finally lets the next test start a fresh engine.
			manager.shutdown();
		}
	}
}
