package com.cisco.smx.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of PEM key and certificate files for the key store.
 */
public final class OpenSSLUtils {

	/**
	 * DOTALL lets a block span lines, \1 ties END to its BEGIN label, and \R? takes the line break
	 * after END.
	 */
	private static final Pattern PEM_BLOCK = Pattern.compile(
			"-----BEGIN ([A-Z0-9 ]+)-----.*?-----END \\1-----\\R?", Pattern.DOTALL);

	private OpenSSLUtils() {
	}

	/** Writes the private key blocks of a PEM file to keyOut and its certificate blocks to certOut. */
	public static void splitFile(String pem, String keyOut, String certOut) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(pem)), StandardCharsets.US_ASCII);
		StringBuilder key = new StringBuilder();
		StringBuilder certs = new StringBuilder();
		Matcher m = PEM_BLOCK.matcher(text);
		while (m.find()) {
			// Matches "PRIVATE KEY", "RSA PRIVATE KEY", "ENCRYPTED PRIVATE KEY" and the like;
			// other block types are dropped.
			if (m.group(1).endsWith("PRIVATE KEY")) {
				key.append(m.group());
			} else if (m.group(1).equals("CERTIFICATE")) {
				certs.append(m.group());
			}
		}
		// Both files are written, empty if no block matched, replacing any existing file.
		Files.write(Paths.get(keyOut), key.toString().getBytes(StandardCharsets.US_ASCII));
		Files.write(Paths.get(certOut), certs.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** Converts an unencrypted PEM private key to unencrypted PKCS#8 DER with openssl. */
	public static void convertPEMKeytoDER(String pem, String der) throws IOException {
		SystemCommand.run("openssl", "pkcs8", "-topk8", "-nocrypt", "-in", pem, "-outform", "DER", "-out", der);
	}

	/**
	 * Writes each certificate of a PEM file as DER: the first to derBase, the next ones to derBase
	 * with "_1", "_2", ... before its extension. Returns the files written, in the PEM's order.
	 */
	public static List<String> convertPEMCertstoDER(String pem, String derBase) throws IOException, CertificateException {
		Collection<? extends Certificate> certs;
		InputStream in = new FileInputStream(pem);
		try {
			// generateCertificates reads PEM as well as DER input.
			certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
		} finally {
			in.close();
		}
		if (certs.isEmpty()) {
			throw new CertificateParsingException("No certificate in " + pem);
		}
		int dot = derBase.lastIndexOf('.');
		// dot > 0 treats a name starting with a dot as having no extension; "ca.der" with three
		// certificates gives ca.der, ca_1.der, ca_2.der.
		String stem = dot > 0 ? derBase.substring(0, dot) : derBase;
		String ext = dot > 0 ? derBase.substring(dot) : "";
		List<String> files = new ArrayList<String>();
		for (Certificate cert : certs) {
			String file = files.isEmpty() ? derBase : stem + "_" + files.size() + ext;
			Files.write(Paths.get(file), cert.getEncoded());
			files.add(file);
		}
		return files;
	}
}
