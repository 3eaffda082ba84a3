/*
 * Runs the health task once against a real shared buffer wired to a pull reader, then reads what
 * reaches the reader. A Spring context supplies the engine, whose metric list includes one field
 * the catalog does not know, along with the communicator, throughput and task beans. The first
 * event must carry the CPU, memory and events-per-second fields with severity 6. Each later event
 * must carry a throughput field and an interface name, and the names must equal the interfaces
 * listed in /proc/net/dev, so the test needs a Linux host.
 */
package com.cisco.smx.eventing.event.hpmevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ngfw.onbox.utils.ConfigDispatcherCommunicator;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBufferOutputPort;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.fields.StringEvField;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class HPMEventTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A metric the catalog does not know, so its getEventField() returns null. */
	private static class UnknownField extends HPMEventField {
		@Override
		public String getFieldName() {
			return "No_Such_Field";
		}

		@Override
		protected Integer fetchFieldValue() {
			return 1;
		}
	}

	private static int id(String fieldName) {
		return EvFieldCatalog.getEvFieldDefinitionByName(fieldName).getId();
	}

	@Test
	public void runPutsTheHpmEventAndOneEventPerInterfaceThroughToAReaderDespiteAFailingField() throws Exception {
		EventIdGenerator ids = new EventIdGenerator();
		// The id generator is pointed at a file in the temporary folder before initialize, so its
		// properties file lives there.
		ids.setPath(new File(tmp.getRoot(), "collector.properties").getPath());
		ids.initialize();
		DeviceEventSharedBuffer buffer = new DeviceEventSharedBuffer(10, 100, 0, 0);
		buffer.setIdGenerator(ids);
		// Port 0 is the push input and port 1 is the output named hpm. connectPorts below links
		// port 1 to the reader's only port.
		buffer.setPorts(new ArrayList<EvPort<Event>>(Arrays.asList(
				new EvPort<Event>(buffer, 0, "sbInput", EvPort.Type.PUSH, EvPort.Direction.IN),
				new SharedBufferOutputPort<Event>(buffer, 1, "hpm"))));
		// The reader's run does nothing; the test pulls events itself with getEvent.
		EvEventReader<Event> reader = new EvEventReader<Event>("reader") {
			public void run() {
			}
		};
		reader.setPorts(Arrays.asList(new EvPort<Event>(reader, 0, "in", EvPort.Type.PULL, EvPort.Direction.IN)));
		EvPort.connectPorts(buffer.getPort(1), reader.getPort(0));
		new EvEventSystem("eventSystem").addComponent(buffer);
		buffer.initialize();

		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		// The engine is registered as a ready-made singleton so its metric list can hold
		// UnknownField between real metrics. The assertions expect the task to carry on past that
		// field.
		ctx.getBeanFactory().registerSingleton("hpmEventEngine", new HPMEventEngine(Arrays.<HPMEventField> asList(
				new HPMCPUUsage(), new UnknownField(), new HPMMemoryUsage(), new HPMEventsPerSec())));
		// register and then refresh build the beans, and run is called directly on the task bean.
		// close follows before any event is read, so the events must already be in the buffer.
		ctx.register(ConfigDispatcherCommunicator.class, HPMThroughput.class, HPMEventTask.class);
		ctx.refresh();
		ctx.getBean(HPMEventTask.class).run();
		ctx.close();

		Event hpm = reader.getEvent();
		assertEquals(EvType.HPM_EVENT, hpm.getEvType());
		assertEquals(6, hpm.getSeverity());
		for (String name : Arrays.asList("Cpu_Usage", "Memory_Usage", "Events_Per_Sec")) {
			assertNotNull(name, hpm.getField(id(name)));
		}
		Set<String> interfaces = new HashSet<String>();
		// getEvent returns null once the buffer is drained, which ends the loop.
		for (Event e; (e = reader.getEvent()) != null;) {
			assertEquals(EvType.HPM_EVENT, e.getEvType());
			assertTrue(e.hasField(id("Device_Throughput")));
			interfaces.add(((StringEvField) e.getField(id("Interface_Name"))).getStringValue());
		}
		Set<String> expected = new HashSet<String>();
		// Only lines containing a colon are taken as interfaces, with the name being the text
		// before the colon.
		for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
			if (line.contains(":")) {
				expected.add(line.substring(0, line.indexOf(':')).trim());
			}
		}
		assertEquals(expected, interfaces);
	}
}
