/*
 * Serialises one HttpRequestMessage into a single buffer: the request line, Host with the port
 * only when the URL names one, the caller's headers in insertion order, Connection: close and, for
 * POST only, an XML body with its Content-Type and Content-Length. Header text is encoded as
 * ISO-8859-1 and the body as UTF-8. Both are copied into one buffer that is written once.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes an HttpRequestMessage. Every request asks for Connection: close, because the decoder
 * hands a reply on only at close or at a known end marker, never by Content-Length.
 */
public class HttpRequestEncoder extends ProtocolEncoderAdapter {

	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		HttpRequestMessage request = (HttpRequestMessage) message;
		StringBuilder head = new StringBuilder();
		head.append(request.getRequestMethod()).append(' ').append(request.getPath()).append(" HTTP/1.1\r\n");
		head.append("Host: ").append(request.getURL().getHost());
		if (request.getURL().getPort() != -1) {
			head.append(':').append(request.getURL().getPort());
		}
		head.append("\r\n");
		for (NameValuePair header : request.getHeaders()) {
			head.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
		}
		head.append("Connection: close\r\n");
		// GET, and any method other than the exact string "POST", sends no body and no
		// Content-Length; a POST with a null XML body still sends Content-Length: 0.
		byte[] body = new byte[0];
		if (HttpRequestMessage.REQUEST_POST.equals(request.getRequestMethod())) {
			if (request.getXMLBody() != null) {
				body = request.getXMLBody().getBytes(StandardCharsets.UTF_8);
			}
			head.append("Content-Type: text/xml; charset=UTF-8\r\n");
			// The length counts UTF-8 bytes, not characters: a body of "é" is 2 bytes.
			head.append("Content-Length: ").append(body.length).append("\r\n");
		}
		head.append("\r\n");
		byte[] headBytes = head.toString().getBytes(StandardCharsets.ISO_8859_1);
		IoBuffer buffer = IoBuffer.allocate(headBytes.length + body.length);
		buffer.put(headBytes);
		buffer.put(body);
		// flip sets the limit to the bytes just written and the position to 0, so the output sends
		// exactly the head plus the body.
		buffer.flip();
		out.write(buffer);
	}
}
