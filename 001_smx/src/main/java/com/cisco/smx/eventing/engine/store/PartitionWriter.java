package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 
 * PartitionWriter class defines properties of the absctract class.
 */
public abstract class PartitionWriter extends Partition {

	protected long _count = 0;
	private Store _store = null;
	private DataOutputStream _epsFile = null;
	static final String _clazz = PartitionWriter.class.getName();

	/**
	 * 
	 * @param store Store
	 * @param date
	 * @param name
	 */
	protected PartitionWriter(Store store, String date, String name) {
		super(store.getLocation(), date, name);
		_store = store;
	}

	/**
	 * The limit is read from the store on every call, so a changed limit takes effect without
	 * recreating the writer.
	 */
	protected boolean isReachLimit() {
		long limit = _store.getPartitionRecLimit();
		LogUtil.trace(_clazz, "PARTITION COUNT: ", _count, " limit: ", limit, null);
		return _count >= limit;
	}

	/**
	 * @param timestamp
	 * @param total EPS count
	 * @param high EPS count for high severity
	 * @throws IOException
	 */
	public synchronized void writeEPS (long timestamp, int total, int high) throws IOException {

		// Each record is a fixed 16 bytes: an 8-byte timestamp followed by two 4-byte counts,
		// big-endian by ByteBuffer default.
		byte buf[] = new byte[16];
		ByteBuffer bb = ByteBuffer.wrap(buf);

		bb.putLong(timestamp);
		bb.putInt(total);
		bb.putInt(high);

		// The file is flushed after each record, so a reader sees complete records; this throws
		// NullPointerException if initialize() has not run.
		_epsFile.write(buf);
		_epsFile.flush();
	}

	/**
	 * @param queryRecord Any object extending the QueryRecord type.
	 * @throws IOException
	 */
	protected abstract void addRecord(QueryRecord queryRecord) throws IOException;

	public abstract void commit() throws IOException;

	protected abstract boolean initialized();

	protected void initialize() throws IOException {
		String epsFilename = getFullPath() + File.separator + "eps";
		// FileOutputStream truncates any existing eps file in this partition.
		_epsFile = new DataOutputStream(new FileOutputStream(epsFilename));
	}

	protected Store getStore() {
		return _store;
	}

	public void close() {
		// The cast truncates counts above Integer.MAX_VALUE.
		setRecCount((int) _count);

		if (_epsFile != null)
			try {
				_epsFile.close();
			} catch (IOException e) {
				LogUtil.warn(_clazz, "While closing EPS file in partition " + getFullPath(), e);
			}
		_epsFile = null;
	}
    
}
