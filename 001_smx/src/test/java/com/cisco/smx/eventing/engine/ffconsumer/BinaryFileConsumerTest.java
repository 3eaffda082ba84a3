/*
 * Writes ten events through the binary file consumer into an entry of a jar. It then reads them
 * back with loadEvents, loaded in a class loader that sees that jar. The test checks that all ten
 * come back even though reads from the compressed entry return fewer bytes than asked. Swapping
 * the consumer's output stream for one on the jar entry makes consumeEvent write straight into the
 * archive.
 */
package com.cisco.smx.eventing.engine.ffconsumer;

import static org.junit.Assert.assertEquals;

import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.StringEvField;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryFileConsumerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsACaptureFilePackedInAJarOnTheClassPath() throws Exception {
		// 10 records of ~16 KB that hardly compress, so reads from the jar come back short
		File jar = new File(tmp.getRoot(), "capture.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("capture/events.bin"));
			BinaryFileConsumer consumer = new BinaryFileConsumer("binaryFileConsumer");
			// Pointing the consumer's stream at the open entry makes each consumeEvent write its
			// record into the jar.
			consumer._dos = new DataOutputStream(out);
			// The fixed seed writes the same text on every run.
			Random random = new Random(1);
			for (int i = 0; i < 10; i++) {
				Event ev = new Event();
				// Four string fields of 4000 characters each make every record roughly 16 KB.
				for (int id : new int[] { 11, 21039, 21040, 21041 }) {
					StringBuilder s = new StringBuilder();
					while (s.length() < 4000) {
						// Characters from '!' over 90 code points are printable and spread out, so
						// deflating barely shrinks them.
						s.append((char) ('!' + random.nextInt(90)));
					}
					ev.addField(new StringEvField(id, s.toString()));
				}
				consumer.consumeEvent(ev);
			}
			out.closeEntry();
		}

		// BinaryFileConsumer looks the file up through its own class loader: load it in one that
		// also sees the jar
		List<URL> urls = new ArrayList<URL>();
		urls.add(jar.toURI().toURL());
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// With the platform loader as parent, the test's own loader cannot supply
		// BinaryFileConsumer. The copy loaded here therefore looks the resource up through a
		// loader that includes the jar.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Thread.currentThread().setContextClassLoader(loader);
			Method load = loader.loadClass(BinaryFileConsumer.class.getName()).getMethod("loadEvents", String.class);
			// loadEvents is static, so it is invoked with a null target on the class from the new
			// loader.
			assertEquals(10, ((List<?>) load.invoke(null, "capture/events.bin")).size());
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
	}
}
