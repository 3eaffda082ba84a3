/*
 * Rebuilds an HTTP reply from the TCP chunks of one session and hands it on only when the session
 * closes. doDecode runs a small state machine over the status line, an optional 100 Continue
 * block, the headers and the body, keeping the partly built message between calls either in a
 * session attribute or, when CACHE_RESPONSE is true, in the session's cache under a per-session
 * UUID key. readContent trims the body after a known end marker and closes the session, which
 * makes MINA call finishDecode, the only place a message is written out; finishDecode then drops
 * the stored partial state.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import com.cisco.smx.reporting.monitor.communication.CommunicationCacheInterface;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class HttpResponseDecoder extends CumulativeProtocolDecoder {

	/**
	 * Session key for the partly decoded reply when caching is off; cached sessions keep it under
	 * the UUID held in the "CacheResponse" attribute instead.
	 */
	private final AttributeKey CURRENT_RESPONSE = new AttributeKey(
			getClass(), "currentResponse");
	private HttpDecoder httpDecoder = new HttpDecoder();
	
	private final String cacheResponse = "CacheResponse";
	/**
	 * Body end markers: metrics text ending in METRICS_INFO|END, optionally followed by a
	 * threat-detection XML block, or a reply ending in </response>.
	 */
	private final String METRICS_INFO_END = "METRICS_INFO|END";
	private final String THREAT_DETECTION_START = "<threat-detection>";
	private final String THREAT_DETECTION_END = "</threat-detection>";
	private final int METRICS_INFO_END_LENGTH = METRICS_INFO_END.length();
	private final int THREAT_DETECTION_END_LENGTH = THREAT_DETECTION_END.length();
	private final String IPS_RESPONSE_END = "</response>";
	private final int IPS_RESPONSE_END_LENGTH = IPS_RESPONSE_END.length();
	
	protected boolean doDecode(IoSession ioSession, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		Boolean isCached = (Boolean) ioSession.getAttribute("CACHE_RESPONSE");
		HttpResponseMessage response = null;
		CommunicationCacheInterface cache = null;
		// The first chunk of a cached session makes a new message and UUID key; later chunks fetch
		// the message the finally block stored under that key.
		if(isCached != null && isCached) {
			String cacheKey = (String) ioSession.getAttribute(cacheResponse);
			cache = (CommunicationCacheInterface) ioSession.getAttribute("CACHE_REFERENCE");
			if (cacheKey == null) {
				response = new HttpResponseMessage();
				cacheKey = UUID.randomUUID().toString();
				ioSession.setAttribute(cacheResponse,cacheKey);
			}
			else {
				response = (HttpResponseMessage) cache.retrieve(cacheKey);
			}
		}
		else {
			response = (HttpResponseMessage) ioSession.getAttribute(CURRENT_RESPONSE);
			if(response == null) {
				response = new HttpResponseMessage();
	
			}
		}
		try {
			// decode states: 0 = status line, 1 = after a 100 Continue, 2 = headers, 3 = content
			if (response.getState() == 0) {
				if (!readStatus(response, in)) {
					// Returning false lets the cumulative decoder keep the unread bytes and call
					// again when more data arrives, resuming at the saved state.
					return false;
				}
				if (response.getStatusCode() == 100) {
					response.setState(1);
				} else {
					response.setState(2);
				}
			}

			if (response.getState() == 1) {
				// Lines of the interim 100 Continue response are skipped up to its blank line
				// before the real status line is read.
				for (;;) {
					String line = httpDecoder.decodeLine(in);
					if (line == null) {
						return false;
					}
					if (line.length() == 0) {
						break;
					}
				}

				// State goes back to 0 first so that, if the real status line has not fully
				// arrived, the next call resumes by reading it instead of skipping lines again.
				response.setState(0);
				if (!readStatus(response, in)) {
					return false;
				}
				response.setState(2);
			}

			if (response.getState() == 2) {
				if (!readHeaders(response, in)) {
					return false;
				}

			}

			if (response.getState() == 3) {
				if (!readContent(response, in, ioSession)) {
					return false;
				}
			}
			
			// Even when the body is done nothing is written to out here; the reply leaves only
			// through finishDecode.
			return true;
		}
		catch(Exception e) {
			// A failed decode drops the stored partial reply and its cache entry so a later call
			// starts a new message, and response is nulled so the finally block does not store it
			// back.
			ioSession.removeAttribute(CURRENT_RESPONSE);
			String cacheKey = (String) ioSession.getAttribute(cacheResponse);
			if(cacheKey != null && cache != null) {
				cache.remove(cacheKey);
				ioSession.removeAttribute(cacheResponse);
			}
			response = null;
			throw e;
		}
		finally {
			// The message is changed in place, so the uncached attribute needs setting only once,
			// while the cached copy is stored again after every pass under the same key.
			if(response != null) {
				if(isCached != null && isCached) {
					String cacheKey = (String) ioSession.getAttribute(cacheResponse);
					cache = (CommunicationCacheInterface) ioSession.getAttribute("CACHE_REFERENCE");
					if(cacheKey != null)
						cache.store(cacheKey, response);
				}
				else {
					HttpResponseMessage tempResponse = (HttpResponseMessage) ioSession.getAttribute(CURRENT_RESPONSE);
					if(tempResponse == null)
						ioSession.setAttribute(CURRENT_RESPONSE, response);
				}
				
			}
		}
	}

	private boolean readHeaders(HttpResponseMessage response, IoBuffer in)
			throws Exception {
		if (!readHeaderLine(response, in)) {
			return false;
		}
		response.setState(3);
		return true;
	}
	
	
	private boolean readHeaderLine(HttpResponseMessage response, IoBuffer in)
	throws Exception {
		for (;;) {
			String line = httpDecoder.decodeLine(in);
			if (line == null) {
				return false;
			}
			if (line.length() == 0) {
				break;
			}
			httpDecoder.decodeHeader(line, response);
		}
		return true;
	}

	private boolean readContent(HttpResponseMessage response, IoBuffer in, IoSession session)
			throws Exception {
		// Limit and capacity are captured before the body is decoded, for the case below where
		// nothing follows the metrics marker.
		int limit = in.limit();
		int capacity = in.capacity();
		
		
		httpDecoder.decodeContent(in, response);
		String content = response.getStringContent();		
		if(content!=null && content.length()>0) {	
			// cut the content after the known end marker and close the session once it is complete
			if(content.contains(METRICS_INFO_END)) {
				int index = content.indexOf(METRICS_INFO_END);
				index = index + METRICS_INFO_END_LENGTH;
				// Text after the metrics marker decides the cut: a threat-detection block is kept
				// until its closing tag arrives and cut after it, while other trailing text is
				// dropped, e.g. "a METRICS_INFO|END junk" becomes "a METRICS_INFO|END".
				if(content.trim().length()>index) {
					String remainingContent = content.substring(index);
					remainingContent = remainingContent.trim();
					// The reverse startsWith also matches a block whose opening tag has only
					// partly arrived, e.g. remaining text "<threat".
					if(remainingContent.startsWith(THREAT_DETECTION_START) || THREAT_DETECTION_START.startsWith(remainingContent)) {
						if(content.contains(THREAT_DETECTION_END)) {
							index = content.indexOf(THREAT_DETECTION_END);
							index = index + THREAT_DETECTION_END_LENGTH;
							content = content.substring(0,index);
							response.resetContent();
							response.addContent(content.getBytes());
							session.close(true);
						}
					}
					else {
						index = content.indexOf(METRICS_INFO_END);
						index = index + METRICS_INFO_END_LENGTH;
						content = content.substring(0,index);
						response.resetContent();
						response.addContent(content.getBytes());
						session.close(true);
					}
				}
				else {
						// With nothing after the marker, the body is cut and the session closed
						// only when the incoming buffer was not filled to capacity; a full buffer
						// leaves the session open for more data.
						if(limit < capacity) {
							index = content.indexOf(METRICS_INFO_END);
							index = index + METRICS_INFO_END_LENGTH;
							content = content.substring(0,index);
							response.resetContent();
							response.addContent(content.getBytes());
							session.close(true);
						}
				}
			}
			else if(content.contains(IPS_RESPONSE_END)) {
				// Only the first </response> counts; any bytes after it are dropped from the
				// stored body.
				int index = content.indexOf(IPS_RESPONSE_END);
				index = index + IPS_RESPONSE_END_LENGTH;
				content = content.substring(0,index);
				response.resetContent();
				response.addContent(content.getBytes());
				session.close(true);
			}
		}
		else {
			// An empty body so far waits for more data.
			return false;
		}
		// A body with no known marker keeps accumulating, and the session stays open until the
		// peer closes its input.
		return true;
	}
	
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
		Boolean isCached = (Boolean) session.getAttribute("CACHE_RESPONSE");
		String cacheKey = (String) session.getAttribute(cacheResponse);
		HttpResponseMessage response = null;
		CommunicationCacheInterface cache = null;
		// Cached sessions read the message back from the cache, others from CURRENT_RESPONSE.
		if(isCached != null && isCached && cacheKey != null) {
			cache = (CommunicationCacheInterface) session.getAttribute("CACHE_REFERENCE");
			response = (HttpResponseMessage) cache.retrieve(cacheKey); 
		}
		else
			response = (HttpResponseMessage) session.getAttribute(CURRENT_RESPONSE);
		if (response != null) {
			response.setState(6);
			// The message is written whatever state decoding reached, so a reply cut short by the
			// peer still reaches messageReceived.
			out.write(response);
		}
		// Stored partial state is cleared so nothing from this reply stays on the session or in
		// the cache.
		session.removeAttribute(CURRENT_RESPONSE);
		if(cache != null && cacheKey != null)
			cache.remove(cacheKey);
	}

	private boolean readStatus(HttpResponseMessage response, IoBuffer in)
			throws Exception {
		String firstLine = httpDecoder.decodeLine(in);
		if (firstLine == null) {
			return false;
		}
		httpDecoder.decodeStatus(firstLine, response);
		return true;
	}
}
