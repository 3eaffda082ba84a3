package com.cisco.smx.eventing.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineXmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the launcher as the README does, in an empty run folder, so the classpath copy of
	 * engine.xml loads and its files land there; then stops it as Ctrl-C would.
	 */
	@Test(timeout = 60000)
	public void shippedEngineXmlStartsAndStops() throws Exception {
		// the server certificate, made as the README does (the key store bean needs it)
		File run = tmp.newFolder("run");
		// Runs from the temp root, so only the combined certificate lands in run. Needs openssl on
		// the PATH, since a nonzero exit fails the test.
		assertEquals(0, new ProcessBuilder("sh", "-c", "mkdir -p run/certs && openssl req -x509 -newkey rsa:2048 -nodes"
				+ " -days 365 -subj /CN=127.0.0.1 -keyout key.pem -out cert.pem"
				+ " && cat key.pem cert.pem > run/certs/smx_self_signed_cert.pem")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());

		// Uses the test's own JVM and classpath. The launcher gets engine.xml, host and port as
		// arguments.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.net.util=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				EventManager.class.getName(), "engine.xml", "127.0.0.1", "4466")
				.directory(run).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		StringBuilder log = new StringBuilder();
		String line;
		// A null line means the process ended before starting. The assertion then shows the log
		// gathered so far.
		while ((line = out.readLine()) != null && !line.contains("started runnable components")) {
			log.append(line).append('\n');
		}
		assertNotNull(log.toString(), line);

		server.toHandle().destroy(); // SIGTERM, leaving the output open
		// Reads to end of stream, so the process is never blocked writing while it shuts down.
		while ((line = out.readLine()) != null) {
			log.append(line).append('\n');
		}
		assertTrue(server.waitFor(10, TimeUnit.SECONDS));
		assertTrue(log.toString(), log.toString().contains("Shutdown called"));
		Properties ids = new Properties();
		try (FileInputStream in = new FileInputStream(new File(run, "collector.properties"))) {
			ids.load(in);
		}
		// The id file is written into the run folder during shutdown.
		assertEquals("1001", ids.getProperty(EventIdGenerator.STARTID_PROP_KEY));
	}
}
