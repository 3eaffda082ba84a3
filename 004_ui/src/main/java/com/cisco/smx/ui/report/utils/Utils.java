package com.cisco.smx.ui.report.utils;

import com.cisco.smx.common.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <h1>Report Designer Utils Methods</h1> This class contains utility methods
 * that could be reused at different place.
 */
public class Utils {
	private static final String clazz = Utils.class.getName();
	public static final String URL_SEPARATOR = "/";
	public static String getFormattedFieldId(String fieldId) {
		if(fieldId == null)
			return null;
		// Only one leading "$" is removed: "$$a" becomes "$a".
		if(fieldId.startsWith("$"))
			return fieldId.substring(1);
		else
			return fieldId;
	}
	
	public static String[] splitURL(String url) {
		// The argument is a regex, but "/" has no special meaning. Trailing empty segments are
		// dropped.
		return url.split("/");
	}

	/**
	 * This methods extracts the ReportID from the passed in URL parameter and
	 * returns it back to the caller.
	 * 
	 * @param target
	 *            a properly formatted API url containing the ReportID
	 * @return an ID identifying the report
	 */
	public static String getReportIdFromURL(String target) {
		if (target == null || target.isEmpty())
			return null;
		String url[] = splitURL(target);
		// A trailing slash is dropped by split, so "a/b/" yields "b". An input made only of
		// slashes, such as "/", splits to an empty array and this index throws.
		return decodeURLParameter(url[url.length - 1]);
	}

	/**
	 * This methods extracts the ViewName from the passed in URL parameter and
	 * returns it back to the caller.
	 * 
	 * @param target
	 *            a properly formatted API url containing the Wrapperless View
	 *            name
	 * @return viewName name of the wrapperless view
	 */
	public static String getViewNameFromURL(String target) {
		String viewName = getReportIdFromURL(target);
		if (viewName == null)
			return null;
		// Throws StringIndexOutOfBoundsException when the last segment has no ".json", because
		// lastIndexOf returns -1. Example: "views/sales.json" yields "sales".
		return viewName.substring(0, viewName.lastIndexOf(".json"));
	}

	/**
	 * This method reads the contents of the file and returns it back to the
	 * caller as string.
	 * 
	 * @param fileLocation
	 *            full path of the file which needs to be read
	 * @return read file's content
	 */
	public static String readFromFile(String fileLocation) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileLocation);
		} catch (FileNotFoundException fnfe) {
			LogUtil.error(clazz, "could not find file at location: "
					+ fileLocation);
			LogUtil.logException(fnfe);
			// A missing file yields "" rather than null, so callers cannot tell it from an empty
			// file.
			return "";
		}
		int bufferSize = 1024;
		StringBuilder result = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, Charset.defaultCharset()),
				bufferSize);
		char[] cbuf = new char[bufferSize];
		int charsRead = 0;
		try {
			while ((charsRead = bufferedReader.read(cbuf, 0, bufferSize)) != -1) {
				result.append(cbuf, 0, charsRead);
			}
		} catch (IOException e) {
			LogUtil.error(clazz, "error while reading file: " + fileLocation);
			LogUtil.logException(e);
		} finally {
			try {
				inputStream.close();
				// The reader is closed after its underlying stream, so the second close acts on a
				// stream that is already closed.
				bufferedReader.close();
			} catch (IOException e) {
				LogUtil.error(clazz, "error while closing input stream");
			}
		}
		return result.toString();
	}

	/**
	 * This methods converts a string to a list. Following could be the usuage
	 * of this method - Description field of FieldWrapper object.
	 * 
	 * @param content
	 *            JSON array of strings
	 * @return the parsed list, or an empty list if the content is empty or
	 *         cannot be parsed
	 */
	public static List<String> convertStringToList(String content) {
		if(content == null || content.isEmpty())
			return Collections.emptyList();
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			Type listType = new TypeToken<List<String>>() {
			}.getType();
			// Returns null when the content is only whitespace or the JSON literal null, since
			// Gson yields null there. Parse failures return an empty list instead.
			return gson.fromJson(content, listType);
		} catch (JsonParseException jpe) {
			LogUtil.error("Utils", "Could not convert string to list. String content is: "
							+ content);
			return Collections.<String> emptyList();
		}
	}

	/**
	 * This method validates the IP
	 * address and returns true if it is valid;
	 * otherwise false;This function calls Java provided
	 * InetAddress.getAllByName(ip) to do the validation. It covers both IPv4
	 * and IPv6 validation
	 * 
	 * @param ipAddress
	 *            is the IP address string to be validated
	 * @return true if the given IP address is a valid else returns false
	 */
	public static boolean isIPAddressValid(String ipAddress) {
		if (ipAddress == null || ipAddress.isEmpty())
			return false;
		try {
			@SuppressWarnings("unused")
			InetAddress[] addrs = InetAddress.getAllByName(ipAddress);
		} catch (UnknownHostException e1) {
			LogUtil.info("Utils", "IP address provided is not valid: "
							+ ipAddress);
			return false;
		}
		return true;
	}

	/**
	 * This method does the url validation. The URL is valid if it can be
	 * parsed by java.net.URL and converted to a URI.
	 * 
	 * @param url
	 *            the URI is being validated
	 * @return boolean true, if the URL is valid
	 */
	public static boolean isURLValid(String url) {
		if (url == null || url.isEmpty())
			return false;
		URL u;
		try {
			u = new URL(url);
			// toURI rejects strings that java.net.URL accepts but that break RFC 2396, such as
			// ones with unescaped spaces.
			u.toURI();
		} catch (MalformedURLException | URISyntaxException e1) {
			LogUtil.info("Utils", "URL is not valid: " + url);
			return false;
		}
		return true;
	}

	/**
	 * This methods extracts the ViewName from the passed in URL parameter and
	 * returns it back to the caller.
	 * 
	 * @param target
	 *            a properly formatted API url containing the Wrapperless View
	 *            name
	 * @return viewName name of the wrapperless view either old/new
	 */
	public static String getNewViewNameFromURL(String target) {
		// user/{userId}/domains/{domainId}/views/oldViewName/newViewName
		if (target == null || target.isEmpty())
			return "";
		String url[] = splitURL(target);
		String viewName = "";
		// Needs at least three segments; with exactly two, index length - 2 would still exist but
		// the method returns "" instead.
		if(url.length > 2)
			viewName = decodeURLParameter(url[url.length - 2]);
		else
			LogUtil.error(clazz, "could not extract view name from URL as url parameters list is less than two");
		return viewName;
	}
	
	/**
	 * This method gets the content from the post request and returns it back to the caller.
	 * @param request
	 *            the request whose body is read
	 * @return the body lines joined without line separators
	 * @throws IOException
	 *             if reading the request body fails
	 */
	public static String getContentsFromPostRequest(HttpServletRequest request) throws IOException{
		BufferedReader reader = request.getReader();
		StringBuffer contents = new StringBuffer();
		String line;
		// A null reader yields an empty string.
		if(reader != null){
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((line = reader.readLine()) != null) {
				contents.append(line);
			}
		}
		return contents.toString();
	}
	
	private static String decodeURLParameter(String parameter) {
		try {
			// A "+" in the segment decodes to a space. If decoding fails, the raw segment is
			// returned unchanged.
			parameter = URLDecoder.decode(parameter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(clazz, "could not decode url parameter", e);
		}
		return parameter; 
	}

}
