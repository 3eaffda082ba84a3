package com.cisco.smx.reporting.monitor.communication.http;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Stateless helpers that read the parts of an HTTP/1.x reply; chunked bodies are not decoded.
 */
public class HttpDecoder {

	/**
	 * Returns the next line without CR/LF and moves past it, or null, with the position unchanged,
	 * when no LF is left.
	 */
	public String decodeLine(IoBuffer in) {
		int start = in.position();
		// Absolute get scans ahead, so the position stays put until a whole line is found.
		for (int i = start; i < in.limit(); i++) {
			if (in.get(i) == '\n') {
				int end = i;
				// Only a CR directly before the LF is dropped. A bare LF also ends a line.
				if (end > start && in.get(end - 1) == '\r') {
					end--;
				}
				byte[] line = new byte[end - start];
				// Reads end - start bytes from the position. The position set next then skips any
				// CR and the LF.
				in.get(line);
				in.position(i + 1);
				// ISO-8859-1 maps every byte to one char, so no byte is lost or rejected.
				return new String(line, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/**
	 * Parses "HTTP/1.x code reason"; a bad line throws an ordinary Exception.
	 */
	public void decodeStatus(String line, HttpResponseMessage response) throws Exception {
		// Limit 3 keeps spaces in the reason: "HTTP/1.1 404 Not Found" gives "Not Found". A
		// non-numeric code throws NumberFormatException.
		String[] parts = line.split(" ", 3);
		if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
			throw new Exception("Invalid HTTP status line: " + line);
		}
		response.setStatusCode(Integer.parseInt(parts[1]));
		response.setStatusMessage(parts.length > 2 ? parts[2] : "");
	}

	/**
	 * Splits a header line at the first colon.
	 */
	public void decodeHeader(String line, HttpResponseMessage response) {
		// Only the first colon splits: "Host: a:80" gives "a:80". A line with no colon makes
		// substring throw.
		int colon = line.indexOf(':');
		response.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
	}

	/**
	 * Appends every remaining byte to the content.
	 */
	public void decodeContent(IoBuffer in, HttpResponseMessage response) {
		// Takes all that remains in this buffer. Each call appends, so a body spread over several
		// buffers is collected.
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		response.addContent(bytes);
	}
}
