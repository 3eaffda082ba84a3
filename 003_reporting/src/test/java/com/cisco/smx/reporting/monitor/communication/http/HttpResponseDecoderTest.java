/*
 * Feeds an HTTP reply to HttpResponseDecoder in pieces on a MINA dummy session and reads decoded
 * messages from a no-op decoder output. One test checks that fragments are held until finishDecode
 * and then become one HttpResponseMessage. The other checks that a body with the metrics end and a
 * threat-detection block closes the session and is cut after the closing tag.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.junit.Before;
import org.junit.Test;

public class HttpResponseDecoderTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh decoder, session and output.
	 */
	private HttpResponseDecoder decoder = new HttpResponseDecoder();
	private DummySession session = new DummySession();
	/**
	 * flush does nothing, so decoded messages stay in the output's message queue for the asserts
	 * to read.
	 */
	private AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
		public void flush(NextFilter nextFilter, IoSession session) {
		}
	};

	@Before
	public void fragmentingTransport() {
		// The default dummy metadata does not fragment, and then the decoder does not accumulate.
		session.setTransportMetadata(new DefaultTransportMetadata("mina", "dummy", false, true,
				SocketAddress.class, IoSessionConfig.class, Object.class));
	}

	private void feed(String part) throws Exception {
		// ISO-8859-1 turns each char into exactly one byte.
		decoder.decode(session, IoBuffer.wrap(part.getBytes(StandardCharsets.ISO_8859_1)), out);
	}

	@Test
	public void fragmentsBecomeOneReplyAtClose() throws Exception {
		feed("HTTP/1.");
		feed("1 200 OK\r\nContent-Type: text/plain\r\n\r\nIPsec Glo");
		feed("bal Statistics\n");
		// Nothing is emitted while the session is still open, even though the headers are already
		// complete.
		assertTrue(out.getMessageQueue().isEmpty());
		decoder.finishDecode(session, out);

		assertEquals(1, out.getMessageQueue().size());
		HttpResponseMessage response = (HttpResponseMessage) out.getMessageQueue().poll();
		assertEquals(200, response.getStatusCode());
		assertEquals("IPsec Global Statistics\n", response.getStringContent());
	}

	@Test
	public void metricsEndAndThreatBlockCloseAndCut() throws Exception {
		feed("HTTP/1.1 200 OK\r\n\r\nMETRICS_INFO|BEGIN\nCPU|6\nMETRICS_INFO|END\n"
				+ "<threat-detection><total>12</total></threat-detection>\ntrailing text\n");
		// The decoder closes the session itself once it has seen the end markers, without waiting
		// for the peer.
		assertTrue(session.isClosing());
		decoder.finishDecode(session, out);

		HttpResponseMessage response = (HttpResponseMessage) out.getMessageQueue().poll();
		// Both the trailing text and the newline after the closing tag are dropped.
		assertEquals("METRICS_INFO|BEGIN\nCPU|6\nMETRICS_INFO|END\n<threat-detection><total>12</total></threat-detection>",
				response.getStringContent());
	}
}
