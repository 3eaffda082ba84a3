/*
 * Builds a TLS SSLContext from the key store manager's single key store, which supplies the
 * private key and also serves as the set of trust anchors.
 */
package com.cisco.smx.ssl;

import com.cisco.smx.common.util.LogUtil;

import java.security.KeyStore;
import java.security.Security;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SMXSslContextFactory {
	private Logger logger = LogUtil.getLogger();
	private static final String PROTOCOL = "TLS";

	private SMXKeyStoreManager keyStoreManager = null;

	/**
	 * Shared across instances. When the security property is unset, the first getSSLContext call
	 * sets it to SunX509 for all later calls.
	 */
	private static String algorithm = Security
			.getProperty("ssl.KeyManagerFactory.algorithm");

	public SSLContext getSSLContext() throws Exception {
		SSLContext serverContext = null;

		if (algorithm == null) {
			algorithm = "SunX509";
		}

		try {
			// setKeyStoreManager and the manager's initialize must run first, since
			// getKeyStorePassword reads the manager's store.
			KeyStore ks = keyStoreManager.getKeyStore();
			// Setup the key manager factory
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
			kmf.init(ks, keyStoreManager.getKeyStorePassword());
			// Setup the trust manager factory
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(algorithm);
			tmf.init(ks);

			// Initialize the SSLContext to work with our key managers.
			serverContext = SSLContext.getInstance(PROTOCOL);
			// A null SecureRandom makes the context use the default source.
			serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),
					null);

		} catch (Exception e) {
			logger.severe("Failed to initialize the server-side SSLContext. "
					+ e.getMessage());
			throw e;
		}

		return serverContext;
	}

	public SMXKeyStoreManager getKeyStoreManager() {
		return keyStoreManager;
	}

	public void setKeyStoreManager(SMXKeyStoreManager keyStoreManager) {
		this.keyStoreManager = keyStoreManager;
	}
}
