/*
 * Mutable holder that HttpRequestEncoder reads. The caller sets the URL, the method, the headers
 * and any body before the message is written; the method starts as GET.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to a device: method, URL (host and port), path, added headers and, for POST, an XML
 * body.
 */
public class HttpRequestMessage {

	public static final String REQUEST_GET = "GET";
	public static final String REQUEST_POST = "POST";

	private String path;
	/**
	 * This is null until setURL is called, and the encoder reads its host and port, so it must be
	 * set before a write.
	 */
	private URL url;
	private String requestMethod = REQUEST_GET;
	/**
	 * Headers keep their insertion order and any duplicates; getHeaders returns this same list, so
	 * changes made through it reach the encoder.
	 */
	private List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private String xmlBody;

	public HttpRequestMessage(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public URL getURL() {
		return url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void addHeader(NameValuePair header) {
		headers.add(header);
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public String getXMLBody() {
		return xmlBody;
	}

	public void setXMLBody(String xmlBody) {
		this.xmlBody = xmlBody;
	}
}
