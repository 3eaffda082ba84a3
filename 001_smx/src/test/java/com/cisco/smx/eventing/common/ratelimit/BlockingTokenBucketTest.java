/*
 * Checks that getToken blocks on an empty bucket and returns true once a TokenFiller thread
 * refills it. The test first drains the bucket's single token, then starts a taker thread, and
 * only then starts the filler.
 */
package com.cisco.smx.eventing.common.ratelimit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class BlockingTokenBucketTest {

	@Test
	public void takerWaitsUntilFillerAddsTokens() throws Exception {
		BlockingTokenBucket bucket = new BlockingTokenBucket();
		bucket.setBucketDepth(1);
		// Takes the only token, so the next getToken has to wait.
		assertTrue(bucket.getToken());

		AtomicBoolean got = new AtomicBoolean();
		Thread taker = new Thread(() -> got.set(bucket.getToken()));
		taker.start();
		taker.join(300);
		// A taker that is still alive after 300 ms is taken as blocked rather than failed.
		assertTrue("taker waits on the empty bucket", taker.isAlive());

		TokenFiller filler = new TokenFiller("filler", 10, bucket);
		filler.start();
		try {
			taker.join(5000);
			assertFalse(taker.isAlive());
			assertTrue(got.get());
		} finally {
			// The filler is stopped and joined even when an assertion fails, so no thread outlives
			// the test.
			filler.stopRunning();
			filler.join(5000);
		}
	}
}
