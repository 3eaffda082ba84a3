package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class reads the memory usage, which is calculated as
 * %mem Usage = 100 * (total - (free + buffers + cached)) / total
 *
 */
public class HPMMemoryUsage extends HPMEventField{

	/** The source file. */
	public static final String MEM_INFO_FILE = new StringBuilder("/proc/meminfo").toString();

	// Sample meminfo file
	// Example : MemTotal:      402084 kB
	private static final Pattern MEM_INFO_FORMAT = Pattern.compile("^([a-zA-Z]*):[ \t]*([0-9]*)[ \t]kB.*");

	// Identifier for total memory
	private static final String MEMTOTAL_STRING = "MemTotal";
	// Identifier for free memory
	private static final String MEMFREE_STRING = "MemFree";
	// Identifier for buffered memory
	private static final String BUFFER_STRING = "Buffers";
	// Identifier for cached memory
	private static final String CACHED_STRING = "Cached";

	/** The name of memory usage field. */
	public static final String MEM_USAGE_FIELD_NAME = "Memory_Usage";

	@Override
	protected Integer fetchFieldValue() {
		return readMemoryUsageFromFile();
	}

	/*
	 * This method is protected to allow mock memory usage to be returned during
	 * unit testing
	 */
	/**
	 * Reads a memory properties file and calculates the percentage memory usage
	 *
	 * @return memory usage in percentage
	 */
	protected Integer readMemoryUsageFromFile() {
		String line;
		long memTotal = 0;
		// memory that is Free and could be available to the system
		long memFree = 0;
		BufferedReader br = null;
		Integer percentage = 0;

		try {
			br = new BufferedReader(new FileReader(MEM_INFO_FILE));
			while ((line = br.readLine()) != null) {
				Matcher matcher = MEM_INFO_FORMAT.matcher(line);

				// Lines not ending in a kB value, such as counts without a unit, are ignored.
				if (matcher.matches()) {
					String type = matcher.group(1);
					// Names are matched whole, so SwapCached is not counted as Cached.
					if (type.equalsIgnoreCase(MEMTOTAL_STRING)) {
						memTotal = Long.parseLong(matcher.group(2));
					} else if ((type.equalsIgnoreCase(MEMFREE_STRING)) || (type.equalsIgnoreCase(BUFFER_STRING))
							|| (type.equalsIgnoreCase(CACHED_STRING))) {
						memFree += Long.parseLong(matcher.group(2));
					}
				}
			}
		} catch (FileNotFoundException e) {
			LogUtil.error(getClass().getName(),e);
		} catch (IOException e) {
			LogUtil.error(getClass().getName(),e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				LogUtil.error(getClass().getName(),e);
			}
		}
		// A missing MemTotal line or unreadable file returns 0.
		if (memTotal == 0) {
			LogUtil.error(getClass().getName(),"Unable to read total memory from file");
		} else {
			// Example: total 1000, free 200, buffers 100, cached 200 give 50 percent.
			percentage = (int) Math.round(((double) (memTotal - memFree) / memTotal) * 100);
		}
		return percentage;
	}

	@Override
	public String getFieldName() {
		return MEM_USAGE_FIELD_NAME;
	}
}
