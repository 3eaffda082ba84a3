/*
 * Checks, for one device, the certificates presented during a TLS handshake. When the properties
 * enable ASA certificate validation, every presented certificate must be within its validity
 * period and equal to a certificate stored in the server keystore under an alias containing the
 * device's "address-port" key. Any failure is logged and rethrown as a CertificateException to the
 * handshake caller. The monitor creates one instance per command from the device uid.
 */
package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.EvEventSystem;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.communication.CommunicationTrustManager;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import model.Model;

// Validates device certificates against the certificates stored in the server keystore
public class HPMTrustManager implements CommunicationTrustManager{

    private static final String clazz = HPMTrustManager.class.getName();

    /**
     * At -1 the server check returns without examining the chain even when validation is enabled.
     */
    private long deviceId = -1;

    public HPMTrustManager(long deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * Performs no checks on client chains.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException { }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates,
            String authType) throws CertificateException {
        // When this property is off the method returns without any checks.
        boolean certValidationEnabled = HPMCommunicationProperties.isASACertValidationEnabled();
        LogUtil.debug(clazz, "Certification validation enabled = ",
                certValidationEnabled,null);
        
        if (certValidationEnabled) {
            if(deviceId == -1) return;
            Model.Device device = DeviceInventory.getInstance().getDeviceByDeviceId(deviceId);

            // Presented certificates are removed here as they match stored ones, so whatever
            // remains afterwards had no equal in the keystore.
            List<X509Certificate> unmatchedDeviceCerts = new ArrayList<X509Certificate>();			
            for(X509Certificate cert :certificates) { unmatchedDeviceCerts.add(cert); }

            try {
        	 
                //Retrieve the server keystore holding the device certificates
                KeyStore ks = EvEventSystem.getInstance().getSslContextFactory().getKeyStoreManager().getKeyStore();
                Enumeration<String> aliases = null;
                try {
                    // Failing to list aliases is turned into a CertificateException so the outer
                    // catch logs it and it reaches the caller.
                    aliases = ks.aliases();
                } catch (KeyStoreException e) {
                    // This means KeyStore was not initialized!
                    LogUtil.error(clazz, "KeyStore is not initialized", e);
                    throw new CertificateException("KeyStore is not initialized");
                }

                boolean serverHasDevCertificate = false;
                // For a name address "fw1" and port 443 the key is "fw1-443"; any alias containing
                // that text, such as "dev-fw1-443", is compared.
                String deviceKey =  device.getNameAddress() + "-" + device.getPort();
                while (aliases.hasMoreElements()) {

                    String alias = aliases.nextElement();
                    Certificate devCertOnServer = null;
                    if(alias.contains(deviceKey)) {
                        serverHasDevCertificate = true;
                        try {
                            devCertOnServer = ks.getCertificate(alias);
                        } catch (KeyStoreException e) {
                            LogUtil.error(clazz, "Failed to get device certificate from KeyStore", e);
                            throw new CertificateException("Failed to get certificate from KeyStore for device " + device.getNameAddress() + " with UID " + device.getUid());
                        }

                        // Each presented certificate is tested against every matching alias;
                        // checkValidity throws a CertificateException subtype for an expired or
                        // not-yet-valid certificate, which ends the check immediately.
                        for(Iterator<X509Certificate> certIter = unmatchedDeviceCerts.iterator(); 
                        certIter.hasNext();){
                            X509Certificate  cert = certIter.next();
                            cert.checkValidity();	
                            if(cert.equals(devCertOnServer)) {
                                LogUtil.debug(clazz,"Certificates matched");
                                certIter.remove();
                            }
                        }
                    }

                }

                // Fails if no alias matched the key or if any presented certificate stayed
                // unmatched; with a two-certificate chain where only the leaf is stored, the
                // intermediate remains and validation fails.
                if(!serverHasDevCertificate || !unmatchedDeviceCerts.isEmpty()){

                    LogUtil.error(clazz, "Device: " + device.getHostname() + ", IP Address: " + device.getNameAddress()
                            + ", Device ID: " + device.getUid());
                    if(!serverHasDevCertificate)
                        LogUtil.error(clazz, "Device certificate not found in the server");
                    if(!unmatchedDeviceCerts.isEmpty()){
                        LogUtil.error(clazz, "Some of the device certs are not available in server.");
                    }
                    for(X509Certificate cert : unmatchedDeviceCerts){ LogUtil.error(clazz, cert); }

                    throw new CertificateException("Certification validation failed: certificates do not match");
                }

            } catch(CertificateException ex) {
                // Falls back to "Id-" plus the id when the device could not be looked up, then
                // logs and rethrows so the handshake still fails.
                String devName = "Id-" + deviceId;
                if(device != null)
                    devName = device.getHostname();
                LogUtil.debug(clazz, "checkServerTrusted with ", certificates.length + " certificates for device=" + devName, ex);
                String msg = ex.getMessage();
                if(ex != null){
                    LogUtil.error(clazz, "SSL Handshake Error occured while certificate validation : " +msg);
                    throw  ex; 
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[3];
    }


}
