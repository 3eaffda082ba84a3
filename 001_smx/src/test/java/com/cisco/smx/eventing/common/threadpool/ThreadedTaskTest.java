/*
 * Checks that a ThreadedTask running three threads processes pushed messages and that stop ends
 * every thread. Each thread loops on popMessage until it sees a quit message.
 */
package com.cisco.smx.eventing.common.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadedTaskTest {

	@Test
	public void threadsProcessMessagesAndStopEndsThem() throws Exception {
		CountDownLatch processed = new CountDownLatch(5);
		ThreadedTask task = new ThreadedTask("test-task", 10) {
			@Override
			public void run() {
				while (true) {
					ThreadedTaskMessage msg = popMessage();
					if (msg instanceof ThreadedTaskQuitMessage) {
						// Hand the single quit message on to the next thread.
						pushMessage(msg);
						return;
					}
					processed.countDown();
				}
			}
		};
		// Three threads share one queue, so the five messages may be split among them in any way.
		task.start(3);
		for (int i = 0; i < 5; i++) {
			task.pushMessage(new ThreadedTaskMessage());
		}
		// The latch reaches zero only when all five messages have been handled, whichever threads
		// handled them.
		assertTrue(processed.await(5, TimeUnit.SECONDS));

		task.stop();
		// Reaching zero shows that each of the three threads saw the quit message.
		assertEquals(0, task.threadCount());
	}
}
