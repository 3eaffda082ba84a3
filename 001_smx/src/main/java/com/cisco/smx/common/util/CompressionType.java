package com.cisco.smx.common.util;

/**
 * Compression of an archive file, with the file name suffix of its tar archive.
 */
public enum CompressionType {
	/**
	 * The suffix covers both the tar and the gzip extension.
	 */
	GZIP(".tar.gz");

	private final String linuxTarFilenameSuffix;

	CompressionType(String linuxTarFilenameSuffix) {
		this.linuxTarFilenameSuffix = linuxTarFilenameSuffix;
	}

	public String getLinuxTarFilenameSuffix() {
		return linuxTarFilenameSuffix;
	}
}
