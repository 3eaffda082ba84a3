/*
 * Parses a device's CLI listing of CA certificates into one map per certificate, holding its
 * expiry date, associated trustpoints and status. runParser splits the response into
 * per-certificate blocks and parseTheCerticateDetails reads each block. The resulting list goes
 * under CA_CERTIFICATES in retValuesMap, the same map that parse returns, so runParser has to run
 * before parse for the result to hold anything. main and testParser run the parser on a built-in
 * two-certificate sample.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HPMVPNCryptoCACertInfoParser implements HPMDataParserIf {

	private static final String CERT_END_DATE_PATTERN="HH:mm:ss z MMM dd yyyy";
	private Class<HPMVPNCryptoCACertInfoParser>  clazz = HPMVPNCryptoCACertInfoParser.class;
	
	private String CERT_END_DATE_REGEX = ".*end\\s*date\\s*:\\s*(.*)";
	private String ASSOCIATED_TRUST_POINT_REGEX = ".*Associated\\s*Trustpoints:(.*)";
	
	private String NEWLINE_SEPARATOR = "\n";
	
	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();

	private String commandID;

	private static final String CERTIFICATE_STR = "Certificate";
	private static final String TRUSTPOINT_TOKEN = "Associated Trustpoints:";
	private static final String CERT_STATUS_TOKEN = "Status";
	
	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj hpmDataObj)
			throws HPMException {
		return retValuesMap;
	}
	
	public void runParser(String response) {
		
		ArrayList<HashMap> parsedCertificatesDetails = new ArrayList<HashMap>(); 
	    
		// A null response, or one without 'Certificate', returns early and leaves retValuesMap
		// unchanged.
		if (!isValidCLIResponse(response)) {
			return;
		}
	     
		ArrayList<String> certificates = new ArrayList<String>();
		
		// Split the response into one block per certificate
		int certStartIdx =  response.indexOf(CERTIFICATE_STR);
		// A block cannot simply end at the next 'Certificate', because lines such as 'Certificate
		// Serial Number' contain that word. Each block instead ends at the first 'Certificate'
		// after its 'Associated Trustpoints:' line, and with no such line the rest of the response
		// forms one block.
		int trustPointIdx = response.indexOf(TRUSTPOINT_TOKEN); 
		int certEndIdx = (trustPointIdx == -1) ? -1 : response.indexOf(CERTIFICATE_STR, (trustPointIdx + 1));
		
		String certificateInfo = null;
		
		while(certStartIdx != -1) {
			if(certEndIdx != -1) {
				certificateInfo = response.substring(certStartIdx, certEndIdx);
			} else {
				certificateInfo = response.substring(certStartIdx);
			}
			// The end just found becomes the next block's start; once it is -1, the block just
			// taken ran to the end of the response and the loop stops.
			certStartIdx = certEndIdx;
			trustPointIdx = response.indexOf(TRUSTPOINT_TOKEN, (certEndIdx + 1)); 
			certEndIdx = (trustPointIdx == -1) ? -1 : response.indexOf(CERTIFICATE_STR, (trustPointIdx + 1));
			certificates.add(certificateInfo);
		}
		
		HashMap<String, String> certDetails = null;
		
		Iterator<String> itr = certificates.iterator();
		
		while(itr.hasNext()){
			certDetails = parseTheCerticateDetails(itr.next());
			parsedCertificatesDetails.add(certDetails);
		}
		// Each run replaces the previous CA_CERTIFICATES list.
		retValuesMap.put("CA_CERTIFICATES", parsedCertificatesDetails);
	}
	
	private boolean isValidCLIResponse(String response) {
		if(response != null) {
			if (response.indexOf(CERTIFICATE_STR) != -1) {
				return true;
			}
		}
		LogUtil.error(clazz, "Device CLI response for CLI ID = [ " + commandID + " ] passed to " + clazz.getSimpleName() + " is Invalid. ");
		LogUtil.error(clazz, "Device CLI response passed to Parser = [ " + response + "]");
		return false;
	}
	
	private void populateDefaultValues() {
		
	}

	private HashMap<String, String> parseTheCerticateDetails(String response) {
	
		// Lines are trimmed, so indentation and a trailing carriage return do not stop the prefix
		// checks.
		String[] lines = response.split(NEWLINE_SEPARATOR);
		Pattern p =  Pattern.compile(CERT_END_DATE_REGEX);
		String endDate = null;
		String associatedTrustPoints = null;
		String certStatus = null;
		
		// Walks lines from last to first, so if a field appears more than once the topmost line's
		// value is kept; fields that never appear stay null in the map.
		for(int i = lines.length - 1; i >= 0 ; i-- ) {
			String line = lines[i].trim();
			if(line.startsWith(TRUSTPOINT_TOKEN)){
				int idx = line.indexOf(':');
				
				// The value is whatever follows the first colon: '  Associated Trustpoints: self2'
				// gives 'self2', and 'Status: Available' gives 'Available'.
				associatedTrustPoints = line.substring(idx + 1).trim();
				
			} else if(line.startsWith(CERT_STATUS_TOKEN)) {
				int idx = line.indexOf(':');
				
				certStatus = line.substring(idx + 1).trim();
			} else {
				// The case-sensitive regex needs 'end', optional spaces, 'date' and a colon, so
				// the 'end   date:' line yields the rest of the line as plain text, while the
				// 'start date' line contains no 'end' and is skipped.
				Matcher m =  p.matcher(line);
				
				if(m.matches()) {
					endDate = m.group(1);
				}
			}
		}
		
		HashMap<String,String> certParams = new HashMap<String,String>();
		certParams.put("CERT_EXPIRY_DATE", endDate);
		certParams.put("CERT_ASSOCIATED_TP", associatedTrustPoints);
		certParams.put("CERT_STATUS", certStatus);
		
		return certParams;
		
	}

	public void testParser() {
		runParser(getTestCryptoCACertInfoString());
		printParsedResult(getTestCryptoCACertInfoString());
	}

	private void printParsedResult(String cliResp) {
		// Prints retValuesMap, where runParser stores the parsed certificates under CA_CERTIFICATES.
		System.out.println("Parsed Tokens" + retValuesMap);
	}

	public static void main(String[] args) {
		HPMVPNCryptoCACertInfoParser parser = new HPMVPNCryptoCACertInfoParser();
		System.out.println("CA CERT INFO = " + getTestCryptoCACertInfoString());
		parser.testParser();
	}

	public static String getTestCryptoCACertInfoString() {
		return createCyptoCACertInfoString();
	}

	/**
	 * The sample holds two certificates, each closed by an Associated Trustpoints line. runParser
	 * turns it into two maps: the first has trustpoints 'self2' and status 'Available', the second
	 * has 'self', and each keeps the text of its own end-date line as the expiry.
	 */
	private static String createCyptoCACertInfoString() {
		StringBuffer cliResponse = new StringBuffer();

		cliResponse.append("Certificate\n");
		cliResponse.append("  Status: Available\n");
		cliResponse.append("  Certificate Serial Number: 81dd3f4e\n");
		cliResponse.append("  Certificate Usage: General Purpose\n");
		cliResponse.append("  Public Key Type: RSA (1024 bits)\n");
		cliResponse.append("  Issuer Name:\n");
		cliResponse
				.append("    serialNumber=JMX1322L10G+hostname=ASA31.default.domain.invalid\n");
		cliResponse.append("  Subject Name:\n");
		cliResponse
				.append("    serialNumber=JMX1322L10G+hostname=ASA31.default.domain.invalid\n");
		cliResponse.append("  Validity Date:\n");
		cliResponse.append("    start date: 17:50:42 IST Aug 12 2011\n");
		cliResponse.append("    end   date: 17:50:42 IST Aug 9 2021\n");
		cliResponse.append("  Associated Trustpoints: self2\n");

		cliResponse.append("\n");

		cliResponse.append("Certificate\n");
		cliResponse.append("  Status: Available\n");
		cliResponse.append("  Certificate Serial Number: 80dd3f4e\n");
		cliResponse.append("  Certificate Usage: General Purpose\n");
		cliResponse.append("  Public Key Type: RSA (1024 bits)\n");
		cliResponse.append("  Issuer Name:\n");
		cliResponse
				.append("    serialNumber=JMX1322L10G+hostname=ASA31.default.domain.invalid\n");
		cliResponse.append("  Subject Name:\n");
		cliResponse
				.append("    serialNumber=JMX1322L10G+hostname=ASA31.default.domain.invalid\n");
		cliResponse.append("  Validity Date:\n");
		cliResponse.append("    start date: 17:49:28 IST Aug 12 2011\n");
		cliResponse.append("    end   date: 17:49:28 IST Aug 9 2021\n");
		cliResponse.append("  Associated Trustpoints: self\n");

		return cliResponse.toString();
	}

}
