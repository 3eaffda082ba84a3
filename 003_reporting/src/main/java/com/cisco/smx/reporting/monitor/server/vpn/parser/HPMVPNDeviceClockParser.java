/*
 * Reads a device clock command response and checks its format. parse fetches the raw CLI text for
 * the poll key and command ID from the data-collection cache and passes it to runParser. runParser
 * strips line breaks, matches the whole text against a time, zone, weekday, month, day and year
 * regex, and writes DEVICE_CLOCK only on a match. The result map is replaced on each parse call,
 * so a response that does not match yields an empty map. main sends a canned response through the
 * same runParser path and prints the stored value.
 */
package com.cisco.smx.reporting.monitor.server.vpn.parser;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.common.HPMException;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HPMVPNDeviceClockParser  implements HPMDataParserIf{

	private HashMap<String, Serializable> retValuesMap = new HashMap<String, Serializable>();
	private Class<HPMVPNDeviceClockParser> clazz = HPMVPNDeviceClockParser.class; 
	/**
	 * The whole string must fit: a colon-separated time with a fraction, then five space-separated
	 * fields. Each \d* or \w* may be empty, and the unescaped dot accepts any character before the
	 * fraction.
	 */
	private static String DEVICE_CLOCK_REGEX_PATTERN = "\\d*:\\d*:\\d*.\\d* (\\w*) (\\w*) \\w* \\d* \\d*";
	private static String DEVICE_CLOCK_PATTERN = "HH:mm:ss.SSS z EEE MMM dd yyyy";

	@Override
	public HashMap<String, Serializable> parse(HPMDataCollectionObj dataCollectionObj)
			throws HPMException {
		
		String pollKey = dataCollectionObj.getPollKey();
	    String commandID = dataCollectionObj.getCommandID().toString();
		String deviceCLIResponse = HPMDataCacheManager.getInstance().getDataCollectionCache()
								.readCommandResponse(pollKey, commandID);

		LogUtil.error(clazz, "The device [ " + dataCollectionObj.getDeviceName() + "]  CLI response for CLI Id [ " + 
									commandID + " ] = "+ deviceCLIResponse);
		
		// Replaced here so that a response that does not match returns an empty map rather than
		// the previous poll's value.
		retValuesMap = new HashMap<String, Serializable>();
		runParser(deviceCLIResponse);

		
		return retValuesMap;
	}

	/**
	 * Checks the device CLI response against the device clock pattern and stores the DEVICE_CLOCK value.
	 * @param deviceCLIResponse	IN CLI response to process
	 */
	private void runParser(String deviceCLIResponse)  {
		
		
		// matches() requires the entire string to fit, and no part of the regex accepts a CR or
		// LF, so a trailing newline would make every response fail without this step.
		deviceCLIResponse = deviceCLIResponse.replaceAll("(\\r|\\n)", "");
		
		Pattern p = Pattern.compile(DEVICE_CLOCK_REGEX_PATTERN);
		Matcher m = p.matcher(deviceCLIResponse);
		if (!m.matches()) {
			LogUtil.error(clazz, "device CLI response did not match the required pattern. Device Response = " + deviceCLIResponse);
			return;
		}
		
		// The clock time is not converted; a placeholder value of 0 is stored
		retValuesMap.put("DEVICE_CLOCK", Long.toString(0));
	}
	
	public static void main(String[] args) {
		HPMVPNDeviceClockParser dcp = new HPMVPNDeviceClockParser();
		dcp.testParser();
		
	}

	private void testParser() {
		String cliResponse = getTestCLIResponse();
		
		System.out.println("CLI REsponse = \n"+cliResponse);
		
		runParser(cliResponse);
		
		printResults();
	}

	private void printResults() {
		String value = (String)retValuesMap.get("DEVICE_CLOCK");
			System.out.println("Value = "+value);
	}
	
	private static int counter = 0;
	/**
	 * Chooses one of two canned lines by the parity of counter after setting it to 3, so the odd
	 * branch is taken and counter is left at 4.
	 */
	public static String getTestCLIResponse() {
		
		System.out.println("Counter = "+counter);
		counter=3;
		if (counter % 2== 0) {
			counter++;
			return("17:40:24.670 UTC Sat Jun 25 2011\n");
		} else {
			counter ++;
			return("23:18:47.670 UTC Sat Feb 9 2021\n");
		}	
	}
}
