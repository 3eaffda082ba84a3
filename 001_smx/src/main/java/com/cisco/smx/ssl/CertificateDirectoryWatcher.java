/*
 * Receives files from the inherited directory watcher through onChange, skips three fixed file
 * names, and passes any other file's absolute path to the key store manager's addCertificate.
 * SMXKeyStoreManager schedules it on a timer every five seconds after initialize.
 */
package com.cisco.smx.ssl;

import com.cisco.smx.common.util.DirectoryWatcher;
import com.cisco.smx.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CertificateDirectoryWatcher extends DirectoryWatcher {
	private static final String CERT_FILE_EXTENSION = "pem";

	SMXKeyStoreManager storeManager = null;
	String clazz = CertificateDirectoryWatcher.class.getName();
	List<String> ignoredFiles = null;

	public CertificateDirectoryWatcher(String certDirPath,
			SMXKeyStoreManager storeManager) {
		super(certDirPath, CERT_FILE_EXTENSION);
		this.storeManager = storeManager;
		ignoredFiles = new ArrayList<String>();
		ignoredFiles.add("ca.crt.pem");
		ignoredFiles.add("smx_self_signed_cert.pem");
		ignoredFiles.add("trusted_certs.pem");
	}

	@Override
	protected void onChange(File file) {
		// Exact, case-sensitive name match, so these bundle files are never imported from here.
		if (ignoredFiles.contains(file.getName()))
			return;
		LogUtil.info(clazz, "Certificate Changed." + file.getName());
		LogUtil.info(clazz, "Importing Certificate." + file.getName());
		// Any import failure is logged here rather than thrown out of onChange.
		try {
			storeManager.addCertificate(file.getAbsolutePath());
		} catch (Exception e) {
			LogUtil.error(clazz, "Error importing Self Signed Certificate.", e);
		}
	}

}
