/*
 * Holds an event in its encoded byte form plus extra user fields, and decodes it into a full Event
 * only when a caller first reads it. Every Event accessor, and setId, delegates to that decoded
 * copy. The copy is cached in a transient field, so serialization carries only the raw bytes and
 * user fields, and a deserialized object decodes again on first use.
 */
package com.cisco.smx.eventing.event;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.fields.EvField;

import java.io.Serializable;
import java.util.List;

public class StoredEvObject extends Event implements Serializable{

	private static final long serialVersionUID = 1L;


	/**
	 * Only stores the two references; no decoding happens here, so a decoding error is only logged
	 * when an accessor first runs.
	 */
	public StoredEvObject(byte[] rawData, EvField[] userFields){
		this.rawData = rawData;
		this.userFields = userFields;
	}
	
	@Override
	public String toString(){
		return getDecodedObj().toString();
	}

	@Override
	public List<EvField> getAllFields() {
		return getDecodedObj().getAllFields();
	}
	
	@Override
	public long getEventSrcId(){
		return getDecodedObj().getEventSrcId();
	}
	 
	@Override
	public byte getSeverity(){
		return getDecodedObj().getSeverity();
	}
	
	@Override
	public long getEventTypeId(){
		return getDecodedObj().getEventTypeId();
	}
	
	@Override
	public EvField getField(long fieldId){
		return getDecodedObj().getField(fieldId);
	}
	
	@Override
	public List<EvField> getFields(int fieldId){
		return getDecodedObj().getFields(fieldId);
	}
	
	@Override
	public long getId(){
		return getDecodedObj().getId();
	}
	
	/**
	 * Returns the receive time, the same value getRecvTime gives.
	 */
	@Override
	public long getTimestamp(){
		return getDecodedObj().getRecvTime();
	}
	
	@Override
	public long getRecvTime(){
		return getDecodedObj().getRecvTime();
	}

	   @Override
	   public boolean hasField(int fieldId){
		   return getDecodedObj().hasField(fieldId);
	   }
	   
	   /**
	    * Changes only the cached decoded copy; rawData still holds the encoded id.
	    */
	   @Override
	   public void setId(long newId){
		   getDecodedObj().setId(newId);
	   }

	@Override
	public List<Integer> getExternalFieldIDs() {
		return getDecodedObj().getExternalFieldIDs();
	}
	
	@Override
	public byte getNormalizedSeverity(){
		return getDecodedObj().getNormalizedSeverity();
	}
	
	@Override
	public byte getEvObjectTypeCode(){
		return getDecodedObj().getEvObjectTypeCode();
	}
	
	@Override
	public byte getEvMetaData() {
		return getDecodedObj().getEvMetaData();
	}

	   // Decodes the raw data lazily on first access and appends the user fields
	   private Event getDecodedObj(){
		   if(decodedObj == null){
			   try{
				   decodedObj = (Event) CodecManager.ObjectType.EV_OBJECT.getCodec().decode(rawData);
			   }catch(Exception ex){
				   LogUtil.error(StoredEvObject.class, "Failed while decoding EvObject", ex);
			   }
			   // User fields are added once per decoding, after the codec's own fields; a fresh
			   // decode after deserialization adds them again to the new copy.
			   if(userFields != null){
				   for(EvField fld:userFields){
					   decodedObj.addField(fld);
				   }
			   }
		   }
		   return decodedObj;		   
	   }
	   private byte[] rawData = null;
	   private EvField[] userFields = null;
	   /**
	    * Transient, so it is rebuilt from rawData after deserialization instead of being written
	    * out.
	    */
	   private transient Event decodedObj = null;
}
