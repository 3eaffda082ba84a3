package com.cisco.smx.eventing.engine.store;

/**
 * Splits a backlog archive filename of the form {@code [es]_<uid>_<yyyy-MM-dd>_<HH-mm-ss>.<suffix>}
 * (see Store.ARCHIVE_FILENAME_PATTERN and Partition.buildArchiveFilename) into its parts.
 */
public class BacklogArchiveFilenameTokenizer {

	private final boolean systemEventArchive;
	private final long deviceId;
	private final String date;
	private final String time;

	public BacklogArchiveFilenameTokenizer(String archiveFilename) {
		// Splits into at most four tokens. Names with fewer underscores throw
		// ArrayIndexOutOfBoundsException, a non-numeric uid throws NumberFormatException, and a
		// last token without '.' throws StringIndexOutOfBoundsException.
		String[] tokens = archiveFilename.split("_", 4);
		// Any prefix other than "s" counts as not a system event archive.
		systemEventArchive = tokens[0].equals("s");
		deviceId = Long.parseLong(tokens[1]);
		date = tokens[2];
		time = tokens[3].substring(0, tokens[3].indexOf('.'));
	}

	public boolean isSystemEventArchive() {
		return systemEventArchive;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
