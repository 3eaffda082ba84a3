package com.cisco.smx.common.util;

import java.io.IOException;

/**
 * Tar archives, written with the system's tar.
 */
public final class TarFileUtils {

	private TarFileUtils() {
	}

	/** Writes the contents of srcDir, relative to it, into a compressed tar archive. */
	public static void createArchive(String srcDir, String archiveFile, CompressionType compression) throws IOException {
		// -C with "." stores entries relative to srcDir; any other compression gets an
		// uncompressed -cf.
		SystemCommand.run("tar", compression == CompressionType.GZIP ? "-czf" : "-cf", archiveFile, "-C", srcDir, ".");
	}
}
