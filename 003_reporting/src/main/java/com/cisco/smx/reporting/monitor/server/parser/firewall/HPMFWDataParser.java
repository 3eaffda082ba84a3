/*
 * Parses the cached output of one firewall health poll into a map of named metrics for a device.
 * parse(HPMDataCollectionObj) first loads the device's previous health value object from the GUI
 * cache, then feeds each line of the command 2000 response to parseFWHealthResponse until a
 * METRICS_INFO END line or the end of input. Interface lines go to parserIfRowData, which returns
 * one row map and adds to the throughput and dropped-packet totals held in fields. A
 * threat-detection XML block cut from the same response is parsed with a SAX handler into four
 * dropped-packet counts. All results live in instance fields that nothing resets, so each instance
 * should see one parse call; a second call stops at once and keeps the earlier rows and totals.
 */
package com.cisco.smx.reporting.monitor.server.parser.firewall;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;
import com.cisco.smx.reporting.monitor.shared.data.HPMValueObjectKeys;
import com.cisco.smx.reporting.monitor.shared.data.InterfaceType;
import com.cisco.smx.reporting.monitor.shared.data.RYGStatus;
import com.cisco.smx.reporting.monitor.shared.data.firewall.FWRuleBean;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWHealthData;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTable;
import com.cisco.smx.reporting.monitor.shared.data.firewall.HPMFWIFTableRow;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * @description A Data parser implementation to parse FWHealth records
 */
public class HPMFWDataParser implements HPMDataParserIf {
	/**
	 * Class name passed as the tag of every log call in this class.
	 */
	private static final String clazz = HPMFWDataParser.class.getName();
	/**
	 * Set by parseFWHealthResponse on a METRICS_INFO|END line and checked by both read loops; it
	 * is never cleared, so reading stops there for the life of the instance.
	 */
	private boolean metricInfoEnd = false;
	/**
	 * Only toString reads this field; parse uses a local variable of the same name for the health
	 * it puts in the map.
	 */
	RYGStatus devHealth = RYGStatus.GREEN;
	int cpuUsage = 0;
	/**
	 * Stays -1 until a MEM line is parsed, so MEM_USAGE is -1 when the response has no memory
	 * data.
	 */
	int memUsage = -1;
	long memFree = 0;
	long memUsed = 0;
	String swVersion = "";
	long conns;
	long xlates;
	long maxConns;
	long maxXlates;
	long connRate;
	long xlationRate;
	/**
	 * Replaced by a FOVER line; the failover role and peer keys are added to the result only when
	 * the status is neither this default nor NOT_CONFIGURED.
	 */
	String failoverStatus = "Not Available";
	String hostRole;
	String peerRole;
	String peerStatus;
	/**
	 * Uptime and the two config counters come from a single UPTIME line.
	 */
	long uptime;
	long configModifiedValue;
	long configSavedValue;
	
	// Total throughput
	long totalThroughput = 0;
	// Total packets dropped
	long totalDroppedPkts = 0;
	
	// list of interfaces
	ArrayList<HashMap<String, Serializable>> rowList = new ArrayList<HashMap<String, Serializable>>();
	
	// CPU Cores
	int cpuCores;
	// CPU usage for each CPU core
	// # of elements in the array determines number of CPUs
	int[] coreUsage;
	/**
	 * Holds -1 until parse copies the device ID from the collection object; it is the key for the
	 * previous value object lookup.
	 */
	long deviceId = -1;
	
	/**
	 * Last HPM record processed for this device. We will use this
	 * as a comparison for current data.
	 */
	HPMFWHealthData lastHealthVO;
	
	/**
	 * Last record of interfaces. 
	 */
	Collection<HPMFWIFTableRow> lastIfRowlist;
	
	/** Count of dropped packets on the ACL drop */
	private Integer aclDropCount;
	/** Count of dropped packets on the scanning threat category*/
	private Integer scanningThreatCount;
	/** Count of dropped packets on the inspection drop category */
	private Integer inspectionDropCount;
	/** Count of dropped packets on the synattack drop category */
	private Integer synAttackDropCount;
	
	/**
	 * The text between these tags, with the tags kept, is the XML handed to the SAX parser.
	 */
	private static final String THREAT_DETECTION_START_TAG = "<threat-detection>";
	private static final String THREAT_DETECTION_END_TAG = "</threat-detection>";
	
	/* (non-Javadoc)
	 * @see com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf#parse(com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj)
	 */
	@SuppressWarnings("null")
	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj dataCollectionObj) throws HPMException {
		deviceId = dataCollectionObj.getDeviceID();
		
		
		 // The previous value object is kept for getConfigModifiedStatus; when it is null the
		 // config counter is reported as not modified.
		 lastHealthVO = (HPMFWHealthData)HPMDataCacheManager.
				getInstance().getGuiValueObjectCache().getValueObject(deviceId,HPMValueObjectKeys.ASA_HEALTH);
		if(lastHealthVO != null) {
			// Set the last if records
			lastIfRowlist = lastHealthVO.getIfTableRowList();
			if(lastIfRowlist != null) {
				LogUtil.debug(clazz, "Previous if record list initialized");
			} else {
				LogUtil.error(clazz, "Previous if record list is null");
			}
		}else {
			LogUtil.error(clazz, "Previous healthVO is null");
		}
		
		// Result map; it stays empty for any command other than 2000.
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		
		// read the device response from cache
		String response = HPMDataCacheManager.getInstance().getDataCollectionCache().readCommandResponse(dataCollectionObj.
				getPollKey(), dataCollectionObj.getCommandID()+"");
		
		// Declared outside the try so that the finally block can close it.
		BufferedReader reader  = null;
		
		// Only the health command response is parsed
		if(dataCollectionObj.getCommandID().equals(2000)) {
			// Cut out before line parsing; null when the response is null or either tag is
			// missing, and then no dropped-packet keys are added.
			final String threatStatsXML = getBasicThreatDetectionXML(response);
			try {
				reader = new BufferedReader(new StringReader(response));
				
				if(reader != null) {
					String line = null;
					// Ends on the METRICS_INFO END marker or at end of input; blank lines are
					// skipped without reaching the line parser.
					while (!metricInfoEnd) {
						line = reader.readLine();
						if(line == null) {
							LogUtil.debug(clazz, "No more lines to process. Stopping.");
							break;
						}
						if(line.isEmpty()) {
							LogUtil.debug(clazz, "Blank line. Ignored.");
							continue;
						}
						parseFWHealthResponse(line);
					} // end while
				}else {
					LogUtil.error(clazz, "Failed to create bufferedreader for device response data. Aborting");
				}
			}catch(IOException ioExp) {
				LogUtil.error(clazz, "Exception while reading hpm response data", ioExp);
			}finally {
				if(reader != null) {
					try {
						reader.close();
					}catch(IOException ioExp) {
						LogUtil.error(clazz, "Failed to close bufferedreader instance");
					}
				}
			}
			
			DeviceInventory.getInstance().getDeviceByDeviceId(dataCollectionObj.getDeviceID());
			// Mode and context mode are fixed values, not read from the response.
			map.put("MODE", "Router");
			map.put("FW_CONTEXT_MODE", "Single");
			map.put("SW_VERSION", swVersion);
			map.put("CPU_USAGE", new Integer(cpuUsage));
			map.put("MEM_USAGE", new Integer(memUsage));
			map.put("MEM_USED", new Long(memUsed));
			map.put("MEM_FREE", new Long(memFree));
			map.put("FW_CONNS_RATE", new Long(connRate));
			map.put("FW_TRANSLATION_RATE", new Long(xlationRate));
			map.put("FW_CONNS", new Long(conns));
			map.put("FW_TRANSLATIONS", new Long(xlates));
			map.put("FW_CONNS_MAX", new Long(maxConns));
			map.put("FW_TRANSLATIONS_MAX", new Long(maxXlates));
			map.put("FW_FOVER_STATUS", failoverStatus);
			// The role and peer keys are added only when a FOVER line reported a configured
			// failover.
			if (!(failoverStatus.equalsIgnoreCase("Not Available") || failoverStatus.equalsIgnoreCase("NOT_CONFIGURED")))
			{
				map.put("FW_FOVER_HOST_ROLE", hostRole);
				map.put("FW_FOVER_PEER_ROLE", peerRole);
				map.put("FW_FOVER_PEER_STATUS", peerStatus);
			}
			map.put("FW_UPTIME", new Long(uptime));
			map.put("FW_CONFIG_MODIFIED_VALUE", new Long(configModifiedValue));
			map.put("FW_CONFIG_SAVED_VALUE", new Long(configSavedValue));
			
			// The totals are the sums built up by parserIfRowData over all INTERFACE, PHYSICALPORT
			// and VLAN lines.
			map.put("FW_THROUGHPUT", totalThroughput);
			map.put("FW_DROPPED_PKTS", totalDroppedPkts);
			map.put("FW_IF_TABLE", rowList);
			
			// Needs lastHealthVO, which is loaded at the top of this method.
			boolean configModified = getConfigModifiedStatus();
			map.put("FW_CONFIG_MODIFIED", configModified);
			
			RYGStatus devHealth = getDeviceHealthStatus();
			map.put("DEV_HEALTH", devHealth);
			
			//Dropped packet stats
			if (threatStatsXML != null) {
				parseDroppedPacketStats(threatStatsXML);
				map.put("dropped_pkts_acl_drop", aclDropCount);
				map.put("dropped_pkts_scanning_threat", scanningThreatCount);
				map.put("dropped_pkts_insp_drop", inspectionDropCount);
				map.put("dropped_pkts_syn_attack", synAttackDropCount);
			}
		}

		LogUtil.debug(clazz, map.toString());
		return map;
	}
	
	/**
	 * Parse the xml data and populate the threat stats fields
	 * 
	 * @param threatStatsXML
	 */
	private void parseDroppedPacketStats(String threatStatsXML) {
		// A new factory per call; both external entity features are turned off, and failures to
		// set them are only logged.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities in the device data
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			LogUtil.error(clazz, "Error in configuring sax parser = " + e.getMessage());
		}
		HPMFWDataParserHandler dh = new HPMFWDataParserHandler();
		try 
		{
			// On a SAXException or IOException the error is logged and the handler's maps are read
			// as they are.
			SAXParser parser = spf.newSAXParser();
			byte[] xmlBytes = null;
			try {
				xmlBytes = threatStatsXML.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				LogUtil.error(clazz, "Error in getting bytes from XML = " + e1.getMessage());
			}	
			
			ByteArrayInputStream bis = new ByteArrayInputStream(xmlBytes);
			try {
				parser.parse(bis, dh);
			} catch (IOException e) {
				LogUtil.error(clazz, "Error in parsing Threat Detection XML = " + e.getMessage());
			}
		} catch (ParserConfigurationException e) {
			LogUtil.error(clazz, "Error in creating sax parser = " + e.getMessage());
		} catch (SAXException e) {
			LogUtil.error(clazz, "Error in creating sax parser = " + e.getMessage());
		}
		
		// Polls every 100 ms until the handler reports that parsing is complete; interrupts are
		// logged and the wait goes on.
		while(!dh.isParsingComplete()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LogUtil.error(clazz, "Excetion = " + e.getMessage());
			}
		}
		
		@SuppressWarnings("rawtypes")
		TreeMap aclDropMap = dh.getAclDropMap();
		@SuppressWarnings("rawtypes")
		Map.Entry firstEntry = null;
		if (aclDropMap != null && aclDropMap.size() > 0) {
			firstEntry = aclDropMap.firstEntry();
			aclDropCount = (Integer) firstEntry.getValue();	
		}
		@SuppressWarnings("rawtypes")
		TreeMap scanningThreatMap = dh.getScanningThreatMap();
		if (scanningThreatMap != null && scanningThreatMap.size() > 0) {
			firstEntry = scanningThreatMap.firstEntry();
			scanningThreatCount = (Integer) firstEntry.getValue();
		}
		@SuppressWarnings("rawtypes")
		TreeMap inspectionDropMap = dh.getInspDropMap();
		if (inspectionDropMap != null && inspectionDropMap.size() > 0) {
			firstEntry = inspectionDropMap.firstEntry();
			inspectionDropCount = (Integer) firstEntry.getValue();
		}
		@SuppressWarnings("rawtypes")
		TreeMap synAttackMap = dh.getSynAttackMap();
		if (synAttackMap != null && synAttackMap.size() > 0) {
			firstEntry = synAttackMap.firstEntry();
			synAttackDropCount = (Integer) firstEntry.getValue();
		}
	}

	/**
	 * Extract the threat detection info from the response.
	 * 
	 * @param response			Multiple commands response.
	 * @return	xml string for threat detection info
	 */
	private String getBasicThreatDetectionXML(String response) {
		// Example: for "abc<threat-detection>x</threat-detection>" the start is 3, the end tag is
		// found at 22, and the result is substring(3, 41), which keeps both tags.
		if(response != null) {
			int startIdx = response.indexOf(THREAT_DETECTION_START_TAG);
			if(startIdx == -1) {
				LogUtil.debug(clazz, "No start tag found for basic-threat information. Hence unable to parse dropped packet data");
				return null;
			}
			
			// The search begins at the start tag, so an end tag that comes earlier in the response
			// is not matched.
			int endIdx = response.indexOf(THREAT_DETECTION_END_TAG, startIdx);
			if(endIdx == -1) {
				LogUtil.error(clazz, "No end tag found for basic-threat information. Hence unable to parse dropped packet data");
				return null;
			}
			
			String basicThreatData = response.substring(startIdx, endIdx + THREAT_DETECTION_END_TAG.length());
			return basicThreatData;
		}
		
		return null;
	}

	/**
	 * Parse FW Health data
	 *
	 * @param reader Ref to BufferredReader instance to read input from
	 */
	protected void parse(BufferedReader reader) {

		// Stream variant of the line loop, used by main; it closes the reader it is given, even
		// though the caller opened it.
		try {
			if(reader == null) {
				throw new InvalidParameterException("BufferedReader is null");
			}

			String line = null;
			// Empty lines are skipped here, as in parse(HPMDataCollectionObj).
			while (!metricInfoEnd && (line = reader.readLine()) != null) {
				if(line.equals("")) continue;

				// process the data
				parseFWHealthResponse(line);
			}
		}
		catch(IOException ioExp) {
			LogUtil.error(clazz, "IOException while reading input", ioExp);
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				}
				catch(IOException ioExp) {
					LogUtil.error(clazz, "Failed to close BufferedReader", ioExp);
				}
			}
		}
		// Logs every parsed field through toString.
		LogUtil.debug(clazz, this.toString());
	}

	/**
	 * Parse 1 line of FW data
	 *
	 * @param response 1 line of ASA health information
	 */
	protected void parseFWHealthResponse(String response) {
		// Reads fields split on "|" until it finds a keyword it knows; after that keyword's
		// handler the line ends at break, except after CPUCORES and unknown tokens, where scanning
		// goes on.
		String field = null;

		// StringTokenizer drops empty fields, so "A||B" yields A then B; an empty value shifts
		// every later position by one.
		StringTokenizer token = new StringTokenizer(response,"|");
		while(token.hasMoreTokens()){		
			field=token.nextToken();
			// Only METRICS_INFO|END stops reading; other METRICS_INFO values end just this line.
			if(field.equals("METRICS_INFO")){
				field = token.nextToken();
				if(field.equals("END")) {
					metricInfoEnd = true;
				}
				break;
			}
			else if(field.equals("BLOCK") || field.equals("TIMESTAMP") || field.equals("PWR") || field.equals("CFAN") || field.equals("PROCTEMP") || field.equals("CHASSISTEMP") || field.equals("TUNNEL") || field.equals("SA")){
				break;
			}
			else if(field.equals("UPTIME")){
				// Expected layout: UPTIME|u|CONFIG_MOD|m|CONFIG_SAVED|s; a counter is taken only
				// when its label matches, but the label token is consumed either way.
				uptime = Long.parseLong(token.nextToken());
				
				if(token.nextToken().equalsIgnoreCase("CONFIG_MOD")) {
					configModifiedValue = Long.parseLong(token.nextToken());
				}
				
				if(token.nextToken().equalsIgnoreCase("CONFIG_SAVED")) {
					configSavedValue = Long.parseLong(token.nextToken());
				}
				break;
			}
			else if(field.equals("INTERFACE")) {
				// Each interface line becomes one row, which also updates the running totals.
				rowList.add(parserIfRowData(token, InterfaceType.FW_NAMED_INTERFACE));
				break;
			}
			else if(field.equals("PHYSICALPORT")) {
				rowList.add(parserIfRowData(token, InterfaceType.FW_PHYSICALPORT));
				break;
			}
			else if(field.equals("VLAN")) {				
				rowList.add(parserIfRowData(token, InterfaceType.FW_VLAN));
				break;
			}
			else if(field.equals("MEM")){
				// Expected layout: MEM|FREE|f|USED|u; a wrong label leaves the earlier value in
				// place.
				if(token.nextToken().equalsIgnoreCase("FREE")){
					memFree = Long.parseLong(token.nextToken());
				}
				if(token.nextToken().equalsIgnoreCase("USED")){
					memUsed = Long.parseLong(token.nextToken());
				}
				// calculate mem usage
				if(memFree != -1) {
					// Example: free 300 and used 100 give (100*100)/400 = 25 percent.
					memUsage= (int)((memUsed*100)/((memFree+memUsed)));
				}
			}
			else if(field.equals("CPU")){
				cpuUsage=Integer.parseInt(token.nextToken());
			}
			else if(field.equals("CPUCORES")){
				// coreUsage is created only for more than one core; continue lets the rest of the
				// same line go on, so a CPU keyword that follows is still parsed.
				cpuCores = Integer.parseInt(token.nextToken());
				if(cpuCores > 1) {
					coreUsage = new int[cpuCores];
				}
				continue;
			}
			else if(field.equals("CONN")){
				// Expected layout: CONN|label|current|label|max; the label tokens are read and
				// thrown away, and XLATE follows the same layout.
				token.nextToken();
				conns= Long.parseLong(token.nextToken());
				token.nextToken();
				maxConns=Long.parseLong(token.nextToken());
			}
			else if(field.equals("XLATE")){
				token.nextToken();
				xlates= Long.parseLong(token.nextToken());
				token.nextToken();
				maxXlates=Long.parseLong(token.nextToken());
			}
			else if(field.equals("FOVER")){			
				// The token after FOVER is consumed by this test; when it is not NOT_CONFIGURED
				// the host role comes next.
				if(token.nextToken().equalsIgnoreCase("NOT_CONFIGURED")){
					failoverStatus="Not Configured";
				} else {
					StringBuilder valueBuffer;
					hostRole=token.nextToken();
					valueBuffer=new StringBuilder();
					// The token after the role starts the status, and the tokens that follow up to
					// OTHER_HOST are joined alternately with ':' and ", ". Example:
					// Active|a|b|c|OTHER_HOST gives "Active:a, b:c".
					valueBuffer.append(token.nextToken());
					String temp = token.nextToken();
					int index=0;
					// host status pairs run until the OTHER_HOST marker
					while(!temp.equals("OTHER_HOST")){
						index++;
						if(index%2!=0)
							valueBuffer.append(':').append(temp);
						else
							valueBuffer.append(", ").append(temp);

						temp = token.nextToken();

					}
					valueBuffer.trimToSize();
					failoverStatus=valueBuffer.toString();
					// The peer side uses the same layout, but runs to the end of the line instead
					// of up to a marker.
					peerRole=token.nextToken();
					valueBuffer=new StringBuilder();
					temp = token.nextToken();
					valueBuffer.append(temp);
					index=0;
					while(token.hasMoreTokens()){
						index++;
						if(index%2==1)
							valueBuffer.append(':').append(token.nextToken());
						else
							valueBuffer.append(", ").append(token.nextToken());
					}
					peerStatus=valueBuffer.toString();
				}
			}
			else if(field.equals("PERFMON")){
				// Expected layout: PERFMON|XLATES|n|CONNECTIONS|m; the second label token is read
				// even when the first label does not match.
				String temp=token.nextToken();
				if(temp.equalsIgnoreCase("XLATES")){
					xlationRate=Long.parseLong(token.nextToken());
				}
				temp=token.nextToken();
				if(temp.equalsIgnoreCase("CONNECTIONS")){
					connRate=Long.parseLong(token.nextToken());
				}		
			}
			else if(field.equals("VERSION")){
				// Expected layout: VERSION|label|version; only the value is kept.
				token.nextToken();
				swVersion=token.nextToken();
			}
			else {
				// An unknown field does not end the line; the next field is checked as a keyword.
				LogUtil.debug(clazz, "Unsupported token:" + field + ". Ignored.");
				continue;
			}
			// A handled keyword ends the line, so at most one metric keyword is parsed per line
			// apart from the CPUCORES case.
			break;
		}
	}

	/**
	 * Parse the input row for the given interface row
	 * 
	 * @param rowData	Ref to StringTokenizer instance
	 * @param ifType		Type of interface
	 * 
	 * @return	Interface row value object instance
	 */
	protected HashMap<String, Serializable> parserIfRowData(StringTokenizer rowData, InterfaceType ifType) {
		// Builds one interface row from the remaining tokens of the line; IF_TYPE is always set,
		// and the other keys are filled in order until the tokens run out.
		HashMap<String, Serializable>row = new HashMap<String, Serializable>();
		row.put("IF_TYPE", ifType);
		try{			
			String ifName = rowData.nextToken();
			row.put("IF_NAME", ifName);
			String temp = rowData.nextToken();
			row.put("FW_IF_ADMIN_STATUS", temp);
			temp = rowData.nextToken();
			row.put("FW_IF_LINE_STATUS", temp);
			// Because empty fields are dropped, a MASK token right after IP means the address was
			// empty, so the row is marked Not Available.
			if(rowData.nextToken().equalsIgnoreCase("IP")){
				temp = rowData.nextToken();
				if(!temp.equalsIgnoreCase("MASK"))
					row.put("IF_IP_ADDR", temp);
				else
					row.put("IF_IP_ADDR", "Not Available");
			}

			// skip key/value pairs up to the marker
			while(!rowData.nextToken().equalsIgnoreCase("IBC")){
				rowData.nextToken();
			}
			// The IBC value is the input byte count; the next token, a label, is discarded and the
			// one after it is the output byte count.
			Long inputByteCount = Long.valueOf(rowData.nextToken());
	
			row.put("FW_IF_INPUT_BYTE_COUNT", inputByteCount);
			temp = rowData.nextToken();
			Long outputByteCount = Long.valueOf(rowData.nextToken());
		
			row.put("FW_IF_OUTPUT_BYTE_COUNT", outputByteCount);

			while(!rowData.nextToken().equalsIgnoreCase("IPC")){
				rowData.nextToken();
			}
			long inputPktCount = Long.parseLong(rowData.nextToken());
			row.put("IF_PKTS_ALLOWED", inputPktCount);
			temp = rowData.nextToken();

			long outputPktCount = Long.parseLong(rowData.nextToken());

			// calculate avg_pkt_size
			long avgPktSize = (inputPktCount > 0 || outputPktCount > 0) ? 
					(inputByteCount+outputByteCount)/(inputPktCount+outputPktCount) : 0;
			row.put("IF_AVG_PKT_SIZE", avgPktSize);

			while(!rowData.nextToken().equalsIgnoreCase("DPC")){
				rowData.nextToken();
			}

			// Update dropped packet count 
			Long dropPkts = Long.parseLong(rowData.nextToken());
			row.put("FW_IF_DROPPED_PKTS", dropPkts);
			// Added to the total only once the value is parsed, so a row cut short before this
			// point adds nothing.
			totalDroppedPkts += dropPkts;

			// Update throughput
			temp = rowData.nextToken();
			long inboundRate = Long.parseLong(rowData.nextToken());
			temp = rowData.nextToken();
			long outboundRate = Long.parseLong(rowData.nextToken());

			// Interface throughput is the inbound rate plus the outbound rate; it is summed into
			// totalThroughput for FW_THROUGHPUT.
			long ifThroughput = inboundRate + outboundRate;
			row.put("FW_IF_THROUGHPUT", ifThroughput);
			totalThroughput += ifThroughput;

			temp = rowData.nextToken();
			long inboundPacketRate = Long.parseLong(rowData.nextToken());
			row.put("IF_INPUT_PKT_RATE", inboundPacketRate);
			temp = rowData.nextToken();
			long outboundPacketRate = Long.parseLong(rowData.nextToken());
			row.put("IF_OUTPUT_PKT_RATE", outboundPacketRate);
			// Each marker loop skips pairs up to RB, CRC and COLL in turn, then reads the error
			// counters by position after each marker.
			while(!rowData.nextToken().equalsIgnoreCase("RB")){
				rowData.nextToken();
			}
			long broadcast = Long.parseLong(rowData.nextToken());
			while(!rowData.nextToken().equalsIgnoreCase("CRC")){
				rowData.nextToken();
			}
			long crc = Long.parseLong(rowData.nextToken());
			temp = rowData.nextToken();
			long frm = Long.parseLong(rowData.nextToken());
			temp = rowData.nextToken();
			long overRun = Long.parseLong(rowData.nextToken());
			temp = rowData.nextToken();
			long underRun = Long.parseLong(rowData.nextToken());
			while(!rowData.nextToken().equalsIgnoreCase("COLL")){
				rowData.nextToken();
			}
			long collision = Long.parseLong(rowData.nextToken());

			temp = rowData.nextToken();
			long lateCollision = Long.parseLong(rowData.nextToken());

			// The error counters are put into the row only after all of them are parsed, so a row
			// cut short has none of them.
			row.put("Broadcast", broadcast);
			row.put("CRC", crc);
			row.put("Frame", frm);
			row.put("Overrun", overRun);
			row.put("Underrun", underRun);
			row.put("Collision", collision);
			row.put("Late_Collision", lateCollision);
		}catch(NoSuchElementException nse){
			LogUtil.warn(clazz, "HPM data parsing terminated earlier than expected for IF type ", ifType, null);
		}catch(Exception expt) {
			LogUtil.error(clazz, expt.getClass().getName() + " while processing interface data: " + expt.getMessage());
		}

		LogUtil.debug(clazz, row.toString());
		return row;
	}	
	
	
	/**
	 * True only when a previous value object exists and its config modification counter differs
	 * from the newly parsed one; on the first poll for a device it is false.
	 */
	protected boolean getConfigModifiedStatus() {
		boolean configModified = false;
		
		if(lastHealthVO != null && lastHealthVO.getConfigModValue() != configModifiedValue) {
			configModified = true;
		}
		
		return configModified;
	}
	
	/**
	 * Builds CPU, memory and interface rule beans from the parsed fields, each keyed to
	 * ASA_HEALTH, and returns RYGStatus.GREEN.
	 */
	protected RYGStatus getDeviceHealthStatus() {
		ArrayList<FWRuleBean> ruleList = new ArrayList<FWRuleBean>(3);
		
		FWRuleBean cpuRule = new FWRuleBean();
		cpuRule.setRuleName("CPU Usage");
		cpuRule.setRuleValue(cpuUsage);
		cpuRule.setVoKey(HPMValueObjectKeys.ASA_HEALTH);
		ruleList.add(cpuRule);

		// Added MEM Rule
		FWRuleBean memRule = new FWRuleBean();
		memRule.setRuleName("Memory Usage");
		memRule.setRuleValue(memUsage);
		memRule.setVoKey(HPMValueObjectKeys.ASA_HEALTH);
		ruleList.add(memRule);

		FWRuleBean ifRule = new FWRuleBean();
		ifRule.setRuleName("Interface Status");
		
		// The interface rule gets its value from the rows gathered in rowList.
		HPMFWIFTable ifTable = new HPMFWIFTable(rowList);
		ifRule.setRuleValue(ifTable.getInterfaces());
		ifRule.setVoKey(HPMValueObjectKeys.ASA_HEALTH);
		ruleList.add(ifRule);
		
		return RYGStatus.GREEN;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()  {
		// Multi-line text dump of the parsed fields; the stream parse method logs it.
		String valueList = "Health: " + devHealth + 
				"\nCPU: " + cpuUsage +
				"\nMEM: " + memUsage +
				"\nMEMFree: " + memFree +
				"\nMEMUsed: " + memUsed +
				"\nSwVer: " + swVersion +
				"\nConns: " + conns +
				"\nXlates: " + xlates +
				"\nMaxConns: " + maxConns +
				"\nMaxXlates: " + maxXlates +
				"\nConnRate: " + connRate +
				"\nXlateRate: " + xlationRate +
				"\nFoverStatus: " + failoverStatus +
				"\nHostRole: " + hostRole + 
				"\nPeerRole: " + peerRole +
				"\nPeerStatus: " + peerStatus +		
				"\nConfigModValue: " + configModifiedValue +
				"\nTotalThroughput: " + totalThroughput +
				"\nTotalDroppedPkts: " + totalDroppedPkts +
				"\nuptime: "+ uptime +
				"\nConfigModifiedValue: " + configModifiedValue +
				"\nConfigSavedValue: " + configSavedValue;
				
		return valueList;
	}


	/**
	 * Runs the stream parse against a local test file; the reader is closed both by parse and
	 * again in the finally block here.
	 */
	public static void main(String[] args) {
		String file = "C:\\seychelles\\hpm2\\monitor\\server\\src\\test\\resources\\hpm\\asa\\ASDM-Handler.txt";
		HPMFWDataParser parser = new HPMFWDataParser();
		BufferedReader br = null;
		try {
			parser.parse(br = new BufferedReader(new FileReader(file)));
		}
		catch(FileNotFoundException notFound) {
			System.err.println("File " + file + " not found");
		}
		finally {
			if(br != null) {
				try {
					br.close();
				}
				catch(IOException ioExp) {
					System.err.println(ioExp.getClass().getName() + " caught: " + ioExp.getMessage());
				}
			}
		}
	}
}
