/*
 * Splits a device CLI response into one block per "Crypto map tag" entry and pulls each block's
 * local address and current peer into a map from remote endpoint to local endpoint. runParser
 * checks the response, cuts it into blocks, and hands each block to paraseSecurityAssociationInfo,
 * which fills a shared endpoint map. That map is stored under "S2S_TUNNEL_LOCAL_ENDPOINTS_MAP" in
 * the instance-level retValuesMap, which parse returns. main and testParser run the parser over a
 * built-in two-block sample and print the resulting map.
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

public class HPMVPNCryptoIPSecSAParser implements HPMDataParserIf {

	/**
	 * Used only to check that the response is valid; its position in the text is never used.
	 */
	private static final String INTERFACE_STR = "interface:";
	/**
	 * Each occurrence starts a new block, and a block runs up to the next occurrence or to the end
	 * of the text.
	 */
	private static final String CRYPTO_MAP_TAG = "Crypto map tag";
	private static final String LOCAL_EP_TOKEN = "local addr:";
	private static final String REMOTE_EP_TOKEN = "current_peer:";
	private static final String LOCAL_EP_REGEX = "\\s*.*local addr:\\s*(.*)";
	private static final String REMOTE_EP_REGEX = "\\s*current_peer:\\s*(.*)";
	
	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj dataCollectionObj)
			throws HPMException {
				
		return retValuesMap;
	}

	/**
	 * Shared by every run on this instance, so the endpoint map from the latest runParser call
	 * replaces the previous one under the same key.
	 */
	private HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
	/**
	 * Appears only in the invalid-response log message.
	 */
	private String commandID;
	private Class<HPMVPNCryptoCACertInfoParser> clazz=HPMVPNCryptoCACertInfoParser.class;
	
	/**
	 * A null response throws NullPointerException inside isValidCLIResponse, because indexOf is
	 * called on it.
	 */
	private void runParser(String deviceCLIResponse ){
		//EPs for each of the Security Associations
		HashMap<String,Serializable> endPointsMap = new HashMap<String,Serializable>();
		
		if(isValidCLIResponse(deviceCLIResponse)) {
			// Searching for the second tag from startIdx+1 skips the tag at startIdx itself; if
			// there is no tag at all, both indexes are -1 and the loop never runs.
			int startIdx = deviceCLIResponse.indexOf(CRYPTO_MAP_TAG);
			int nextBlockStartIdx = deviceCLIResponse.indexOf(CRYPTO_MAP_TAG, startIdx+1);
			ArrayList<String> securityAssociations = new ArrayList<String>(); 
			String singleSA=null;
			// With the sample response, the tags sit at two offsets, A and B, which gives two
			// blocks: [A, B) and [B, end).
			while(startIdx != -1){//found next crypto tag
				if(nextBlockStartIdx != -1){		
					//block runs up to the next crypto tag
					singleSA = deviceCLIResponse.substring(startIdx, nextBlockStartIdx);
				}else{//only one crypto tag block found from startIdx till end!
					singleSA = deviceCLIResponse.substring(startIdx);	
				}
				securityAssociations.add(singleSA);
				// Moving to the next tag's offset; once it is -1, the loop ends after the final
				// block has been taken to the end of the text.
				startIdx = nextBlockStartIdx;
				nextBlockStartIdx = deviceCLIResponse.indexOf(CRYPTO_MAP_TAG, startIdx+1);
			}
			Iterator<String> itr = securityAssociations.iterator();
			while(itr.hasNext()){
				paraseSecurityAssociationInfo(itr.next(), endPointsMap);
			}
		}
		// Stored even when validation fails or no tags are found, so the caller then receives an
		// empty map instead of a missing key.
		retValuesMap.put("S2S_TUNNEL_LOCAL_ENDPOINTS_MAP", endPointsMap);
	}

	private void paraseSecurityAssociationInfo(String saBlock, HashMap<String,Serializable> endPointsMap) {
		String[] lines = saBlock.split("\n");
		String localEPIp = "";
		String remoteEPIp = "";
		for(int i=0; i<lines.length; i++){
			int localEPIdx= lines[i].indexOf(LOCAL_EP_TOKEN);
			int remoteEPIdx= lines[i].indexOf(REMOTE_EP_TOKEN);
			// The check runs before handling line i, so scanning stops on the line after both
			// addresses have been assigned.
			if(localEPIp != "" && remoteEPIp != ""){
				break;
			}
			// The local token takes priority: a line holding both tokens is only read for the
			// local address.
			if(localEPIdx != -1){
				//found local EP
				Pattern p = Pattern.compile(LOCAL_EP_REGEX);
				Matcher m =  p.matcher(lines[i]);
				if(!m.matches()){
					LogUtil.error(clazz,"Failed to match regex for finding Local End Point");
				}else{
					localEPIp = m.group(1);
				}
			}else if(remoteEPIdx != -1){
				//found remote EP
				Pattern p = Pattern.compile(REMOTE_EP_REGEX);
				Matcher m =  p.matcher(lines[i]);
				if(!m.matches()){
					LogUtil.error(clazz,"Failed to match regex for finding Local End Point");
				}else{
					remoteEPIp = m.group(1);
				}
			}
		}
		//put the EPs in the map
		endPointsMap.put(remoteEPIp.trim(), localEPIp.trim());	
	}
	/**
	 * Valid means "interface:" appears anywhere in the text; the "Crypto map tag" blocks are not
	 * checked here.
	 */
	private boolean isValidCLIResponse(String deviceCLIResponse){
		//valid response if there is "interface:" 
		int startIdx = deviceCLIResponse.indexOf(INTERFACE_STR);
		if(startIdx != -1){
			return true;
		}else{
			LogUtil.error(clazz,"Device CLI response for CLI ID = [ "+ commandID +" ] passed to " +
					"HPMVPNCryptoIPSecSAParser is Invalid. ");
			LogUtil.error(clazz,"Device CLI response passed to Parser = [ "+ deviceCLIResponse+"]");
			return false;
		}	
	}
	/**
	 * Standalone driver that parses the sample text and prints the result map.
	 */
	public static void main(String[] args) {
		HPMVPNCryptoIPSecSAParser cliParser = new HPMVPNCryptoIPSecSAParser();
			cliParser.testParser();
			cliParser.printResults();
	}
	
	/**
	 * For Unit Testing of Parser output only
	 */
	public void testParser(){
		// Runs runParser directly, without going through parse.
		String cliResponse = getTestCLIResponse();
		runParser( cliResponse);
	}
	
	/**
	 * Builds a response with one "interface:" header and two crypto map blocks. Both blocks have
	 * the same local address but different current peers, so the parsed map ends up with two
	 * entries.
	 */
	public static String getTestCLIResponse(){
		
		StringBuffer cliResponse = new StringBuffer();
		cliResponse.append("interface: inside\n");
		cliResponse.append("    Crypto map tag: TunnelCryptoMap, seq num: 1, local addr: 172.168.1.2\n");
		cliResponse.append("\n");
		cliResponse.append("      access-list l2l_list permit ip 10.10.10.0 255.255.255.0 20.20.20.0 255.255.255.0\n");
		cliResponse.append("      local ident (addr/mask/prot/port): (10.10.10.0/255.255.255.0/0/0)\n");
		cliResponse.append("      remote ident (addr/mask/prot/port): (20.20.20.0/255.255.255.0/0/0)\n");
		cliResponse.append("      current_peer: 10.104.52.31\n");
		cliResponse.append("\n");
		cliResponse.append("      #pkts encaps: 18317, #pkts encrypt: 18317, #pkts digest: 18317\n");
		cliResponse.append("      #pkts decaps: 18317, #pkts decrypt: 18317, #pkts verify: 18317\n");
		cliResponse.append("      #pkts compressed: 0, #pkts decompressed: 0\n");
		cliResponse.append("      #pkts not compressed: 18317, #pkts comp failed: 0, #pkts decomp failed: 0\n");
		cliResponse.append("      #pre-frag successes: 0, #pre-frag failures: 0, #fragments created: 0\n");
		cliResponse.append("      #PMTUs sent: 0, #PMTUs rcvd: 0, #decapsulated frgs needing reassembly: 0\n");
		cliResponse.append("      #send errors: 0, #recv errors: 0\n");
		cliResponse.append("\n");
		cliResponse.append("      local crypto endpt.: 172.168.1.2, remote crypto endpt.: 192.168.1.2\n");
		cliResponse.append("\n");
		cliResponse.append("      path mtu 1500, ipsec overhead 58, media mtu 1500\n");
		cliResponse.append("      current outbound spi: 322AF5E1\n");
		cliResponse.append("\n");
		cliResponse.append("    inbound esp sas:\n");
		cliResponse.append("      spi: 0x5287ED5C (1384639836)\n");
		cliResponse.append("         transform: esp-des esp-md5-hmac none\n");
		cliResponse.append("         in use settings ={L2L, Tunnel, }\n");
		cliResponse.append("         slot: 0, conn_id: 14260, crypto-map: TunnelCryptoMap\n");
		cliResponse.append("         sa timing: remaining key lifetime (kB/sec): (3824822/565)\n");
		cliResponse.append("         IV size: 8 bytes\n");
		cliResponse.append("         replay detection support: Y\n");
		cliResponse.append("    outbound esp sas:\n");
		cliResponse.append("      spi: 0x322AF5E1 (841676257)\n");
		cliResponse.append("         transform: esp-des esp-md5-hmac none\n");
		cliResponse.append("         in use settings ={L2L, Tunnel, }\n");
		cliResponse.append("         slot: 0, conn_id: 14260, crypto-map: TunnelCryptoMap\n");
		cliResponse.append("         sa timing: remaining key lifetime (kB/sec): (3824822/565)\n");
		cliResponse.append("         IV size: 8 bytes\n");
		cliResponse.append("         replay detection support: Y\n");
		cliResponse.append("\n");
		// This second tag is the boundary where the first block ends and the second begins.
		cliResponse.append("    Crypto map tag: mgmt_map, seq num: 1, local addr: 172.168.1.2\n");
		cliResponse.append("\n");
		cliResponse.append("      access-list l2l_list permit ip 10.10.10.0 255.255.255.0 20.20.20.0 255.255.255.0\n");
		cliResponse.append("      local ident (addr/mask/prot/port): (10.10.10.0/255.255.255.0/0/0)\n");
		cliResponse.append("      remote ident (addr/mask/prot/port): (20.20.20.0/255.255.255.0/0/0)\n");
		cliResponse.append("      current_peer: 10.104.52.10\n");
		cliResponse.append("\n");
		cliResponse.append("      #pkts encaps: 18317, #pkts encrypt: 18317, #pkts digest: 18317\n");
		cliResponse.append("      #pkts decaps: 18317, #pkts decrypt: 18317, #pkts verify: 18317\n");
		cliResponse.append("      #pkts compressed: 0, #pkts decompressed: 0\n");
		cliResponse.append("      #pkts not compressed: 18317, #pkts comp failed: 0, #pkts decomp failed: 0\n");
		cliResponse.append("      #pre-frag successes: 0, #pre-frag failures: 0, #fragments created: 0\n");
		cliResponse.append("      #PMTUs sent: 0, #PMTUs rcvd: 0, #decapsulated frgs needing reassembly: 0\n");
		cliResponse.append("      #send errors: 0, #recv errors: 0\n");
		cliResponse.append("\n");
		cliResponse.append("      local crypto endpt.: 172.168.1.2, remote crypto endpt.: 192.168.1.2\n");
		cliResponse.append("\n");
		cliResponse.append("      path mtu 1500, ipsec overhead 58, media mtu 1500\n");
		cliResponse.append("      current outbound spi: 322AF5E1\n");
		cliResponse.append("\n");
		cliResponse.append("    inbound esp sas:\n");
		cliResponse.append("      spi: 0x5287ED5C (1384639836)\n");
		cliResponse.append("         transform: esp-des esp-md5-hmac none\n");
		cliResponse.append("         in use settings ={L2L, Tunnel, }\n");
		cliResponse.append("         slot: 0, conn_id: 14260, crypto-map: TunnelCryptoMap\n");
		cliResponse.append("         sa timing: remaining key lifetime (kB/sec): (3824822/565)\n");
		cliResponse.append("         IV size: 8 bytes\n");
		cliResponse.append("         replay detection support: Y\n");
		cliResponse.append("    outbound esp sas:\n");
		cliResponse.append("      spi: 0x322AF5E1 (841676257)\n");
		cliResponse.append("         transform: esp-des esp-md5-hmac none\n");
		cliResponse.append("         in use settings ={L2L, Tunnel, }\n");
		cliResponse.append("         slot: 0, conn_id: 14260, crypto-map: TunnelCryptoMap\n");
		cliResponse.append("         sa timing: remaining key lifetime (kB/sec): (3824822/565)\n");
		cliResponse.append("         IV size: 8 bytes\n");
		cliResponse.append("         replay detection support: Y\n");
		cliResponse.append("\n");
		return cliResponse.toString();
	}
	
	
	/**
	 * Prints the whole retValuesMap, including the nested endpoint map.
	 */
	void printResults() {
		System.out.println("Return Values = "+retValuesMap);
		
	}
}
