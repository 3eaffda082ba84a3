/*
 * Turns a firewall's failover-status CLI output into a map of role, status, reason and date values
 * for the local host and its peer. parse reads the cached response by poll key and command ID.
 * runParser validates it, turns newlines and hyphens into spaces, then picks the multi-mode path
 * when both "Group 1" and "Group 2" appear, otherwise the single-mode path. Both paths cut out the
 * text from "This host" to "Other host" and from there to the configuration-state marker. Each
 * section is split on runs of two or more whitespace characters, and tokens are picked by
 * position. commandID, foverThisHost and foverOtherHost are instance state overwritten on every
 * call.
 */
package com.cisco.smx.reporting.monitor.server.parser.firewall;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataCollectionObj;
import com.cisco.smx.reporting.monitor.data.processor.HPMDataParserIf;
import com.cisco.smx.reporting.monitor.server.common.cache.HPMDataCacheManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

public class FOverDetailsParser implements HPMDataParserIf {
	
	String status = "Not Available";
	private static final String cliDatePattern = "HH:mm:ss z MMM dd yyyy";
	
	private static final String THIS_HOST_BYTES = "This host";
	private static final String OTHER_HOST_BYTES = "Other host";
	private static final String CSTATE_BYTES = "====Configuration State===";
	private static final String GROUP1_BYTES = "Group 1";
	private static final String GROUP2_BYTES = "Group 2";
	private static final String NONE = "None";
	/**
	 * Splits only on two or more whitespace characters, so single-spaced text such as a time-zone
	 * date stays one token while column gaps separate tokens.
	 */
	private static final String MULTIPLE_SPACES = "\\s\\s+";

	private static String clazz = FOverDetailsParser.class.getName();
	/**
	 * Kept only so isValidCLIResponse can name the command in its error log.
	 */
	private String commandID;
	
	/**
	 * Hold the raw host and peer sections from the most recent parse; they are replaced on each
	 * call.
	 */
	public String foverThisHost;
	public String foverOtherHost;

	public FOverDetailsParser() {
	}

	@Override
	public HashMap<String,Serializable> parse(HPMDataCollectionObj hpmDataObj) {

		String pollKey = hpmDataObj.getPollKey();
		commandID = hpmDataObj.getCommandID().toString();
		String deviceCLIResponse = HPMDataCacheManager.getInstance().getDataCollectionCache().readCommandResponse(pollKey, commandID);
		
		if (LogUtil.isLoggable(clazz,Level.INFO))  LogUtil.info(clazz, "Device ["+hpmDataObj.getDeviceName()+"] response for CLI id ["+commandID+"] = "+ deviceCLIResponse);

		// Yields null when the response fails validation, and an empty map when a section marker
		// is missing.
		return runParser(deviceCLIResponse);
		
	}
	public HashMap<String, Serializable> runParser(String response) {
		
		// Valid means non-null and containing at least one of the two host markers.
		if(isValidCLIResponse(response)){
			// Each newline becomes three spaces, so line breaks act as token separators; runs of
			// hyphens likewise become separators after the next replace.
			response = response.replace("\n", "   ");
			response = response.replace("-", " ");
			// Single mode value will be without (Group1 and Group2 words). So no need to check for the same. 
			if (response.contains(GROUP1_BYTES) && response.contains(GROUP2_BYTES)) {
			    return parseFailOverStatusMultiMode(response);
			} else {
			    return parseFailOverStatus(response);
			}
		} else{
			// Callers get null rather than an empty map for an invalid response.
			return null;
		}
		
	}
	
	private HashMap<String,Serializable> parseFailOverStatusMultiMode(String response) {
		
		HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
		
		int hostIndex = response.indexOf(THIS_HOST_BYTES);
		// The peer search starts at the host marker, so "Other host" text appearing before "This
		// host" is ignored.
		int peerIndex = response.indexOf(OTHER_HOST_BYTES, hostIndex);
		int endPeerIndex = response.indexOf(CSTATE_BYTES, peerIndex);
		// Validation needs only one marker, so a response holding just one of them ends here with
		// an empty map.
		if (hostIndex < 0 || peerIndex < 0 || endPeerIndex < 0) return retValuesMap;
		
		foverThisHost = response.substring(hostIndex, peerIndex);
		foverOtherHost = response.substring(peerIndex, endPeerIndex);
		
		// Host and peer write distinct keys, so the order of these two calls does not change the
		// result.
		compareGroupsAndSetFoverValues(foverThisHost, true, retValuesMap);
		compareGroupsAndSetFoverValues(foverOtherHost, false, retValuesMap);
		
		return retValuesMap;
	}
	
	/**
	 * Returns epoch milliseconds, or 0 when the text does not match the pattern; the error is
	 * logged, not thrown. A new SimpleDateFormat per call avoids sharing its mutable parse state.
	 */
	private long parseDateFromResponse(String stringDate) {
	    SimpleDateFormat cliDateFormat = new SimpleDateFormat(cliDatePattern);
	    Date parsedDate=null;
	    try {
                parsedDate = cliDateFormat.parse(stringDate);
            } catch (ParseException e) {
                LogUtil.error(clazz,
                        "Exception in failover parsing of date string \""
                                + stringDate + "\". " + e.getMessage());
            }
	    return parsedDate != null ? parsedDate.getTime() : 0;
	    }

	/**
	 * 
	 * @param foverHostStatus this H/W/S status values in string form
	 * @param thisHost true if current host is primary/local, false to use peer
	 * @param retValuesMap map to update values into based on thisHost flag
	 */
	private void compareGroupsAndSetFoverValues(String foverHostStatus, boolean thisHost,
                                            	HashMap<String, Serializable> retValuesMap) {
        
            // The group 1 text is taken as running up to "Group 2", so group 1 is expected to come
            // first.
            int grp1Index = foverHostStatus.indexOf(GROUP1_BYTES);
            int grp2Index = foverHostStatus.indexOf(GROUP2_BYTES);
            // Token 0 of the text before "Group 1" is the host label, and token 1 is taken as the
            // role.
            String hostRole = foverHostStatus.substring(0, grp1Index).split(MULTIPLE_SPACES)[1];
            if (thisHost) {
                retValuesMap.put("FW_FOVER_HOST_ROLE", hostRole);
            } else {
                retValuesMap.put("FW_FOVER_PEER_ROLE", hostRole);
            }
            String grp1Values = foverHostStatus.substring(grp1Index, grp2Index);
            String grp2Values = foverHostStatus.substring(grp2Index);
            // In each group, token 0 is the group label, 1 the status, 2 the reason and 3 the
            // date.
            String[] hostGroup1Values = grp1Values.split(MULTIPLE_SPACES);
            String[] hostGroup2Values = grp2Values.split(MULTIPLE_SPACES);
            
            // A group with no date, a "None" reason or an unparsable date keeps 0 here.
            long grp1Date = 0L, grp2Date = 0L;

            // if we got reason and non-empty date, lets parse it; and store if needed
    	    if (hostGroup1Values.length > 3 && !hostGroup1Values[2].equals(NONE)) {
    		grp1Date = parseDateFromResponse(hostGroup1Values[3]);
    	    }
    	    
    	    // do same for group 2
    	    if (hostGroup2Values.length > 3 && !hostGroup2Values[2].equals(NONE)) {
    		grp2Date = parseDateFromResponse(hostGroup2Values[3]);
    	    }
    	    
    	    // choose the latest group status to indicate host's status w.r.t failover
    	    if (grp1Date >= grp2Date) {
    		if (thisHost) {
    		    retValuesMap.put("FW_FOVER_HOST_STATUS", hostGroup1Values[1]);
    		    retValuesMap.put("FW_FOVER_HOST_REASON", hostGroup1Values[2]);
    		    retValuesMap.put("FW_FOVER_HOST_DATE", grp1Date);
    		} else {  // peer
    		    retValuesMap.put("FW_FOVER_PEER_STATUS", hostGroup1Values[1]);
    		    retValuesMap.put("FW_FOVER_PEER_REASON", hostGroup1Values[2]);
    		    retValuesMap.put("FW_FOVER_PEER_DATE", grp1Date);
    		}
    	    } else {  // group2 status is latest than group1
    		if (thisHost) {
    		    retValuesMap.put("FW_FOVER_HOST_STATUS", hostGroup2Values[1]);
    		    retValuesMap.put("FW_FOVER_HOST_REASON", hostGroup2Values[2]);
    		    retValuesMap.put("FW_FOVER_HOST_DATE", grp2Date);
    		} else { // peer
    		    retValuesMap.put("FW_FOVER_PEER_STATUS", hostGroup2Values[1]);
    		    retValuesMap.put("FW_FOVER_PEER_REASON", hostGroup2Values[2]);
    		    retValuesMap.put("FW_FOVER_PEER_DATE", grp2Date);
    		}
    	    }
    	}
	
	/**
	 * Single-mode layout per section: token 1 role, 2 status, 3 reason, 4 date.
	 */
	private HashMap<String,Serializable> parseFailOverStatus(String response) {
		
		HashMap<String,Serializable> retValuesMap = new HashMap<String,Serializable>();
		
		response = response.replace("\n", "   ");
		response = response.replace("-", " ");
		
		int hostIndex = response.indexOf(THIS_HOST_BYTES);
		int peerIndex = response.indexOf(OTHER_HOST_BYTES,hostIndex);
		int endPeerIndex = response.indexOf(CSTATE_BYTES, peerIndex);
		if (hostIndex < 0 || peerIndex < 0 || endPeerIndex < 0) return retValuesMap;
		
		foverThisHost = response.substring(hostIndex, peerIndex);
		foverOtherHost = response.substring(peerIndex, endPeerIndex);
		
		String[] thisHostValues = foverThisHost.split(MULTIPLE_SPACES);
		String[] otherHostValues = foverOtherHost.split(MULTIPLE_SPACES);
		
		// Role and status are always written. Reason and date are added only when a fourth token
		// exists.
		retValuesMap.put("FW_FOVER_HOST_ROLE", thisHostValues[1]);
		retValuesMap.put("FW_FOVER_HOST_STATUS", thisHostValues[2]);
		
		if ( thisHostValues.length > 3 ){
			retValuesMap.put("FW_FOVER_HOST_REASON", thisHostValues[3]);
			// A date token is parsed only when the reason is not "None" and a fifth token exists.
			// Otherwise the date is stored as 0.
			if (!thisHostValues[3].equals(NONE) && thisHostValues.length > 4) {
				SimpleDateFormat cliDateFormat = new SimpleDateFormat(cliDatePattern);
				Date foverDateHost  = null;
				long fDateHostinLong = 0;
				try {
					foverDateHost = cliDateFormat.parse(thisHostValues[4]);
					fDateHostinLong = foverDateHost.getTime();
				} catch (ParseException e) {
					LogUtil.error(clazz, "Exception in failover parsing of date string \""+thisHostValues[4]+"\". "+e.getMessage());
				}
				// Stays 0 when the date text fails to parse.
				retValuesMap.put("FW_FOVER_HOST_DATE", fDateHostinLong);
			}
			else
			{
				retValuesMap.put("FW_FOVER_HOST_DATE", 0L);
			}
		}
		
		// The peer section follows the same token layout and date rules as the host section.
		retValuesMap.put("FW_FOVER_PEER_ROLE", otherHostValues[1]);
		retValuesMap.put("FW_FOVER_PEER_STATUS", otherHostValues[2]);
		
		if ( otherHostValues.length > 3 ){
			retValuesMap.put("FW_FOVER_PEER_REASON", otherHostValues[3]);
			if (!otherHostValues[3].equals(NONE) && otherHostValues.length > 4) {
				SimpleDateFormat cliDateFormat = new SimpleDateFormat(cliDatePattern);
				Date foverDatePeer  = null;
				long fDatePeerinLong = 0;
				try {
					foverDatePeer = cliDateFormat.parse(otherHostValues[4]);
					fDatePeerinLong = foverDatePeer.getTime();
				} catch (ParseException e) {
					LogUtil.error(clazz, "Exception in failover parsing of date string \""+otherHostValues[4]+"\". "+e.getMessage());
				}
				retValuesMap.put("FW_FOVER_PEER_DATE", fDatePeerinLong);
			}
			else
			{
				retValuesMap.put("FW_FOVER_PEER_DATE", 0L);
			}
		}
		
		return retValuesMap;
		
	}
		
	/**
	 * Logs and rejects the response when it is null or carries neither host marker.
	 */
	private boolean isValidCLIResponse(String response) {

	    if ((response != null)
		    && ((response.indexOf(THIS_HOST_BYTES) != -1) || (response.indexOf(OTHER_HOST_BYTES) != -1))) {
		return true;
	    } else {
		LogUtil.error(clazz, "Device response [" + response + "] for CLI ID = ["+commandID+"] is invalid.");
		return false;
	    }

	}
	
	
	
}
