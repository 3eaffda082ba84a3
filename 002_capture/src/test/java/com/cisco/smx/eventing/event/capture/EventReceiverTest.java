/*
 * Connects an event receiver to a loopback TCP address, disconnects and connects again, then
 * checks that the server status reports true.
 */
package com.cisco.smx.eventing.event.capture;

import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.event.Event;

import org.junit.Test;

public class EventReceiverTest {

	@Test
	public void connectsAgainAfterDisconnect() {
		// getNextEvent is stubbed to return null because only the connect and disconnect cycle is
		// exercised.
		EventReceiver receiver = new EventReceiver() {
			public Event getNextEvent() {
				return null;
			}
		};
		receiver.connectionString = "tcp://127.0.0.1:4467";
		receiver.connect();
		receiver.disconnect();
		receiver.connect();
		assertTrue(receiver.getServerStatus());
		receiver.disconnect();
	}
}
