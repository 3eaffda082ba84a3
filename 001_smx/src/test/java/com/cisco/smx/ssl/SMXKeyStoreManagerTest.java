/*
 * Builds the key store manager from PEM files made with the openssl command line in a temporary
 * folder. It checks a TLS handshake over loopback with the resulting context, adding and removing
 * a device certificate alias, and refusal of a PEM with no key or certificate. The manager helper
 * fixes the store and PEM names, and serverPem writes the key and certificate together into the
 * certs folder, so the first two tests need openssl on the path.
 */
package com.cisco.smx.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SMXKeyStoreManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the directory, store name and PEM name are set here; each test calls initialize itself,
	 * which reads the PEM from that directory.
	 */
	private SMXKeyStoreManager manager(File dir, String pemName) {
		SMXKeyStoreManager manager = new SMXKeyStoreManager();
		manager.setCertsDir(dir.getPath());
		manager.setKeyStoreName("smx.jks");
		manager.setCertFileName(pemName);
		return manager;
	}

	/**
	 * Writes key and certificate into dir as smx_self_signed_cert.pem, and returns the
	 * certificate-only PEM that openssl req -x509 wrote outside dir.
	 */
	private File serverPem(File dir) throws Exception {
		File key = new File(tmp.getRoot(), "key.tmp");
		File cert = new File(tmp.getRoot(), "cert.tmp");
		// -nodes leaves the key unencrypted so no password is needed to read it. Output goes to a
		// log file so the child process cannot stall on a full pipe.
		Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1",
				"-subj", "/CN=localhost", "-keyout", key.getPath(), "-out", cert.getPath())
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "openssl.log")).start();
		assertEquals(0, p.waitFor());
		// The key comes first and then the certificate, in one file. The certificate-only file
		// stays outside dir so it can be copied in later as a device certificate.
		Files.write(new File(dir, "smx_self_signed_cert.pem").toPath(), (new String(Files.readAllBytes(key.toPath())) + new String(Files.readAllBytes(cert.toPath()))).getBytes());
		return cert;
	}

	@Test
	public void keyStoreFromPemServesTlsHandshakeOnLoopback() throws Exception {
		File dir = tmp.newFolder("certs");
		serverPem(dir);

		SMXKeyStoreManager manager = manager(dir, "smx_self_signed_cert.pem");
		manager.initialize();
		// The server key is stored under the alias eventServer.
		assertTrue(manager.getKeyStore().isKeyEntry("eventServer"));

		SMXSslContextFactory factory = new SMXSslContextFactory();
		factory.setKeyStoreManager(manager);
		SSLContext context = factory.getSSLContext();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept blocks, so it runs on the executor while this thread connects as the client.
			// The one byte read back shows that the handshake finished on both ends.
			Future<Integer> served = executor.submit((Callable<Integer>) () -> {
				try (SSLSocket s = (SSLSocket) server.accept()) {
					return s.getInputStream().read();
				}
			});
			try (SSLSocket client = (SSLSocket) context.getSocketFactory()
					.createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
				// The same context serves both ends, built from the store that holds the
				// self-signed certificate.
				client.startHandshake();
				client.getOutputStream().write(42);
				client.getOutputStream().flush();
				assertEquals(42, (int) served.get());
			}
		} finally {
			// shutdownNow stops the executor thread whether or not the exchange finished.
			executor.shutdownNow();
		}
	}

	@Test
	public void removedDeviceCertificateLeavesNoAlias() throws Exception {
		File dir = tmp.newFolder("certs");
		File cert = serverPem(dir);
		SMXKeyStoreManager manager = manager(dir, "smx_self_signed_cert.pem");
		manager.initialize();

		Files.copy(cert.toPath(), new File(dir, "10.0.0.5-443.pem").toPath());
		Model.Device device = Model.Device.newBuilder().setNameAddress("10.0.0.5").setPort(443).build();
		manager.addDeviceCertificate(device);
		assertTrue(manager.getKeyStore().isCertificateEntry("10.0.0.5-443.der"));
		manager.removeDeviceCertificate(device);
		assertFalse(manager.getKeyStore().containsAlias("10.0.0.5-443.der"));
	}

	@Test
	public void pemWithoutKeyAndCertificateIsRefused() throws Exception {
		File dir = tmp.newFolder("badcerts");
		Files.write(new File(dir, "bad.pem").toPath(), "this is not a certificate\n".getBytes());
		// Any exception passes; the test only requires initialize to fail.
		assertThrows(Exception.class, () -> manager(dir, "bad.pem").initialize());
	}
}
