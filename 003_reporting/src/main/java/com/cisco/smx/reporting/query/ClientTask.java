/*
 * Base for a client query task. It carries a random UUID identifier, the filter condition, a
 * result buffer size and a last-access time that the request manager's idle scan reads. Subclasses
 * decide how to close and how to soften the results they hold.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.event.fields.constraint.FieldConstraints;

import java.util.UUID;

public abstract class ClientTask {
	private String id;
	private FieldConstraints condition;
	/**
	 * Stays 0 until touchAccessTime runs, so an untouched task looks idle since the epoch.
	 */
	private long lastAccessed = 0;
	private int bufferSize = 300;

	public ClientTask(FieldConstraints condition, int bufferSize) {
		this.id = UUID.randomUUID().toString();
		this.condition = condition;
		this.bufferSize = bufferSize;
	}

	public String getID() {
		return id;
	}

	public FieldConstraints getCondition() {
		return condition;
	}

	public void touchAccessTime() {
		lastAccessed = System.currentTimeMillis();
	}

	public long getAccessTime() {
		return lastAccessed;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int val) {
		bufferSize = val;
	}

	public abstract void close();

	public abstract void softenResourceReference();
}
