/*
 * Runs the capture server on a free loopback port and drives it as a client. Each stream is a
 * version number followed by length-prefixed encoded events. Before each test, a fresh id
 * generator and shared buffer are wired to a polled reader and a binary file consumer. Afterwards
 * the consumer and server are stopped. The tests check fresh consecutive ids, including for a
 * replayed capture file, TLS with and without required client certificates, and the rejection of
 * oversized frames, a wrong version, undecodable frames and control events.
 */
package com.cisco.smx.eventing.event.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cisco.smx.eventing.engine.EventIdGenerator;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.ffconsumer.BinaryFileConsumer;
import com.cisco.smx.eventing.engine.sharedbuffer.DeviceEventSharedBuffer;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBufferOutputPort;
import com.cisco.smx.eventing.event.EvType;
import com.cisco.smx.eventing.event.EvTypeIdUtils;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.fields.IntEvField;
import com.cisco.smx.eventing.event.fields.StringEvField;
import com.cisco.smx.ssl.SMXKeyStoreManager;
import com.cisco.smx.ssl.SMXSslContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The capture server joined as engine.xml joins it: its port pushes into the shared buffer, whose
 * output ports feed a reader the test polls and a BinaryFileConsumer. The server binds to loopback.
 */
public class TcpEventCaptureServerTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The reader runs no thread of its own; the tests pull from it with getEvent.
	 */
	private final EvEventReader<Event> reader = new EvEventReader<Event>("reader") {
		public void run() {
		}
	};
	private final BinaryFileConsumer binaryFile = new BinaryFileConsumer("binaryFileConsumer");
	private TcpEventCaptureServer server;
	private Thread serverThread;
	/**
	 * A port found free just before the server binds to it.
	 */
	private int port;

	@Before
	public void wire() throws Exception {
		EventIdGenerator ids = new EventIdGenerator();
		ids.setPath(new File(tmp.getRoot(), "collector.properties").getPath());
		ids.initialize();
		DeviceEventSharedBuffer buffer = new DeviceEventSharedBuffer(10, 100, 0, 0);
		buffer.setIdGenerator(ids);
		EvPort<Event> sbInput = new EvPort<Event>(buffer, 0, "sbInput", EvPort.Type.PUSH, EvPort.Direction.IN);
		// Port 0 takes the server's pushes and ports 1 and 2 feed the reader and the capture file.
		// The connectPorts calls below rely on these indices.
		buffer.setPorts(new ArrayList<EvPort<Event>>(Arrays.asList(sbInput,
				new SharedBufferOutputPort<Event>(buffer, 1, "reader"), new SharedBufferOutputPort<Event>(buffer, 2, "binaryFile"))));
		reader.setPorts(Arrays.asList(new EvPort<Event>(reader, 0, "in", EvPort.Type.PULL, EvPort.Direction.IN)));
		binaryFile.setPorts(Arrays.asList(new EvPort<Event>(binaryFile, 0, "in", EvPort.Type.PULL, EvPort.Direction.IN)));
		EvPort.connectPorts(buffer.getPort(1), reader.getPort(0));
		EvPort.connectPorts(buffer.getPort(2), binaryFile.getPort(0));
		// The buffer is initialized only once all ports are joined.
		buffer.initialize();
		binaryFile.setCaptureFile(new File(tmp.getRoot(), "events.bin").getPath());
		// The consumer runs on its own thread, writing what it pulls to events.bin, until setStop
		// in the after hook.
		new Thread(binaryFile).start();

		// Binding to port 0 lets the system pick a free port, which is released at once for the
		// server to take.
		try (ServerSocket free = new ServerSocket(0, 1, LOOPBACK)) {
			port = free.getLocalPort();
		}
		server = new TcpEventCaptureServer("captureServer", port, 100);
		server.setBindHost(LOOPBACK.getHostAddress());
		server.setPorts(Arrays.asList(new EvPort<Event>(server, 0, "out", EvPort.Type.PUSH, EvPort.Direction.OUT)));
		EvPort.connectPorts(server.getPort(0), sbInput);
	}

	@After
	public void stop() throws InterruptedException {
		binaryFile.setStop();
		// Both stop flags are set before the server thread gets up to 5 s to end; serverThread is
		// null when a test never started the server.
		server.setStop();
		if (serverThread != null) {
			serverThread.join(5000);
		}
	}

	private void start(SMXSslContextFactory tls, boolean clientAuthRequired) {
		// A null factory means plain TCP. The setters run before the thread starts.
		server.setSslEnabled(tls != null);
		server.setSslContextFactory(tls);
		server.setClientAuthRequired(clientAuthRequired);
		serverThread = new Thread(server);
		serverThread.start();
	}

	/** Connects once the server listens. */
	private Socket connect() throws Exception {
		// Tries up to 251 times, 20 ms apart, about 5 s in all, since the server thread may not be
		// listening yet; the last refusal is rethrown.
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket(LOOPBACK, port);
				// The 5 s read timeout lets assertClosed tell a connection left open from one that
				// was closed.
				s.setSoTimeout(5000);
				return s;
			} catch (ConnectException e) {
				if (i == 250)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	private void send(byte[] bytes) throws Exception {
		try (Socket s = connect()) {
			s.getOutputStream().write(bytes);
		}
	}

	/** The server closes the connection after these bytes. */
	private static void assertClosed(Socket s, byte[] bytes) throws IOException {
		// A read of -1 means the server closed its side, and a timeout means the connection is
		// still open. Any other IO error also counts as closed.
		try (Socket socket = s) {
			socket.getOutputStream().write(bytes);
			assertEquals(-1, socket.getInputStream().read());
		} catch (SocketTimeoutException stillOpen) {
			throw new AssertionError("connection still open");
		} catch (IOException closed) {
			// a reset or a TLS alert closes it as well
		}
	}

	/**
	 * The bytes are a 4-byte big-endian version, then for each payload a 4-byte length and the
	 * payload itself; with no payloads only the version is written.
	 */
	private static byte[] frames(int version, byte[]... payloads) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(version);
		for (byte[] p : payloads) {
			out.writeInt(p.length);
			out.write(p);
		}
		return bytes.toByteArray();
	}

	/**
	 * Each n gives a fixed type, receive time and two fields. The id 900 + n is replaced on the
	 * way through the buffer.
	 */
	private static Event event(int n) {
		Event e = new Event();
		e.setId(900 + n);
		e.setEventTypeId(1L);
		e.setRecvTime(1700000000000L + n);
		e.addField(new IntEvField(20, n));
		e.addField(new StringEvField(23004, "if" + n));
		return e;
	}

	/** The reader's next event has the values of the given one, under a new id. */
	private Event assertArrives(Event sent) throws InterruptedException {
		Event got = null;
		// Polls the reader for up to 5 s, since events pass through the server and buffer on other
		// threads.
		for (long end = System.currentTimeMillis() + 5000; got == null && System.currentTimeMillis() < end;) {
			got = reader.getEvent();
		}
		assertNotNull(got);
		// Copying the received id onto the sent event makes the field comparison ignore the id the
		// buffer assigned.
		sent.setId(got.getId());
		assertEquals(sent.getAllFields(), got.getAllFields());
		return got;
	}

	@Test
	public void plainFramesAndAReplayedBinaryFileArriveWithConsecutiveNewIds() throws Exception {
		start(null, false);
		// One connection carries three frames, which arrive in order with ids one apart.
		send(frames(EventCaptureServer.PROTOCOL_VERSION, event(1).toBytes(), event(2).toBytes(), event(3).toBytes()));
		long first = assertArrives(event(1)).getId();
		assertEquals(first + 1, assertArrives(event(2)).getId());
		assertEquals(first + 2, assertArrives(event(3)).getId());

		File bin = new File(binaryFile.getCaptureFile());
		// Waits up to about 5 s for the capture file to hold the three events, since the consumer
		// writes it on its own thread.
		for (int i = 0; i < 250 && (bin.length() == 0 || BinaryFileConsumer.loadEvents(bin.getPath()).size() < 3); i++) {
			Thread.sleep(20);
		}
		File replay = tmp.newFile("frames.bin");
		// The replay is the version header followed by the capture file's bytes. The test relies
		// on the capture file's records being readable as frames.
		Files.write(replay.toPath(), frames(EventCaptureServer.PROTOCOL_VERSION));
		Files.write(replay.toPath(), Files.readAllBytes(bin.toPath()), StandardOpenOption.APPEND);
		send(Files.readAllBytes(replay.toPath()));
		// The replayed events get new ids continuing the first batch, first + 3 to first + 5, not
		// the ids they were written with.
		assertEquals(first + 3, assertArrives(event(1)).getId());
		assertArrives(event(2));
		assertEquals(first + 5, assertArrives(event(3)).getId());
	}

	/**
	 * Starts the server over TLS with a key store built from a PEM made by openssl, as the README
	 * does, and returns a client context with no key of its own that trusts the server certificate.
	 */
	private SSLContext startTls(boolean clientAuthRequired) throws Exception {
		File certs = tmp.newFolder("certs");
		File key = new File(tmp.getRoot(), "key.pem");
		File cert = new File(tmp.getRoot(), "cert.pem");
		Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj",
				"/CN=127.0.0.1", "-keyout", key.getPath(), "-out", cert.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "openssl.log")).start();
		assertEquals(0, p.waitFor());
		File pem = new File(certs, "smx_self_signed_cert.pem");
		// Key and certificate are joined into one PEM file, key first, under the name the key
		// store manager is given.
		Files.write(pem.toPath(), Files.readAllBytes(key.toPath()));
		Files.write(pem.toPath(), Files.readAllBytes(cert.toPath()), StandardOpenOption.APPEND);
		SMXKeyStoreManager keyStoreManager = new SMXKeyStoreManager();
		keyStoreManager.setCertsDir(certs.getPath());
		keyStoreManager.setCertFileName(pem.getName());
		keyStoreManager.setKeyStoreName("eventserver.jks");
		keyStoreManager.initialize();
		SMXSslContextFactory tls = new SMXSslContextFactory();
		tls.setKeyStoreManager(keyStoreManager);
		start(tls, clientAuthRequired);

		// The client trusts what the server's key store holds, which includes the self-signed
		// certificate.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStoreManager.getKeyStore());
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		return client;
	}

	@Test
	public void tlsClientTrustingTheServerCertificateGetsItsEventsThrough() throws Exception {
		SSLContext client = startTls(false);
		// The TLS socket is layered over a plain socket from connect, so the wait for the listener
		// still applies; true closes the plain socket along with it.
		try (Socket s = client.getSocketFactory().createSocket(connect(), "127.0.0.1", port, true)) {
			s.getOutputStream().write(frames(EventCaptureServer.PROTOCOL_VERSION, event(1).toBytes(), event(2).toBytes()));
		}
		assertArrives(event(1));
		assertArrives(event(2));
	}

	@Test
	public void clientWithoutCertificateIsRefusedWhenClientAuthIsRequired() throws Exception {
		SSLContext client = startTls(true);
		// Without a client certificate the handshake or the read fails, which assertClosed counts
		// as closed.
		assertClosed(client.getSocketFactory().createSocket(connect(), "127.0.0.1", port, true),
				frames(EventCaptureServer.PROTOCOL_VERSION, event(1).toBytes()));
		// Turning client auth off on the running server lets the next connection from the same
		// client through.
		server.setClientAuthRequired(false);
		try (Socket s = client.getSocketFactory().createSocket(connect(), "127.0.0.1", port, true)) {
			s.getOutputStream().write(frames(EventCaptureServer.PROTOCOL_VERSION, event(2).toBytes()));
		}
		// the first event to arrive: nothing came from the refused client
		assertArrives(event(2));
	}

	@Test
	public void tooLongFrameAndWrongVersionCloseTheConnectionAndAnUndecodableFrameIsDropped() throws Exception {
		start(null, false);
		// A payload one byte over the server's per-event limit closes the connection.
		assertClosed(connect(), frames(EventCaptureServer.PROTOCOL_VERSION, new byte[server.getMaxAcceptedBytesPerEvent() + 1]));
		// A header of version 2 closes the connection.
		assertClosed(connect(), frames(2, event(1).toBytes()));
		// The one-byte frame cannot be decoded and is skipped while the connection stays open, so
		// the next frame on it still arrives.
		send(frames(EventCaptureServer.PROTOCOL_VERSION, new byte[] { 0x7f }, event(2).toBytes()));
		// the first event to arrive: nothing came from the refused connections
		assertArrives(event(2));
	}

	@Test
	public void controlEventIsNotForwarded() throws Exception {
		start(null, false);
		Event control = event(1);
		// With a CONTROL type id the event is not forwarded, so the reader's first event is the
		// second one sent.
		control.setEventTypeId(EvTypeIdUtils.getEvTypeId(EvType.CONTROL, 1));
		send(frames(EventCaptureServer.PROTOCOL_VERSION, control.toBytes(), event(2).toBytes()));
		assertArrives(event(2));
	}
}
