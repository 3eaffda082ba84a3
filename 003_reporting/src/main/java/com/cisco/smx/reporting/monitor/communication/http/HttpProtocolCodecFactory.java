package com.cisco.smx.reporting.monitor.communication.http;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Request encoder and reply decoder of the HTTPS client; both keep their state in the session, so
 * one instance of each serves every session.
 */
public class HttpProtocolCodecFactory implements ProtocolCodecFactory {

	/**
	 * Both getters hand out these same two objects for every session, so neither codec may keep
	 * per-session data in its own fields.
	 */
	private final ProtocolEncoder encoder = new HttpRequestEncoder();
	private final ProtocolDecoder decoder = new HttpResponseDecoder();

	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
