/*
 * Wraps one JKS key store that lives both in memory and in a file. The constructor loads the file,
 * or creates and writes an empty store when the file is missing or unreadable. Every later import
 * or removal changes the in-memory KeyStore and then rewrites the whole file with the store
 * password. SMXKeyStoreManager creates one instance and synchronizes on it around each import and
 * removal.
 */
package com.cisco.smx.ssl;

import com.cisco.smx.common.util.FileUtils;
import com.cisco.smx.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SMXKeyStore {

	/**
	 * Path read by the constructor and asInputStream, and overwritten by every mutating method.
	 */
	String fileName = null;
	/**
	 * Store password, used both to load the file and to store it.
	 */
	String password = null;
	KeyStore keyStore = null;
	String clazz = SMXKeyStore.class.getName();

	public SMXKeyStore(String fileName, String password)
			throws KeyStoreException, NoSuchProviderException,
			CertificateException, FileNotFoundException,
			NoSuchAlgorithmException, IOException {
		this.fileName = fileName;
		this.password = password;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File keyStoreFile = new File(this.fileName);
			// Requires the SUN provider; without it getInstance throws NoSuchProviderException.
			keyStore = KeyStore.getInstance("JKS", "SUN");

			if (keyStoreFile.exists() && keyStoreFile.canRead()) {
				fis = new FileInputStream(this.fileName);
				// A wrong password makes load throw IOException, which the constructor passes on.
				keyStore.load(fis, password.toCharArray());
				LogUtil.info(clazz, "Keystore Loaded from : " + this.fileName);

			} else {
				fos = new FileOutputStream(this.fileName);
				// load(null, ...) starts an empty store, which is written out at once so the file
				// exists for later reads.
				keyStore.load(null, password.toCharArray());
				keyStore.store(fos, this.password.toCharArray());
				LogUtil.info(clazz, "Keystore Created in : " + this.fileName);
			}
		} finally {
			if (fis != null)
				fis.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * Reads the current file into a byte array and returns a stream over that copy, so the caller
	 * holds no open file and later rewrites do not change the returned stream.
	 */
	public InputStream asInputStream() throws FileNotFoundException,
			IOException {

		FileInputStream fis = null;
		byte[] data = null;
		try {
			File file = new File(fileName);
			long length = file.length();
			fis = new FileInputStream(file);
			data = new byte[(int) length];
			fis.read(data);

		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException e) {
			throw e;
		} finally {
			fis.close();
			fis = null;
		}

		return new ByteArrayInputStream(data);
	}

	/**
	 * Returns a new char array on each call.
	 */
	public char[] getKeyStorePassword() {
		return password.toCharArray();
	}

	/**
	 * The key file must hold an unencrypted PKCS#8 DER-encoded RSA private key, and each cert file
	 * one certificate. The list order becomes the chain order, and the key store expects its first
	 * entry to be the certificate for the key.
	 */
	public void importPrivateKeyCert(String keyFileName, List<String> certFiles,
			String keyAlias, String keyPassword) throws IOException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			CertificateException, KeyStoreException {
		LogUtil.info(clazz, "Add Key : " + keyAlias + " alias to KeyStore  : "
				+ fileName);
		FileOutputStream fos = null;
		InputStream keyIs = null;
		try {
			// Read the key from file
			keyIs = FileUtils.loadFileFromPath(keyFileName, null);
			byte[] key;
			key = new byte[keyIs.available()];
			keyIs.read(key, 0, keyIs.available());
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec(key);
			PrivateKey privateKey = kf.generatePrivate(keysp);
			// Process each cert file
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			List<Certificate> certColl = new ArrayList<Certificate>();
			InputStream certstream = null;
			// Each file's stream is closed in its own finally block. A parse failure ends the
			// import before the key store is changed or written.
			for (String certFile : certFiles) {
				try {
					certstream = FileUtils.loadFileFromPath(certFile, null);
					Certificate cert = cf.generateCertificate(certstream);
					if (cert != null) {
						certColl.add(cert);
					}
				} finally {
					if (certstream != null) {
						certstream.close();
						certstream = null;
					}
				}
			}
			// Adding the key with its certificate chain.
			if (certColl != null && certColl.size() > 0) {
				Certificate[] certs = new Certificate[certColl.size()];
				certColl.toArray(certs);
				// Removes any existing entry under the alias so the new key and chain take its
				// place.
				if (keyStore.containsAlias(keyAlias)) {
					LogUtil.info(clazz, "Deleting : " + keyAlias
							+ " alias from KeyStore  : " + fileName);
					keyStore.deleteEntry(keyAlias);
				}
				keyStore.setKeyEntry(keyAlias, privateKey,
						keyPassword.toCharArray(), certs);
			}
			// Reached even when no certificate was parsed; then the key is not stored, but the
			// file is still truncated and the whole store written again.
			LogUtil.info(clazz, "Storing KeyStore : " + fileName);
			fos = new FileOutputStream(fileName);
			keyStore.store(fos, password.toCharArray());
		} finally {
			if (fos != null)
				fos.close();
			if (keyIs != null)
				keyIs.close();
		}
	}

	/**
	 * Parses every certificate in the file but stores only the first as a trusted entry under
	 * keyAlias, replacing any entry already there; a file holding three certificates adds one
	 * entry.
	 */
	public void importTrustCert(String certFileName, String keyAlias,
			String keyPassword) throws CertificateException, KeyStoreException,
			IOException, NoSuchAlgorithmException {
		LogUtil.info(clazz, "Add Trusted Certificate : " + keyAlias
				+ " alias to KeyStore  : " + fileName);
		FileOutputStream fos = null;
		InputStream certstream = null;
		try {
			// Read the certificate from file
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			certstream = FileUtils.loadFileFromPath(certFileName, null);
			Collection<? extends Certificate> c = cf
					.generateCertificates(certstream);
			Certificate[] certs = new Certificate[c.toArray().length];
			if (c.size() == 1) {
				certstream = FileUtils.loadFileFromPath(certFileName, null);
				Certificate cert = cf.generateCertificate(certstream);
				certs[0] = cert;
			} else {
				certs = c.toArray(new Certificate[0]);
			}
			if (keyStore.containsAlias(keyAlias)) {
				keyStore.deleteEntry(keyAlias);
			}
			keyStore.setCertificateEntry(keyAlias, certs[0]);
			LogUtil.info(clazz, "Storing KeyStore : " + fileName);
			fos = new FileOutputStream(fileName);
			keyStore.store(fos, password.toCharArray());
		} finally {
			if (fos != null)
				fos.close();
			if (certstream != null)
				certstream.close();
		}
	}

	/**
	 * Adds each file's certificate as a trusted entry aliased by the file's base name, so
	 * /certs/host-443.der becomes host-443.der, the form of alias that removeDeviceCertificate
	 * deletes.
	 */
	public void importTrustCerts(List<String> certFiles, String keyPassword)
			throws CertificateException, KeyStoreException, IOException,
			NoSuchAlgorithmException {
		FileOutputStream fos = null;
		InputStream certstream = null;

		try {
			for (String certFile : certFiles) {
				LogUtil.info(clazz, "Importting Certificate : " + certFile);
				// Read the certificate from file
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				certstream = FileUtils.loadFileFromPath(certFile, null);
				Certificate cert = cf.generateCertificate(certstream);
				String keyAlias = new File(certFile).getName();
				if (keyStore.containsAlias(keyAlias)) {
					keyStore.deleteEntry(keyAlias);
				}
				keyStore.setCertificateEntry(keyAlias, cert);
				// The file is rewritten after each certificate, so entries added before a failing
				// file stay on disk.
				fos = new FileOutputStream(fileName);
				keyStore.store(fos, password.toCharArray());
			}
		} finally {
			if (fos != null)
				fos.close();
			if (certstream != null)
				certstream.close();
		}
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Deletes the entry in memory, then rewrites the file.
	 */
	public void removeAlias(String alias) throws KeyStoreException,
			IOException, CertificateException, NoSuchAlgorithmException {
		FileOutputStream fos = null;
		try {
			keyStore.deleteEntry(alias);
			LogUtil.info(clazz, "Storing KeyStore : " + fileName);
			fos = new FileOutputStream(fileName);
			keyStore.store(fos, password.toCharArray());
		} finally {
			if (fos != null)
				fos.close();
		}
	}

}
