/*
 * Minimal query task that counts hits. countHit increments the count and returns false,
 * processRecord returns true without using the record, and close and softenResourceReference do
 * nothing.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

public class StreamQuery extends QueryTask {
	private int count =0;
	public StreamQuery(long startTime, long endTime,FieldConstraints condition, int bufferSize)
	{
		super(startTime,endTime,condition,bufferSize);
	}
	public void close(){
	}
	public boolean countHit(){
		count++;
		return false;
	}
	public boolean processRecord(QueryRecord qr){
	
		return true;
	}
	public long getCount(){
		return count;
	}
	@Override
	public void softenResourceReference() {
		
	}

}
