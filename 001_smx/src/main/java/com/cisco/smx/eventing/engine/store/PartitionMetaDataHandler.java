/*
 * Builds a JSON description of how partitions are written, once, when the class loads. It records
 * the Lucene version, the management plane version, the field catalog version and, for each
 * indexed catalog field, its id, constraint type, type and any bit shift. Later calls read that
 * cached string or convert between JSON and PartitionStaticMetaData. Every conversion uses a Gson
 * set up with VersionInstanceCreator for Version values.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.util.EvSystemProps;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.indexers.ShiftableNumericIndexer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.lucene.util.Version;

public class PartitionMetaDataHandler {
	public static final String PARTITION_META_DATA_KEY = "partitionMetaData";
	/**
	 * Cached JSON. It stays empty if loadMetaData fails before its first write, or if the catalog
	 * has no indexed fields.
	 */
	private static String mPartitionMetatDataJson = ""; //NOPMD
	private static Type mDataType = new TypeToken<PartitionStaticMetaData>() {} .getType();

	static
	{
		// Runs at class load, so getParititionMetaDataJsonStr never has to build the string. An
		// exception inside is logged and not rethrown.
		loadMetaData();
	}
	
    private static void loadMetaData() {
		try 
    	{
		    Gson json = getGsonForPartitionMetadata();
	    	PartitionStaticMetaData partitionMetaData = new PartitionStaticMetaData();
            partitionMetaData.setLuceneVersion(PartitionFlatWriter.getLuceneVersion());
            partitionMetaData.setApplicationPlaneVersion(EvSystemProps.getManagmentPlaneVersion());
            partitionMetaData.setEvCatalogVersion(EvFieldCatalog.getInstance().getCatalogVersion());
            //set required information for different indexed fiels
            partitionMetaData.setIndexedFieldInfo(new ArrayList<PartitionStaticMetaData.PartitionFieldInfo>());
            for(EvFieldDef def: EvFieldCatalog.getInstance().getAllIndexedFields())
            {
            	PartitionStaticMetaData.PartitionFieldInfo partitionFieldInfo = new PartitionStaticMetaData.PartitionFieldInfo(def.getId(), def.getIndexer().getConstraintType(), def.getType());
            	// Only fields with a ShiftableNumericIndexer get a bit shift count; the others
            	// leave it unset.
            	if(def.getIndexer() instanceof ShiftableNumericIndexer)
            	{
            		ShiftableNumericIndexer shiftableIndexer = (ShiftableNumericIndexer) def.getIndexer();
            		partitionFieldInfo.setBitShiftNumber(shiftableIndexer.getBitShiftNumer());
            	}
            	partitionMetaData.getIndexedFieldInfo().add(partitionFieldInfo);
            	// The string is serialized again after each field is added, so it always reflects
            	// every field processed so far, and the last pass holds them all.
            	mPartitionMetatDataJson = json.toJson(partitionMetaData, mDataType);
            }
    	}catch(Exception e){
    		LogUtil.error(PartitionMetaDataHandler.class.getName(), "Error while constructing ParititionMetaData. Empty meta information"
    				+ "will be stored", e);
    	}
    }
    
    static String getParititionMetaDataJsonStr(){
    	return mPartitionMetatDataJson;
    }
    
    /**
     * Malformed input raises JsonParseException to the caller rather than being caught here.
     */
    static PartitionStaticMetaData constructPartitionMetaDataFromJson(String jsonParititionMetaDataStr) throws JsonParseException
    {
    	Gson gson = getGsonForPartitionMetadata();
		PartitionStaticMetaData partitionStaticMetaData = gson.fromJson(jsonParititionMetaDataStr,
				mDataType);
		return partitionStaticMetaData;
    }
    
    static String convertToJsonString(PartitionStaticMetaData partitionStaticMetaData)
    {
    	Gson gson = getGsonForPartitionMetadata();
    	return gson.toJson(partitionStaticMetaData, mDataType);
    }

	private static Gson getGsonForPartitionMetadata() {
		// Need the instance creator to handle proper version creation and conversion of json to object
		Gson gson = new GsonBuilder().registerTypeAdapter(Version.class, new VersionInstanceCreator()).create();
		return gson;
	}
}
