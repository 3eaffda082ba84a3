/*
 * Keeps one process-wide table that maps a device OS type number to how that device's SSL
 * certificates are checked. setCertificateValidationConfig fills the table and the two getters
 * read it. The device overload builds the key from the device's hardware type number, so entries
 * must be registered under that same number.
 */
package com.cisco.smx.reporting.monitor.server.datacollection.ssl;

import java.util.HashMap;
import java.util.Map;

import model.Model;

public class HPMCertificateValidationConfig {

	public enum CertificateValidationType {
		VALIDATE_CERTIFICATE_1("Manually add certificates"),
		VALIDATE_CERTIFICATE_2("Retrieve while adding devices"),
		IGNORE_CERTIFICATE_VALIDATION("Do not use certificate authentication"),
		IGNORE_EXPIRED_CERTIFICATE("DCS.SSL.ignoreCertValidation.ips");
		
		private String validationType;
		private CertificateValidationType(String validationType) {
			this.validationType = validationType;
		}
		
	}
	/**
	 * A later put for the same osType replaces the earlier setting, and a lookup of an osType that
	 * was never registered returns null.
	 */
	private Map<Integer, CertificateValidationType> certValidationMap = new HashMap<Integer, CertificateValidationType>(4);
	
	private static HPMCertificateValidationConfig instance = new HPMCertificateValidationConfig();
	public static HPMCertificateValidationConfig getInstance(){
		return instance;
	}
	
	private HPMCertificateValidationConfig(){
		
	}
	
	public void setCertificateValidationConfig(int osType, CertificateValidationType certValidationType) {
		this.certValidationMap.put(osType, certValidationType);
	}
	
	public CertificateValidationType getCertificateValidationConfig(Model.Device device) {
		// This default is returned only for a null device; otherwise the map result replaces it,
		// even when that result is null.
		CertificateValidationType type = CertificateValidationType.VALIDATE_CERTIFICATE_1;
		if (device != null) {
			int osType = device.getHwType().getNumber();
			type = certValidationMap.get(osType);
		}
		return type;
	}
	
	public CertificateValidationType getCertificateValidationConfig(int osType) {
		return certValidationMap.get(osType);
	}
}
