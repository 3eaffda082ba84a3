/*
 * Netty server that receives encoded events over TCP and queues them. Each connection gets its own
 * pipeline. An optional SSL handler comes first, then a version check that removes itself after
 * the first 4 bytes, then a length-field frame decoder. Last is the handler that decodes each
 * frame with the codec chosen by its first byte, counts the event and puts it on the queue. A
 * wrong version or any exception closes the connection. A frame that fails to decode is logged and
 * dropped, and the connection stays open.
 */
package com.cisco.smx.eventing.event.capture;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.codec.CodecManager;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.event.Event;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * Capture server over TCP, optionally TLS: a connection starts with the 4-byte protocol version,
 * then carries frames of [4-byte big-endian length][codec bytes].
 */
public class TcpEventCaptureServer extends EventCaptureServer {

	/** The address to listen on; null listens on every address. */
	private String bindHost;

	public TcpEventCaptureServer(String name, int port, int eventQueueDepth) {
		super(name, port, eventQueueDepth);
	}

	public void setBindHost(String bindHost) {
		this.bindHost = bindHost;
	}

	@Override
	public InetSocketAddress getBindAddress() {
		// With no bind host the superclass picks the address; otherwise the host is paired with
		// the inherited serverPort.
		return bindHost == null ? super.getBindAddress() : new InetSocketAddress(bindHost, serverPort);
	}

	@Override
	protected ChannelPipelineFactory getChannelPipelineFactory() {
		return new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();
				if (isSslEnabled()) {
					// Fetched per connection, so newly imported device certificates are trusted.
					SSLEngine engine = getSslContextFactory().getSSLContext().createSSLEngine();
					engine.setUseClientMode(false);
					// Clients must present a certificate only when client auth is configured.
					engine.setNeedClientAuth(isClientAuthRequired());
					pipeline.addLast("ssl", new SslHandler(engine));
				}
				// Order matters: SSL first so the version is read from decrypted bytes, and the
				// version check before framing so its 4 bytes are not taken as a frame length.
				pipeline.addLast("version", new VersionDecoder());
				// Arguments: the maximum frame is the event limit plus the 4 length bytes, the
				// length sits at offset 0 in 4 bytes, there is no adjustment, and 4 bytes are
				// stripped. A declared length of 100 takes 104 bytes on the wire and passes on
				// 100. A larger declared length makes the decoder raise an error, which closes the
				// connection in exceptionCaught.
				pipeline.addLast("frames", new LengthFieldBasedFrameDecoder(getMaxAcceptedBytesPerEvent() + 4, 0, 4, 0, 4));
				pipeline.addLast("events", new EventHandler());
				return pipeline;
			}
		};
	}

	/**
	 * Checks the protocol version, then removes itself and passes the rest on.
	 */
	private class VersionDecoder extends FrameDecoder {
		@Override
		protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) {
			if (buffer.readableBytes() < 4) {
				// FrameDecoder keeps the bytes and calls again once more arrive, so a version
				// split across reads still works.
				return null;
			}
			int version = buffer.readInt();
			if (version != PROTOCOL_VERSION) {
				LogUtil.warn(clazz, name + ": unsupported protocol version " + version + " from " + channel.getRemoteAddress());
				// The bytes are consumed so FrameDecoder does not call decode again on the same
				// buffer after the close.
				buffer.skipBytes(buffer.readableBytes());
				channel.close();
				return null;
			}
			ctx.getPipeline().remove(this);
			// Bytes that arrived in the same read as the version are handed to the frame decoder
			// instead of being lost; null when nothing followed.
			return buffer.readable() ? buffer.readBytes(buffer.readableBytes()) : null;
		}
	}

	private class EventHandler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			// Registered in the server's channel group on open, so the group includes every
			// accepted connection.
			getAllChannels().add(e.getChannel());
			super.channelOpen(ctx, e);
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			ChannelBuffer frame = (ChannelBuffer) e.getMessage();
			byte[] b = new byte[frame.readableBytes()];
			frame.readBytes(b);
			Event event;
			try {
				// The first byte selects the object type, and its codec decodes the whole array,
				// that byte included. An empty frame fails at b[0], is caught below and dropped
				// like any other undecodable frame.
				event = (Event) CodecManager.ObjectType.getObjectType(b[0]).getCodec().decode(b);
			} catch (Exception ex) {
				LogUtil.warn(clazz, name + ": dropped a frame of " + b.length + " bytes from "
						+ e.getRemoteAddress() + " that does not decode: " + ex);
				return;
			}
			// Counted only after a successful decode, so dropped frames are not in the incoming
			// count.
			compStats.setEventCountIn(EvStatistics.Op.ADD, 1);
			getQueue().put(event);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			LogUtil.warn(clazz, name + ": closing connection from " + e.getChannel().getRemoteAddress() + ": " + e.getCause());
			// Any exception in the pipeline, such as an SSL or framing failure, ends the
			// connection.
			e.getChannel().close();
		}
	}
}
