package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class reads the cpu usage based on below calculation
 * %cpu usage = 100 * (total of all cpu times - (idle + iowait)) / total of all cpu times
 *
 *
 */
public class HPMCPUUsage extends HPMEventField{

	// Sample format for the CPU Information
	/**
	 * cpu   53644838 5644176 19037524 62584258 324468 220888 976156
	 * cpu0 6069974 732002 1789617 64303263 2959 2823572 0 0 0 0 0
	 * cpu1 20857284 1222268 1631307 2371695 8426 195196854354 0 0 0 0 0
	 * intr 95429530 58 6325 0 0 0 0 0 0 1 0 592006 0....
	 * ctxt 87277424
	 * btime 1372427512
	 * processes 209586 process 1453343 222600 241905 2402157 30077 1
	 */
	private static final Pattern CPU_USAGE_FORMAT = Pattern.compile("^cpu[ \t]*(.*)");

    /** CPU usage source file. */
    public static final String CPU_USAGE_FILE = new StringBuilder("/proc/stat").toString();

	/** The name of CPU usage event field. */
	private static final String CPU_USAGE_FIELD_NAME = "Cpu_Usage";

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMEventField#fetchFieldValue()
	 */
	@Override
	protected Integer fetchFieldValue() {
		return readCPUUsageFromFile();
	}



	/*
	 * This method is protected to allow mock CPU usage to be returned during
	 * unit testing
	 */
	/**
	 * This function reads the cpu times of the first "cpu" line of a file,
	 * using the "Idle" and "IOWait" periods as idle time. If CPU time data is
	 * not found in the file or if data is invalid (required values are not
	 * found) then CPU usage value is set to '0'
	 *
	 *
	 * It then calculates cpu usage in percentage if reading of the file gives
	 * expected result
	 *
	 * @return the %cpu usage value
	 */
	protected Integer readCPUUsageFromFile() {
		// Stays 0 when the file is missing, no cpu line matches, or fewer than five times are
		// present.
		Integer cpuUsage = 0;
		String line;
		boolean successfullyRead = false;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(CPU_USAGE_FILE));
			while ((line = br.readLine()) != null) {

				Matcher matcher = CPU_USAGE_FORMAT.matcher(line);

				if (matcher.matches()) {
					if (matcher.group(1) != null) {
						// The pattern leaves the text after "cpu" untrimmed, so a tab separator or
						// trailing space would yield a non-numeric element and make parseLong
						// throw.
						String cpuTime[] = (matcher.group(1)).split("[ ]+");

						// We expect the matcher to contain group(1) in this case, e.g. 934897 27248 21618 803486 5078 8194 23794 0 0 0 0 0
						if (cpuTime.length >= 5) {

							long totalTime = 0;
							for (String time : cpuTime) {
								// A NumberFormatException here is not caught in this method; it
								// reaches getEventField, which logs it and returns null.
								totalTime += Long.parseLong(time);
							}

							// Fields 3 and 4 are idle and iowait. Example: times 100 0 50 800 50
							// give total 1000, idle 850, used 150, so usage is 15 percent.
							long idleTime = (Long.parseLong(cpuTime[3]) + Long.parseLong(cpuTime[4]));
							long usedTime = totalTime - idleTime;
							// Marked as read even when the total is zero, so only the zero-total
							// message is logged in that case and the result stays 0.
							successfullyRead = true;
							if (totalTime == 0) {
								LogUtil.error(getClass().getName(),"Total CPU time is zero. File is invalid");
							} else {
								cpuUsage = (int) Math.round(((double) usedTime / totalTime) * 100);
							}
						}
					}
					// Only the first matching line is considered
					break;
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
		if (!successfullyRead) {
			LogUtil.error(getClass().getName(),"Unable to read cpu usage from file");
		}
		return cpuUsage;
	}

	/* (non-Javadoc)
	 * @see com.cisco.smx.eventing.event.hpmevent.HPMEventField#getFieldName()
	 */
	@Override
	public String getFieldName() {
		return CPU_USAGE_FIELD_NAME;
	}
}
