package com.cisco.smx.eventing.event.catalog;

import com.cisco.smx.common.util.FileUtils;
import com.cisco.smx.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class map the event integer field values to strings TODO There can be optimisation introduced here by just creating
 * arrays rather than HashMap and doing few conversions
 */
public class EvFieldsIntMapper {
    protected static final String          FILE_PATH        = "catalog/EvFieldMapping.properties";
    /**
     * HashMap to contain field name , int value mapping
     */
    protected static HashMap<String, Integer>         strToIntMap      = new HashMap<String, Integer>();
    
    protected static HashMap<String, Integer>         dispStrToIntMap      = new HashMap<String, Integer>();
    /**
     * HashMap to contain field name , field value mapping
     */
    protected static HashMap<String, String>      intToStrMap      = new HashMap<String, String>();
    
    private static Class<EvFieldsIntMapper> clazz            = EvFieldsIntMapper.class;

    /**
     * HashSet to store mapped field ids
     */
    private static HashSet<Integer> mappedFieldIdList = new HashSet<Integer>();

    /**
     * Public main function that does some tests
     * 
     * @param args
     */
    public static void main(String[] args) {
	System.out.println(EvFieldsIntMapper.mapIntToString(32, null, 0));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 300, 0));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 100, 0));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 200, 0));

	System.out.println(EvFieldsIntMapper.mapIntToString(32, null, 1));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 300, 1));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 100, 1));
	System.out.println(EvFieldsIntMapper.mapIntToString(32, 200, 1));

	System.out.println(EvFieldsIntMapper.mapStringToInt(32, "INbound"));
	System.out.println(EvFieldsIntMapper.mapStringToInt(32, "outbound"));
	System.out.println(EvFieldsIntMapper.mapStringToInt(32, "egress"));
	System.out.println(EvFieldsIntMapper.mapStringToInt(32, "input"));
    }

    /**
     * Static file loader at the startup
     */
    /*
     * Values are loaded just once when the class is loaded
     */
    static {
	// Runs once per class load; a bad line in the mapping file throws here, so the class itself
	// fails to initialize and later uses get an initialization error.
	EvFieldsIntMapper.load(EvFieldsIntMapper.FILE_PATH);
    }

    /**
     * Loads the field names and values into the hashmaps. Always reads the default mapping file.
     * 
     * @param path
     */
    public static void load(String path) {
	BufferedReader br = null;
	try {
	    // The path argument is ignored; the default mapping file is always read, so load() reloads
	    // the same entries and any repeated entry trips the duplicate check.
	    InputStream in = FileUtils.loadFile(EvFieldsIntMapper.FILE_PATH);

	    br = new BufferedReader(new InputStreamReader(new DataInputStream(in)));

	    String line = null;
	    while ((line = br.readLine()) != null) {
		// Ignore comments and blank lines in the file
		if (line.startsWith("#") || line.matches("\\s*")) {
		    continue;
		}
		// Keys
		String keyValArray[] = line.trim().split("=");
		// A value that itself contains "=" splits into three parts and is rejected, and so is a
		// line with nothing after the "=".
		if (keyValArray.length != 2) {
		    LogUtil.warn(clazz, "The line in the property file dose not conform to the standard " + line, null);
		    throw new RuntimeException("The line in the property file dose not conform to the standard " + line);
		}
		// The reverse map is filled first so that a duplicate throws before the forward map is
		// touched for that line.
		EvFieldsIntMapper.populateStrToIntMap(keyValArray);
		EvFieldsIntMapper.populateIntToStrMap(keyValArray);
	    }
	} catch (Exception e) {
	    LogUtil.error(EvFieldsIntMapper.class, "Error in loading the ev field mappings ");
	    throw new RuntimeException(e);
	} finally {
	    if (br != null) {
		try {
		    br.close();
		} catch (Exception e) {
		    throw new RuntimeException(e);
		}
	    }
	}
    }

    /**
     * Map integer field to fieldvalues
     * 
     * @param keyValArray
     */
    private static void populateIntToStrMap(String[] keyValArray) {
	String intValue = keyValArray[1];
	// [EV_FIELD_DIRECTION:[80000227]:0:out]=egress
	String[] keyArray = keyValArray[0].split(":");
	// The syslog part may be bracketed, as in "[80000227]", or a comma list such as "[1,2]";
	// brackets are stripped before splitting on commas.
	keyArray[1] = keyArray[1].replace("[", "");
	keyArray[1] = keyArray[1].replace("]", "");

	String[] syslogArray = keyArray[1].split(",");
	Integer fldId = EvFieldCatalog.getInstance().getEvFieldDefByName(keyArray[0]).getId();
	if (fldId == null) {
	    LogUtil.error(clazz, "Unable to get the ID for the EvField " + keyValArray[0], null);
	    throw new RuntimeException("Unable to get the ID for the\t EvField " + keyValArray[0]);
	}else{
	    for (String syslogID : syslogArray) {
	    	String strValue = keyArray[2].toLowerCase(); 
	    	// If display string is there in the mapping
	    	//	[1:[*]:1:BINARY]=yes
	            if(keyArray.length == 4){
	            	// The stored value is always "name:display", and the name alone is reused when
	            	// there is no display part; mapIntToString returns only the part after the
	            	// first colon.
	            	strValue = strValue + ":"+keyArray[3]; 
	            }else{
	            	strValue = strValue + ":"+strValue; 
	            }
	        mappedFieldIdList.add(fldId);
		    // Key example: field 32, syslog "*", value "1" gives "32:*:1". The key part before "="
		    // is not trimmed, so stray spaces end up in the key.
		    intToStrMap.put(EvFieldsIntMapper.constructKey(fldId, syslogID, intValue), strValue);
		}	
	}
    }
    
    /**
     * Get Value set for the smx fldId ,syslog fldId combo
     * @param fldId
     * @param syslogID
     * @param intValue
     * @return
     */
    private static String constructKey(Integer fldId, String syslogID, String intValue) {
	return fldId +":"+ syslogID +":"+ intValue;
    }

    private static String constructKey(Integer fldId, String fieldName) {
    	// Two-part keys are used for the string-to-int maps, for example "32:inbound".
    	return fldId +":"+ fieldName;
    }

    /**
     * Map String field value to Integer Values
     * 
     * @param keyValArray
     */
    private static void populateStrToIntMap(String[] keyValArray) {
	// [EV_FIELD_DIRECTION:[80000227]:0:out]=egress
	String[] keyArray = keyValArray[0].split(":");

	Integer fldId = EvFieldCatalog.getInstance().getEvFieldDefByName(keyArray[0]).getId();
	if (fldId == null) {
	    LogUtil.error(clazz, "Unable to get the ID for the EvField " + keyValArray[0]);
	    throw new RuntimeException("Unable to get the ID for the\t EvField " + keyValArray[0]);
	}else{
	    //If a duplicate key-value pair comes, raise error
	    if(strToIntMap.get(fldId +":"+ keyArray[2].toLowerCase()) !=null ){
		LogUtil.error(clazz, "Duplicate key or value for "+keyValArray[0]+"="+keyValArray[1]);
		//TODO:Raise a proper error message
		throw new RuntimeException("Duplicate key or value for "+keyValArray[0]+"="+keyValArray[1]);
	    }else{
		strToIntMap.put(fldId +":"+ keyArray[2].toLowerCase(), Integer.valueOf(keyValArray[1]));
		if(keyArray.length == 4 ){
			// Display names are kept with their case, so lookups through this map are case
			// sensitive, unlike the lowercased name map.
			dispStrToIntMap.put(fldId +":"+ keyArray[3].trim(), Integer.valueOf(keyValArray[1]));
		}
	    }	
	}
    }

    /**
     * Map the EV Field value to it mapped string value
     * 
     * @param fieldId
     *            Ev field id to be mapped
     * @param syslogID
     *            syslog id; the wildcard entry is used if no specific one exists
     * @param intValue
     *            Ev field value to be mapped
     * @return mapped String value.
     */
    public static String mapIntToString(int fieldId, Integer syslogID, int intValue) {
	// A null syslogID becomes the text "null" and so only matches the wildcard entry below.
	String retValue = intToStrMap.get(EvFieldsIntMapper.constructKey(fieldId, String.valueOf(syslogID),String.valueOf(intValue)));
	//If no value found, try mapping wildcard syslog vendor entries
	if(retValue == null){
		retValue = intToStrMap.get(EvFieldsIntMapper.constructKey(fieldId, "*",String.valueOf(intValue)));
	}
	if (retValue != null) {
	    String[] valueArray = retValue.split(":");
	    // This takes the display part. A display text that itself contains ":" is cut short,
	    // because split(":") breaks it at every colon.
	    retValue = valueArray[1];
	}
	return retValue;
    }

    /**
     * 
     * @param id
     *            field id
     * @param strValue
     *            Value of the field to be mapped
     * @return Mapped int for the value.
     */
    public static Integer mapStringToInt(int id, String strValue) {
	Integer returnValue = null;
	// The lowercase name is tried first and the exact display text second. A null strValue throws
	// a NullPointerException here.
	returnValue = strToIntMap.get(EvFieldsIntMapper.constructKey(id, strValue.toLowerCase()));
	
	if(returnValue==null){
		returnValue = dispStrToIntMap.get(EvFieldsIntMapper.constructKey(id, strValue));
	}
		
	return returnValue;
    }
    
    /**
     * Only ids from fields that loaded successfully are present, and they are added while building
     * the int-to-string map.
     */
    public static boolean isMappedField(int id){
    return mappedFieldIdList.contains(id);
    }

}
