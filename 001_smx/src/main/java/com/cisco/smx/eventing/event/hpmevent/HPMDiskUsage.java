package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.smx.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Helper class to read data from disk
 *
 *
 */
public class HPMDiskUsage {

	
	/** CONVERTER: divisor from 1K blocks to GB */
	public static final int	CONVERTER = 1048576;
	//field return tmpfs in the output to avoid this tmpfs and devtmpfs are filtered.
	private static final String[] DFCOMMAND = {"df","-lP", "-x", "tmpfs", "-x", "devtmpfs"};
	
	/**
	 * This method takes the output of the df command
	 * and reads it by calling helper method getBufferedReader()
	 * and then returns the disk usage map  returned by the parseDFOutput() method.
	 * return MAP which contains three Parameters
	 * 1) size of the disk
	 * 2) used space 
	 * 3) available space
	 *
	 * @return the Map which contains space usage 
	 */
	public Map<String, Long> readDiskUsage() throws IOException
	{
		BufferedReader input = getBufferedReader();
		if (input == null) {
			throw new IOException("df command could not be started");
		}
		Map<String, Long> diskdata = parseDfOutput(input);
		return diskdata;
	} 
	/**
	 * This method starts the df command
	 * 
	 * @return the df Process instance, or null if it could not be started
	 */
	private Process getDFProcess()
	{
		Process dfc = null;
		try {
			dfc = Runtime.getRuntime().exec(DFCOMMAND);
		} catch (IOException ioe) {
			LogUtil.error(getClass().getName(), "I/O error while executing the exec()"+ioe.getMessage());
		} catch (SecurityException se)
		{
			LogUtil.error(getClass().getName(), "Security manager exists and its checkExec method doesn't allow creation of the subprocess"+se.getMessage());
		}
		return dfc;
	}
	
	
	protected Map<String, Long> parseDfOutput(BufferedReader input) throws IOException {
		Map<String, Long> diskdata = new HashMap<String, Long>();
		long total = 0;
		long available = 0;
		long used = 0;
		int count = 0;
		String line = null;
		try {
			while ((line = input.readLine()) != null) {
				// The first line is the df header and is skipped.
				if (count != 0) {
					String after = line.trim();
					after = after.replaceAll(" +", " "); // converting multiple
															// spaces to single
															// space
					String data[] = after.split(" ");
					try {
						// Column 1 is the size and column 3 the available space in 1K blocks; an
						// unparsable row is logged and skipped, while a short row throws
						// ArrayIndexOutOfBoundsException.
						total += Long.parseLong(data[1]);
						available += Long.parseLong(data[3]);
					} catch (NumberFormatException ne)
					{
						LogUtil.error(getClass().getName(), "Not able to convert into Integer"+ne.getMessage());
					}
				}
				count++;
			}
		} catch (IOException io) 
		{
			LogUtil.error(getClass().getName(), "I/O error while executing readline()"+io.getMessage());	
		}finally {
			input.close();

		}
		// Example: 3145728 available blocks divided by 1048576 round to 3 GB.
		available = Math.round(available / (double)CONVERTER);
		total = Math.round(total / (double)CONVERTER);
		// Used is derived from the rounded totals rather than read from the df used column.
		used = total - available;
		diskdata.put("total", total);
		diskdata.put("used", used);
		diskdata.put("available", available);
		return diskdata;

	}

	private BufferedReader getBufferedReader() {
		Process dfc = getDFProcess();
		if (dfc == null) {
			return null;
		}
		// closed by parseDfOutput
		@SuppressWarnings("resource")
		BufferedReader input = new BufferedReader(new InputStreamReader(dfc.getInputStream()));
		return input;
	}

	
}
