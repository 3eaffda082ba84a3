/*
 * Reads a crypto statistics CLI response from the data collection cache and pulls out encrypted
 * and decrypted byte counts, either from IPsec global statistics or from SSL MIB statistics. parse
 * sets commandID, fetches the response by poll key and command ID, then calls runParser. runParser
 * validates the text and sends it to the IPsec or SSL branch, depending on which header is
 * present. Every result goes into one instance-level retValuesMap, so keys from earlier runs stay
 * in it. main and testParser drive the parser with built-in samples.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to parse the Crypto Stats CLI output
 *
 */
public class HPMVPNCryptoStatsParser  implements HPMDataParserIf{

	/**
	 * The whole line must be "Bytes:" followed by digits, so "Decompressed bytes: 0" and
	 * "Uncompressed bytes: 0" do not match.
	 */
	private static final String BYTES_REGEX = "\\s*Bytes:\\s*(\\d+)\\s*";
	private static final String IPSEC_ENCRYPT_BYTES = "ipsecEncryptBytes";
	private static final String IPSEC_DECRYPT_BYTES = "ipsecDecryptBytes";

	private Class<HPMVPNCryptoStatsParser> clazz = HPMVPNCryptoStatsParser.class;
	
	/**
	 * Whether this header is present decides the branch; any other valid response is treated as
	 * SSL MIB output.
	 */
	private String IPSEC_STATS = "IPsec Global Statistics";
	private String SSL_STATS = "SSL MIB statistics";
	/**
	 * Never cleared, so after an IPsec run and then an SSL run it holds all four RA_* keys.
	 */
	private HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
	private String commandID;
	
	/**
	 * commandID must be set here before runParser, because isValidCLIResponse dereferences it when
	 * the response is invalid.
	 */
	@Override
	public HashMap<String,Serializable> parse(HPMDataCollectionObj hpmDataObj) {
		String pollKey = hpmDataObj.getPollKey();
		commandID = hpmDataObj.getCommandID().toString();
		String deviceCLIResponse = HPMDataCacheManager.getInstance().getDataCollectionCache().readCommandResponse(pollKey, commandID);
		LogUtil.error(clazz, "The device [ "+hpmDataObj.getDeviceName()+ "]  CLI response for CLI Id [ "+commandID+" ] = " + deviceCLIResponse);
		runParser(deviceCLIResponse);
		return retValuesMap;
	}
	/**
	 * A response containing both headers is parsed only as IPsec.
	 */
	public void runParser(String response){
		if(isValidCLIResponse(response)){
			if(response.indexOf(IPSEC_STATS) != -1){
				parseIPsecStats(response);
			}else{
				parseSSLMIBStats(response);
			}	
		}	
	}

	/**
	 * Parse SSLMIB stats, using the post-decrypt and post-encrypt octet counters.
	 */
	private void parseSSLMIBStats(String response) {
		// Values are read by splitting each line on ":" and trimming the second token. For
		// example, "  alSslStatsPostDecryptOctets:     908800" gives "908800". If the same counter
		// appears more than once, the last line wins.
		String[] lines = response.split("\n");
		String sslDecryptBytesStr = null;
		String sslEncryptBytesStr = null;
		for(int i=0; i<lines.length; i++){
			// The "Post" names are needed to tell these lines apart from the PreDecrypt and
			// PreEncrypt counters.
			if(lines[i].indexOf("alSslStatsPostDecryptOctets") != -1){
				StringTokenizer st = new StringTokenizer(lines[i], ":");
				st.nextToken();
				sslDecryptBytesStr = st.nextToken().trim();
			}else if(lines[i].indexOf("alSslStatsPostEncryptOctets") != -1){
				StringTokenizer st = new StringTokenizer(lines[i], ":");
				st.nextToken();
				sslEncryptBytesStr = st.nextToken().trim();
			}
		}
		HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
		// A counter not found in the response is stored as a null value.
		this.retValuesMap.put("RA_SSL_ENCRYPTED_BYTES", sslEncryptBytesStr);
		this.retValuesMap.put("RA_SSL_DECRYPTED_BYTES", sslDecryptBytesStr);
	}
	/**
	 * Null input, or text with neither header, counts as invalid. In that case command ID 5005
	 * gets "0" for both SSL keys, 5004 gets "0" for both IPsec keys, and other IDs get no
	 * defaults.
	 */
	private boolean isValidCLIResponse(String response){
		if(response== null || !(response.indexOf(IPSEC_STATS) != -1 || response.indexOf(SSL_STATS)!=-1)){
			String defVal = "0";
			// The IDs are trimmed and compared ignoring case, so a command ID padded with
			// whitespace still selects its defaults.
			if(commandID.trim().equalsIgnoreCase("5005")){
				retValuesMap.put("RA_SSL_ENCRYPTED_BYTES", defVal);
				retValuesMap.put("RA_SSL_DECRYPTED_BYTES", defVal);
			}
			if(commandID.trim().equalsIgnoreCase("5004")){
				retValuesMap.put("RA_IPSEC_ENCRYPTED_BYTES", defVal);
				retValuesMap.put("RA_IPSEC_DECRYPTED_BYTES", defVal);
			}
			
			LogUtil.error(clazz,"Device CLI response for CLI ID = [ "+ commandID +" ] passed to " +
					"HPMVPNCryptoStatsParser is Invalid. ");
			LogUtil.error(clazz,"Device CLI response passed to Parser = [ "+ response+"]");
			return false;
		}
		return true;	
	}
	/**
	 * Parse the given response and retrieve the IPSec Stats
	 */
	private void parseIPsecStats(String response) {
		/**
		 * Output Assume like:
		 * IPsec Global Statistics
		 * -----------------------
		 * Active tunnels: 1
		 * Previous tunnels: 66
		 * Inbound
    	 * 	Bytes: 43792
    	 * 	Decompressed bytes: 43792
    	 * 	Packets: 402
    	 * 	Dropped packets: 0
    	 *  Replay failures: 0
    	 *  Authentications: 402
    	 *      	Authentication failures: 0
    	 *      	Decryptions: 402
    	 *  Decryption failures: 0
    	 *  Decapsulated fragments needing reassembly: 0
    	 * Outbound
    	 *  Bytes: 470800
    	 *  Uncompressed bytes: 470800
    	 *  Packets: 3432
    	 *  Dropped packets: 0
    	 *  Authentications: 3432
    	 *  Authentication failures: 0
    	 *  Encryptions: 3432
    	 *  Encryption failures: 0
    	 *  Fragmentation successes: 0
    	 *      Pre-fragmentation successses: 0
    	 *      Post-fragmentation successes: 0
    	 *  Fragmentation failures: 0
    	 *      Pre-fragmentation failures: 0
    	 *      Post-fragmentation failures: 0
    	 *  Fragments created: 0
    	 *  PMTUs sent: 0
    	 *  PMTUs rcvd: 0
    	 * Protocol failures: 0
    	 * Missing SA failures: 0
    	 * System capacity failures: 0
		 */
		//we are interested in inbound and outbound bytes;
		int inboundIndex = response.indexOf("Inbound");
		// Both section words must exist with "Inbound" first; otherwise substring throws
		// StringIndexOutOfBoundsException.
		int outboundIndex = response.indexOf("Outbound");
		// Inbound runs up to the first "Outbound", and outbound runs to the end of the text, so
		// each search sees only its own "Bytes:" line.
		String inboundStats = response.substring(inboundIndex, outboundIndex);
		String outboundStats = response.substring(outboundIndex, response.length());
		// Inbound bytes are reported as decrypted and outbound bytes as encrypted. The sample
		// gives decrypted "1000" and encrypted "2000".
		String decryptBytesStr = getBytesValue(inboundStats);
		String encryptBytesStr = getBytesValue(outboundStats);
		HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
		this.retValuesMap.put("RA_IPSEC_ENCRYPTED_BYTES", encryptBytesStr);
		this.retValuesMap.put("RA_IPSEC_DECRYPTED_BYTES", decryptBytesStr);
		
	}
	/**
	 * Returns the digits from the first line that fully matches BYTES_REGEX, or null when no line
	 * does.
	 */
	private String getBytesValue(String statsSummary) {
		String[] lines = statsSummary.split("\n");
		Pattern p = Pattern.compile(BYTES_REGEX);
		String bytes=null;
		for(int i=0; i<lines.length; i++){
			//find the one with regex "Bytes: #"
			Matcher m =  p.matcher(lines[i]);
			// matches() needs the entire line to fit the pattern, not just a part of it.
			if(m.matches()){
				//extract the number
				bytes = m.group(1);
				break;
			}
		}
		return bytes;
	}
	/**
	 * unit testing driver method
	 */
	public void testParser() {
		// Calls runParser directly, so commandID stays null, and the printed map after the SSL run
		// still holds the IPsec keys.
		runParser(createTestIPSecStatsResponse());
		printParsedResult(createTestIPSecStatsResponse());
		runParser(createTestSSLMIBStatsResponse());
		printParsedResult(createTestSSLMIBStatsResponse());	
	}
	private void printParsedResult(String cliresponse) {
		System.out.println("\n\n*********************\n\n"+cliresponse+"Parsed Tokens"+retValuesMap);
	
	}
	
	/**
	 * Prints both sample responses, then runs the test driver.
	 */
	public static void main(String[] args){
		HPMVPNCryptoStatsParser parser = new HPMVPNCryptoStatsParser();
		System.out.println("IPSEC STATS = "+ getTestIPSecStatsResponseString());
		System.out.println("SSL STATS = "+ getTestSSLMIBStatsResponseString());
		parser.testParser();
	}
	public static String getTestIPSecStatsResponseString(){
		return createTestIPSecStatsResponse();
	}
	public static String getTestSSLMIBStatsResponseString(){
		return createTestSSLMIBStatsResponse();
	}

	/**
	 * TEST STATS
	 */
	private static String createTestSSLMIBStatsResponse(){
		// Contains the SSL header, so runParser takes the SSL branch: encrypted "17994263",
		// decrypted "908800".
		StringBuffer sslMibStats = new StringBuffer();
		sslMibStats.append("SSL MIB statistics:\n");
		sslMibStats.append("  alSslStatsTotalSessions:            422\n");
		sslMibStats.append("  alSslStatsActiveSessions:             0\n");
		sslMibStats.append("  alSslStatsMaxSessions:               25\n");
		sslMibStats.append("  alSslStatsPreDecryptOctets:     1078896\n");
		sslMibStats.append("  alSslStatsPostDecryptOctets:     908800\n");
		sslMibStats.append("  alSslStatsPreEncryptOctets:    17370136\n");
		sslMibStats.append("  alSslStatsPostEncryptOctets:   17994263\n");
		return sslMibStats.toString();
	}

	private static String createTestIPSecStatsResponse(){
		StringBuffer cryptoIpSecStats = new StringBuffer();
		// Contains the IPsec header with inbound Bytes 1000 and outbound Bytes 2000; the other
		// counters are zero and are ignored by the parser.
		cryptoIpSecStats.append("\n");
		cryptoIpSecStats.append("IPsec Global Statistics\n");
        cryptoIpSecStats.append("-----------------------\n");
        cryptoIpSecStats.append("Active tunnels: 0\n");
        cryptoIpSecStats.append("Previous tunnels: 0\n");
        cryptoIpSecStats.append("Inbound\n");
        cryptoIpSecStats.append("    Bytes: 1000\n");
        cryptoIpSecStats.append("    Decompressed bytes: 0\n");
        cryptoIpSecStats.append("    Packets: 0\n");
        cryptoIpSecStats.append("    Dropped packets: 0\n");
        cryptoIpSecStats.append("    Replay failures: 0\n");
        cryptoIpSecStats.append("    Authentications: 0\n");
        cryptoIpSecStats.append("\t\tAuthentication failures: 0\n");
        cryptoIpSecStats.append("\t\tDecryptions: 0\n");
        cryptoIpSecStats.append("    Decryption failures: 0\n");
        cryptoIpSecStats.append("    Decapsulated fragments needing reassembly: 0\n");
        cryptoIpSecStats.append("Outbound\n");
        cryptoIpSecStats.append("    Bytes: 2000\n");
        cryptoIpSecStats.append("    Uncompressed bytes: 0\n");
        cryptoIpSecStats.append("    Packets: 0\n");
        cryptoIpSecStats.append("    Dropped packets: 0\n");
        cryptoIpSecStats.append("    Authentications: 0\n");
        cryptoIpSecStats.append("    Authentication failures: 0\n");
        cryptoIpSecStats.append("    Encryptions: 0\n");
        cryptoIpSecStats.append("    Encryption failures: 0\n");
        cryptoIpSecStats.append("    Fragmentation successes: 0\n");
        cryptoIpSecStats.append("        Pre-fragmentation successses: 0\n");
        cryptoIpSecStats.append("        Post-fragmentation successes: 0\n");
        cryptoIpSecStats.append("    Fragmentation failures: 0\n");
        cryptoIpSecStats.append("        Pre-fragmentation failures: 0\n");
        cryptoIpSecStats.append("        Post-fragmentation failures: 0\n");
        cryptoIpSecStats.append("    Fragments created: 0\n");
        cryptoIpSecStats.append("    PMTUs sent: 0\n");
        cryptoIpSecStats.append("    PMTUs rcvd: 0\n");
        cryptoIpSecStats.append("Protocol failures: 0\n");
        cryptoIpSecStats.append("Missing SA failures: 0\n");
        cryptoIpSecStats.append("System capacity failures: 0\n");
        return cryptoIpSecStats.toString();		
	}
}
