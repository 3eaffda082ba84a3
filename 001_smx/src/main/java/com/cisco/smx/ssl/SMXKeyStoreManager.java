package com.cisco.smx.ssl;

import com.cisco.smx.common.util.FileUtils;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.OpenSSLUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateParsingException;
import java.util.List;
import java.util.Timer;

import model.Model;

/**
 * The keystore manager will be responsible for below functions 1) Keystore
 * creation 2) Import/Delete/Update the certificates into/from keystore 3)
 * Watches the certificates directory for adding/removing/update the
 * certificates.
 */
public class SMXKeyStoreManager {
	String clazz = SMXKeyStoreManager.class.getName();
	private String mKeyStoreName;
	private String mCertsDir;
	private String mCertFileName;

	// Key store and key entry share one password; the key manager reads keys with the store password.
	private final String KEY_STORE_PASSWORD = "<KEYSTORE_PASSWORD>";
	private final String KEY_STORE_ALIAS = "eventServer";
	private final String KEY_STORE_ALIAS_PASSWORD = "<KEYSTORE_PASSWORD>";

	private SMXKeyStore mKeyStore = null;
	Timer mTimer = new Timer();

	public String getKeyStoreName() {
		return mKeyStoreName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.mKeyStoreName = keyStoreName;
	}

	public String getCertsDir() {
		return mCertsDir;
	}

	public void setCertsDir(String certsDir) {
		this.mCertsDir = certsDir;
	}

	public String getCertFileName() {
		return mCertFileName;
	}

	public void setCertFileName(String certFileName) {
		this.mCertFileName = certFileName;
	}

	public char[] getKeyStorePassword() {
		return mKeyStore.getKeyStorePassword();
	}

	public char[] getAliasPassword() {
		return KEY_STORE_ALIAS_PASSWORD.toCharArray();
	}

	public void initialize() throws Exception {
		LogUtil.info(clazz, "Initializing Key Store Manager.");
		// The store is rebuilt from scratch on every start, so entries only come from files
		// present in the directory.
		String keyStoreFileName = mCertsDir + File.separator + mKeyStoreName;
		// Deleting Keystore file and recreating it.
		FileUtils.deleteFile(keyStoreFileName);
		mKeyStore = new SMXKeyStore(keyStoreFileName, KEY_STORE_PASSWORD);

		// Importing the event server certificate.
		try {
			importSelfSignedCertificate();

		} catch (CertificateParsingException ex) {
			LogUtil.error(clazz, "Error Importing Self Signed certificate.", ex);
			// Only parsing errors are logged here; other failures propagate without a log line.
			throw ex;
		}

		CertificateDirectoryWatcher watcher = new CertificateDirectoryWatcher(
				mCertsDir, this);
		// Directory is polled every 5 seconds, starting 5 seconds after initialization.
		mTimer.schedule(watcher, 5 * 1000, 5 * 1000);
		LogUtil.info(clazz, "Key Store Manager initialized.");
	}

	public KeyStore getKeyStore() {
		if (mKeyStore != null)
			return mKeyStore.getKeyStore();
		return null;
	}

	/**
	 * This function will be called by certificate watcher when a certificate is
	 * changed or added
	 */
	public void importSelfSignedCertificate() throws Exception {
		// Convert the keys and certs from PEM format to DER format
		String pemFileName = mCertsDir + File.separator + mCertFileName;

		// Fixed temporary names in the certificate directory, so two imports running at once would
		// overwrite each other's files.
		String pemKeyFileName = mCertsDir + File.separator + "smx_tmp_key.pem";
		String pemCertFileName = mCertsDir + File.separator + "smx_tmp_cert.pem";

		String derKeyFileName = mCertsDir + File.separator + "smx_tmp_key.der";
		String derCertFileName = mCertsDir + File.separator
				+ "smx_tmp_cert.der";

		List<String> certFiles = null;

		try {

			// Splitting pemFile to Key and Cert files
			OpenSSLUtils.splitFile(pemFileName, pemKeyFileName, pemCertFileName);
			// Convert PEM Key to DER Key
			OpenSSLUtils.convertPEMKeytoDER(pemKeyFileName, derKeyFileName);
			// Convert PEM Cert to DER Cert and return list of new certificates
			certFiles = OpenSSLUtils.convertPEMCertstoDER(pemCertFileName,
					derCertFileName);
		} catch (IOException ex) {
			LogUtil.info(clazz,
					"Error in Spliting and Converting the KEY and CERT files");
			throw ex;
		}
		// Import Key and Certificates
		synchronized (mKeyStore) {
			mKeyStore.importPrivateKeyCert(derKeyFileName, certFiles,
					KEY_STORE_ALIAS, KEY_STORE_ALIAS_PASSWORD);
		}

		// Temporary files remain if any step above throws.
		FileUtils.deleteFile(pemKeyFileName);
		FileUtils.deleteFile(pemCertFileName);
		FileUtils.deleteFile(derKeyFileName);
		for (String certFile : certFiles) {
			FileUtils.deleteFile(certFile);
		}
	}

	public void addHostCertificate(String hostIP) throws Exception {
		File certDirFile = new File(mCertsDir);
		// listFiles returns null when the directory is missing, which fails the loop.
		File[] files = certDirFile.listFiles();
		for (File file : files) {
			if (file.isFile() && file.getName().contains(hostIP)
					&& file.getName().endsWith(".pem")) {
				String pemCertFileName = mCertsDir + File.separator
						+ file.getName();
				String derCertFileName = mCertsDir
						+ File.separator
						+ file.getName().substring(0,
								file.getName().indexOf(".pem")) + ".der";
				LogUtil.info(clazz, "Importing SMX Host Certificate for : "
						+ hostIP);

				List<String> derFiles = OpenSSLUtils.convertPEMCertstoDER(
						pemCertFileName, derCertFileName);
				// Import Certificates
				synchronized (mKeyStore) {
					mKeyStore.importTrustCerts(derFiles, KEY_STORE_ALIAS_PASSWORD);
				}

				LogUtil.info(clazz, "Imported Device Certificate for : "
						+ hostIP);
				for (String fileName : derFiles) {
					FileUtils.deleteFile(fileName);
				}

			}

		}

	}

	/**
	 * This function is for adding certificates for externally discovered
	 * devices (i.e devices certificates are not by default uploaded to
	 * the certificates directory)
	 * 
	 * @param device
	 */
	public void addDeviceCertificate(Model.Device device) throws Exception {
		String deviceIP = device.getNameAddress();
		String devicePort = "" + device.getPort();

		// The DER file's name, "address-port.der", is the alias the import stores and
		// removeDeviceCertificate removes.
		String pemCertFileName = mCertsDir + File.separator + deviceIP + "-"
				+ devicePort + ".pem";
		String derCertFileName = mCertsDir + File.separator + deviceIP + "-"
				+ devicePort + ".der";

		LogUtil.info(clazz, "Importing Device Certificate for : " + deviceIP
				+ ":" + devicePort);
		List<String> derFiles = OpenSSLUtils.convertPEMCertstoDER(
				pemCertFileName, derCertFileName);
		// Import Certificates
		synchronized (mKeyStore) {
			mKeyStore.importTrustCerts(derFiles, KEY_STORE_ALIAS_PASSWORD);
		}
		for (String fileName : derFiles) {
			FileUtils.deleteFile(fileName);
		}
		LogUtil.info(clazz, "Imported Device Certificate for : " + deviceIP
				+ ":" + devicePort);
	}

	/**
	 * This function will be used by Certificate directory watcher when there is
	 * a change in the certificate directory
	 * 
	 * @param fileName
	 */
	public void addCertificate(String fileName) throws Exception {
		LogUtil.info(clazz, "Import cert from file : " + fileName);
		File certFile = new File(fileName);
		if (certFile.exists() && certFile.isFile() && certFile.canRead()) {
			String selfSignedPemFileName = mCertsDir + File.separator
					+ mCertFileName;
			File selfSignedPemFile = new File(selfSignedPemFileName);
			if (selfSignedPemFile.equals(certFile)) {
				LogUtil.info(clazz, "Importing Self Signed Cert");
				importSelfSignedCertificate();
			} else {
				// check if it is local SMX host Certificate
				String certFileName = certFile.getName();
				String hostIP = null;
				// Text before the first dash is treated as the host; a leading dash or no dash
				// uses the whole name.
				if (certFileName.indexOf("-") > 0) {
					hostIP = certFileName.substring(0,
							certFileName.indexOf("-"));
				} else
					hostIP = certFileName;
				if (hostIP != null && hostIP.trim().length() > 0) {
					// load cert for host
					LogUtil.info(clazz, "Importing Cert for host IP" + hostIP);
					addHostCertificate(hostIP);

				}

			}

		} else {
			LogUtil.info(clazz, "Cert File: " + fileName
					+ " does not exist or not readable.");
		}
	}

	public void removeDeviceCertificate(Model.Device device) throws Exception {
		String deviceIP = device.getNameAddress();
		String devicePort = "" + device.getPort();
		LogUtil.info(clazz, "Removing Device Certificate for : " + deviceIP
				+ ":" + devicePort);
		String alias = deviceIP + "-" + devicePort + ".der";
		synchronized (mKeyStore) {
			mKeyStore.removeAlias(alias);
		}
		LogUtil.info(clazz, "Removed Device Certificate for : " + deviceIP
				+ ":" + devicePort);
	}

	public void updateDeviceCertificate(Model.Device device) throws Exception {
		// Remove and Add
		removeDeviceCertificate(device);
		addDeviceCertificate(device);
	}

}
