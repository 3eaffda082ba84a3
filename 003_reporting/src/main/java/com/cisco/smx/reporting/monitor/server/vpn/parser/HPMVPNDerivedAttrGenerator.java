/*
 * Builds derived attributes for one poll from raw values already in the data-processing cache. For
 * each requested key, a helper reads string attributes under the cache key prefix, parses them as
 * longs and writes a computed string into the shared map. generateDerivedAttrs replaces that map
 * on every call, so the helpers only work when called from it. A helper that finds a required
 * input missing writes nothing, and that key is simply absent from the result.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.data.processor.HPMDerviedAttrGeneratorIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataProcessingCache;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class HPMVPNDerivedAttrGenerator implements HPMDerviedAttrGeneratorIf {

	/**
	 * Holds one call's results at a time; the helpers fill it instead of returning values, and the
	 * next call replaces it.
	 */
	HashMap<String, Serializable> derivedAttrMap;
	/**
	 * A certificate is Active only if its end time is at least this far past the device clock;
	 * anything less, including a negative gap, is Expired.
	 */
	private static final long MIN_TIME_DIFFERENCE = 240000;	//4 minutes in milliseconds
	private static final String STATUS_EXPIRED = "Expired";
	private static final String STATUS_ACTIVE  = "Active";

	private Class<HPMVPNDerivedAttrGenerator> clazz = HPMVPNDerivedAttrGenerator.class;
	
	@Override
	public HashMap<String, Serializable> generateDerivedAttrs(
			String cacheKeyPrefix, Collection<String> remainingDerAttrkeyList) {
		
		derivedAttrMap = new HashMap<String, Serializable>();
		HPMDataProcessingCache dpc = HPMDataCacheManager.getInstance().getDataProcessingCache();
		
		LogUtil.debug(clazz.getName(), "Remaining Derived Attributes to be generated = "+remainingDerAttrkeyList);
		
		Iterator<String> iter = remainingDerAttrkeyList.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// Only TOTAL_THROUGHPUT_BYTES and CERT_STATUS are handled here; any other requested key
			// is skipped and simply absent from the returned map.
			if (key.equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
				if (generateThroughputAttribs(dpc, cacheKeyPrefix)) {
						LogUtil.error(clazz, "Success in generating Throughput attribute");
				}		
			} else if (key.equalsIgnoreCase("CERT_STATUS")) {
				generateCACertificateAttribs(dpc, cacheKeyPrefix);
			}
		}
		
		return derivedAttrMap;
	}

	/**
	 * Returns false without writing anything when either value is missing. The text "0L"
	 * short-circuits to Unknown before the device clock is read. Example: an end time of 1,000,000
	 * and a clock of 800,000 give a delta of 200,000, which is below 240,000, so the status is
	 * Expired. Long.parseLong throws NumberFormatException on non-numeric text.
	 */
	private boolean generateCACertificateAttribs(
			HPMDataProcessingCache dpc, String cacheKeyPrefix) {
		
		String certEndDate = (String)dpc.readSingleAttr(cacheKeyPrefix, "CERT_EXPIRY_DATE_LONG");
		if (certEndDate == null) return false;
		if (certEndDate.equalsIgnoreCase("0L")) {
			 derivedAttrMap.put("CERT_STATUS", "Unknown");
			 return true;
		 }
		
		String deviceClockStr = (String)dpc.readSingleAttr(cacheKeyPrefix, "DEVICE_CLOCK");
		if (deviceClockStr == null) return false;
		
		long certEndDateLong 	= Long.parseLong(certEndDate);
		long deviceClockLong 	= Long.parseLong(deviceClockStr);
		
		long deltaTime = certEndDateLong - deviceClockLong;
		
		if (deltaTime < MIN_TIME_DIFFERENCE) {
			 derivedAttrMap.put("CERT_STATUS", STATUS_EXPIRED);
		 } else {
			 derivedAttrMap.put("CERT_STATUS", STATUS_ACTIVE);
		 }
		
		return true;
	}

	/**
	 * Adds the IPsec and SSL encrypted and decrypted byte counters and stores the total as a
	 * decimal string; for example, 10 + 20 + 30 + 40 stores "100". The first missing counter
	 * returns false before anything is written.
	 */
	private boolean generateThroughputAttribs(HPMDataProcessingCache dpc,
			String cacheKeyPrefix) {
		
		String ipsecEncryptedBytes = (String)dpc.readSingleAttr(cacheKeyPrefix, "RA_IPSEC_ENCRYPTED_BYTES");
		if (ipsecEncryptedBytes == null) return false;
		long ipsecEncryptedBytesLong =  Long.parseLong(ipsecEncryptedBytes);
		
		String ipsecDecryptedBytes = (String)dpc.readSingleAttr(cacheKeyPrefix, "RA_IPSEC_DECRYPTED_BYTES");
		if (ipsecDecryptedBytes == null) return false;
		long ipsecDecryptedBytesLong =  Long.parseLong(ipsecDecryptedBytes);
		
		String sslEncryptedBytes = (String)dpc.readSingleAttr(cacheKeyPrefix, "RA_SSL_ENCRYPTED_BYTES");
		if (sslEncryptedBytes == null) return false;
		long sslEncryptedBytesLong =  Long.parseLong(sslEncryptedBytes);
		
		String sslDecryptedBytes = (String)dpc.readSingleAttr(cacheKeyPrefix, "RA_SSL_DECRYPTED_BYTES");
		if (sslDecryptedBytes == null) return false;
		long sslDecryptedBytesLong =  Long.parseLong(sslDecryptedBytes);
		
		long totalThroughPutBytes = ipsecEncryptedBytesLong + ipsecDecryptedBytesLong 
									+ sslEncryptedBytesLong + sslDecryptedBytesLong;
		
		derivedAttrMap.put("TOTAL_THROUGHPUT_BYTES", Long.toString(totalThroughPutBytes));
		
		return true;
	}
}
