package com.cisco.smx.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * File system operations of the stores.
 */
public class SystemCommand {

	private static final long BYTES_PER_MEGABYTE = 1048576L;

	/** Size of a file or directory tree in megabytes. */
	public long getSpace(String path) {
		// Integer division truncates, e.g. 1.5 MB gives 1.
		return FileUtils.dirSizeInBytes(new File(path)) / BYTES_PER_MEGABYTE;
	}

	/** Deletes a directory with everything in it. */
	public boolean rmDir(String path) {
		return FileUtils.deleteDir(new File(path));
	}

	/** Moves a file into a directory. */
	public boolean moveFile(String src, String destDir) throws IOException {
		return FileUtils.move(new File(src), new File(destDir), 1, 0);
	}

	/** Runs a command and waits for it; a non-zero exit gives an IOException with its output. */
	static void run(String... command) throws IOException {
		// No shell: each argument reaches the program as is. Merged stderr leaves one stream to
		// drain.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Read to the end before waitFor so the process cannot block on a full pipe.
		String output = FileUtils.readInputStreamToString(process.getInputStream(), Charset.defaultCharset());
		try {
			if (process.waitFor() != 0) {
				throw new IOException(String.join(" ", command) + " failed: " + output.trim());
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException(String.join(" ", command) + " interrupted", e);
		}
	}
}
