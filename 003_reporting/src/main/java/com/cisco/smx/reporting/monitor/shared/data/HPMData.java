/*
 * A base polled record identified by device id, poll timestamp and value key. equals and hashCode
 * use exactly those three fields, and natural ordering uses the timestamp alone. A persist flag
 * rides along but is not part of identity.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMData implements HPMDataIf{

	private static final long serialVersionUID = -3475058017760797571L;

	private long devID;
	
	private long pollTimeStamp;
	
	private HPMValueObjectKeys key;
	
	/**
	 * Starts true for every instance and is ignored by equals, hashCode and toString.
	 */
	private boolean persistDBFlag = true;
	
	public long getDeviceID() {
		
		return devID;
	}

	public HPMData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
		
		super();
		
		this.devID = devID;
		
		this.pollTimeStamp = pollTimeStamp;
		
		this.key = key;
	}
	
	public HPMValueObjectKeys getKey() {
		
		return key;
	}

	public long getPollTimeStamp() {
		return pollTimeStamp;
	}

	/**
	 * Orders by poll time only: 100 against 200 gives a negative result. Records for different
	 * devices with the same timestamp compare as 0 even though equals returns false.
	 */
	public int compareTo(HPMDataIf o) {
		return new Long(this.pollTimeStamp).compareTo(new Long(o.getPollTimeStamp()));
	}
	
	/**
	 * @return the hashCode
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves.
		result = prime * result + (int) (devID ^ (devID >>> 32));
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + (int) (pollTimeStamp ^ (pollTimeStamp >>> 32));
		return result;
	}

	/**
	 * Checks for equality of device id, key and poll time stamp.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;}
		if (obj == null) {
			return false;}
		// Exact class match, so an HPMData never equals a subclass instance. Subclasses that keep
		// this equals treat two records as equal when only their extra fields differ.
		if (getClass() != obj.getClass()) {
			return false;}
		HPMData other = (HPMData) obj;
		if (devID != other.devID) {
			return false;}
		if (key == null) {
			if (other.key != null) {
				return false;}
		} else if (!key.equals(other.key)) {
			return false;
		}
		if (pollTimeStamp != other.pollTimeStamp) {
			return false;}
		return true;
	}

	
	@Override
	public String toString() {
		
		return "HPMData [devID=" + devID + ", key=" + key + ", pollTimeStamp=" + pollTimeStamp +"]";
		
	}
	
	public boolean isPersistDBEnabled() {
		return persistDBFlag;
	}
	
	public void enablePersistDB(boolean persistDBFlag) {
		this.persistDBFlag = persistDBFlag;	
	}
}
