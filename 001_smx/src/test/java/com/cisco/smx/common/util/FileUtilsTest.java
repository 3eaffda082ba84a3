/*
 * Checks that FileUtils.loadFile finds a classpath resource and a file under the resource folder,
 * and returns null for an unknown name. The file it writes sits in a temporary subfolder that is
 * deleted in a finally block, even when an assertion fails.
 */
package com.cisco.smx.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void loadsFromClasspathAndResourceFolderAndMissesUnknownFile() throws Exception {
		try (InputStream is = FileUtils.loadFile("com/cisco/smx/common/util/FileUtils.class")) {
			assertNotNull(is);
			// Class files start with the magic number 0xCAFEBABE, so the first byte shows the
			// class file itself was read.
			assertEquals(0xCA, is.read());
		}

		// The resource folder is resolved against the working directory (target/ under Maven).
		File dir = new File(FileUtils.CFG_DIRECTORY, "fileutilstest");
		// mkdirs also creates the resource folder when it does not exist yet.
		dir.mkdirs();
		try {
			Files.write(new File(dir, "sample.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
			try (InputStream is = FileUtils.loadFile("fileutilstest/sample.txt")) {
				assertEquals("hello", FileUtils.readInputStreamToString(is, StandardCharsets.UTF_8));
			}
		} finally {
			// Deleting in finally keeps a failed assertion from leaving the folder behind for
			// later runs.
			FileUtils.deleteDir(dir);
		}

		// Runs after the folder is deleted, so the lookup cannot find anything left over.
		assertNull(FileUtils.loadFile("fileutilstest/no-such-file.txt"));
	}
}
