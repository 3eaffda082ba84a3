/*
 * Holds one query task's result records and serves pages of them, re-sorting the whole list in
 * place when a request asks for a different first sort field or direction. The records can be
 * written to fileDir/taskID/records and read back; records is null while on disk, so callers check
 * isInMemory and load before reading pages or counts.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.event.Event;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contains results of a query task.
 *
 */
public class TaskResults {

	private static final String REC_FILE = "records";
	private static final String clazz = TaskResults.class.getName();
	private long lastTouch = System.currentTimeMillis();
	private String fileDir;
	private String taskID;
	/**
	 * Field and direction of the current order; sortField starts empty, so the first sorted
	 * request re-sorts unless it names an empty field.
	 */
	private String sortField = "";
	private boolean sortAscend = true;
	/**
	 * The given list is kept and sorted in place, so the caller's list is reordered too; null
	 * while the records are on disk.
	 */
	private List<QueryRecord> records = null;

	public TaskResults(String taskID,
					   String fileDir,
					   List<QueryRecord> results) {
		this.taskID = taskID;
		this.fileDir = fileDir;
		records = results;
	}

	public String getTaskID() {
		return taskID;
	}

	private void sortResult(final String sorting, boolean sortAscend) {
		Collections.sort(records, new RecordSorting(sorting, sortAscend));
		sortField = sorting;
		this.sortAscend = sortAscend;
	}

	/**
	 * Sorting is skipped when name and direction match the last sort, so paging through one order
	 * costs a single sort; sortFields must be non-empty, since get(0) throws otherwise.
	 */
	public List<QueryRecord> getResults(int start, int count, List<PagenateQuery.SortByField> sortFields) {
		setLastTouch();
		// for now we only care about the first sort field
		PagenateQuery.SortByField field = sortFields.get(0);
		if (!field.name.equals(sortField) || field.ascending != sortAscend){
			sortResult(field.name, field.ascending);
		}
		return getResults(start, count);
	}

	/**
	 * Copies a window of references: with 10 records, start 8 and count 5 the loop adds indices 8
	 * and 9, then breaks; a count of 0 gives an empty list.
	 */
	public List<QueryRecord> getResults(int start, int count) {
		ArrayList<QueryRecord> ret = new ArrayList<QueryRecord>();

		for (int i = 0; i < count; i++) {
			if (start + i < records.size()) {
				ret.add(records.get(start + i));
			} else {
				break;
			}
		}
		setLastTouch();

		return ret;
	}

	public int getTotalRecCount() {
		return records.size();
	}

	public void removeFromMemory() {
		String dir = fileDir + File.separator + taskID;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		DataOutputStream out = null;
		try {
			String recFile = dir + File.separator + REC_FILE;
			out = new DataOutputStream(new FileOutputStream(recFile));
			// File layout is the record count as an int, then for each record its class name as
			// modified UTF-8, the byte length as an int and the bytes; loadToMemory reads in that
			// order.
			out.writeInt(records.size());
			for (QueryRecord record : records) {
				String className = record.getClass().getName();
				byte[] data = record.toBytes();

				if (data != null) {
					out.writeUTF(className);
					out.writeInt(data.length);
					out.write(data);
				}
			}
			// Records are dropped only once they are written, so a failed spill keeps them.
			records = null;
		} catch (Exception e) {
			LogUtil.error(clazz, "While writing cache to HD", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.error(clazz, "While closing stream in removeFromMemory", e);
				}
			}
		}
	}

	/**
	 * The first byte of a record's bytes selects the codec that decodes the whole array, so an
	 * empty array fails on data[0].
	 */
	public QueryRecord loadQueryRecord(byte[] data) throws IOException {
		CodecManager.ObjectType objectType = CodecManager.ObjectType.getObjectType(data[0]);

		return objectType.getCodec().decode(data);
	}

	public void loadToMemory() {
		DataInputStream in = null;
		try {
			String dir = fileDir + File.separator + taskID;
			String recFile = dir + File.separator + REC_FILE;

			in = new DataInputStream(new FileInputStream(recFile));

			// A failure partway through is logged and leaves the results out of memory.
			records = new ArrayList<QueryRecord>();

			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				// The class name is read only to advance the stream; the codec comes from the data
				// itself.
				in.readUTF();
				int size = in.readInt();
				byte[] data = new byte[size];
				in.readFully(data);
				QueryRecord qr = loadQueryRecord(data);
				records.add(qr);
			}
		} catch (Exception e) {
			LogUtil.error(clazz, "While loading cache from HD", e);
			records = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.error(clazz, "While closing stream in loadToMemory", e);
				}
			}
		}
	}

	public boolean isInMemory() {
		return (records != null);
	}

	public long getLastTouch() {
		return lastTouch;
	}

	private void setLastTouch() {
		lastTouch = System.currentTimeMillis();
	}

	/**
	 * Orders records by one catalog field, looked up by name once in the constructor; records are
	 * cast to Event, so every sorted record must be one.
	 */
	static class RecordSorting implements Comparator<QueryRecord> {
		private int sortFieldId;
		private boolean ascend;

		public RecordSorting(String sortField, boolean ascend) {
			EvFieldCatalog catalog = EvFieldCatalog.getInstance();
			EvFieldDef evDef = catalog.getEvFieldDefByName(sortField);
			this.sortFieldId = evDef.getId();
			this.ascend = ascend;
		}

		@Override
		public int compare(QueryRecord f1, QueryRecord f2) {
			Event event1 = (Event) f1;
			Event event2 = (Event) f2;
			EvField field1 = null;
			EvField field2 = null;
			// Descending order swaps the operands instead of negating the result, so the
			// missing-field rule below flips too: in descending order records without the field
			// sort last.
			if (ascend) {
				field1 = event1.getField(sortFieldId);
				field2 = event2.getField(sortFieldId);
			} else {
				field2 = event1.getField(sortFieldId);
				field1 = event2.getField(sortFieldId);
			}
			// A missing field sorts before any present one; two missing fields compare equal.
			if (field1 == null) {
				return field2 == null ? 0 : -1;
			} else if (field2 == null) {
				return 1;
			}
			Object value1 = field1.getComparableValue();
			Object value2 = field2.getComparableValue();

			// compareTo receives the other record's value directly, so both values must be
			// mutually comparable types; a non-Comparable first value is logged and counts as
			// equal.
			if (value1 instanceof Comparable<?>) {
				return ((Comparable<Object>) value1).compareTo(value2);
			} else {
				LogUtil.getLogger()
					.severe("query sorting: object is not comparable");
				return (0);
			}
		}
	}
}
