/*
 * Checks that the id generator hands out consecutive ids from a block reserved in a properties
 * file, and writes the next block's start ahead of time. It also checks that a new generator on
 * the same file resumes from the stored start.
 */
package com.cisco.smx.eventing.engine;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventIdGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a generator on the given file with blocks of 10 ids and a threshold of 3. The tests
	 * read the file right after this returns.
	 */
	private EventIdGenerator generator(File file) {
		EventIdGenerator gen = new EventIdGenerator();
		gen.setPath(file.getPath());
		gen.setBlockSize(10);
		gen.setThreshold(3);
		gen.initialize();
		return gen;
	}

	private static String stored(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p.getProperty(EventIdGenerator.STARTID_PROP_KEY);
	}

	@Test
	public void blockSizeAndThresholdAreHonouredAndIdsResume() throws Exception {
		File file = new File(tmp.getRoot(), "collector.properties");
		EventIdGenerator gen = generator(file);
		// After initialize the file already holds 11, the start of the block after ids 1 to 10.
		assertEquals("11", stored(file));
		for (long id = 1; id <= 8; id++) {
			assertEquals(id, gen.getId());
		}
		assertEquals("11", stored(file));
		// Id 9 is the call that moves the stored start from 11 to 21, before the first block of 10
		// runs out.
		assertEquals(9, gen.getId());
		assertEquals("21", stored(file));

		// A second generator on the same file starts at the stored 21, so ids 10 to 20 are never
		// handed out, and it stores 31.
		assertEquals(21, generator(file).getId());
		assertEquals("31", stored(file));
	}
}
