/*
 * Creates a self-signed EC certificate with openssl whose CN is a host name and whose alternative
 * names are one IP address and one wildcard DNS name. It then checks which host strings the
 * matcher accepts and which it rejects.
 */
package com.cisco.smx.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X509CertificateHostnameMatcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void matchesCnSanAddressAndWildcardOnly() throws Exception {
		File dir = tmp.getRoot();
		File cert = new File(dir, "cert.pem");
		Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1",
				"-nodes", "-days", "1", "-subj", "/CN=server.example.test",
				"-addext", "subjectAltName=IP:192.0.2.7,DNS:*.wild.example.test",
				"-keyout", new File(dir, "key.pem").getPath(), "-out", cert.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "openssl.log")).start();
		assertEquals(0, p.waitFor());
		X509Certificate x509;
		try (InputStream in = new FileInputStream(cert)) {
			x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}

		X509CertificateHostnameMatcher matcher = new X509CertificateHostnameMatcher(x509);
		// The CN matches regardless of case.
		assertTrue(matcher.matches("SERVER.example.test"));
		assertTrue(matcher.matches("192.0.2.7"));
		// The wildcard covers exactly one label: a-1 matches, while the bare wild.example.test and
		// the two-label a.b prefix do not.
		assertTrue(matcher.matches("a-1.wild.example.test"));
		assertFalse(matcher.matches("wild.example.test"));
		assertFalse(matcher.matches("a.b.wild.example.test"));
		assertFalse(matcher.matches("192.0.2.8"));
		assertFalse(matcher.matches("other.example.test"));
	}
}
