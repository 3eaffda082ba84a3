/*
 * Builds authenticated HTTPS request messages for a device: GET commands under /admin/exec, ASDM
 * handler GETs, and POST commands to a transaction server whose XML body comes from the IPS
 * template store. Each builder takes the URL host from getUrlHostnameForDevice and adds the device
 * port. It turns user:password into a Basic Authorization header. It returns null instead of
 * throwing when credentials are empty, the target device is missing or any step inside its try
 * block fails. The GET and ASDM builders also read and write flags in the caller's parameter map,
 * which HttpRetryTask later inspects to pick the engine call to repeat, so that map must be
 * mutable.
 */
package com.cisco.smx.reporting.monitor.communication.http;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.reporting.monitor.communication.template.TemplateManager;
import com.cisco.smx.reporting.monitor.communication.template.ips.IPSTemplateManager;

import java.net.URL;
import java.util.Map;

import model.Model.Device;

public class RequestUtility {

	/**
	 * Tag passed to LogUtil.error for each exception caught in the builders.
	 */
	private static String clazz = "RequestUtility.class";
	
	/**
	 * Returns false for every device, so the parent-context paths and the PARENT_DEVICE_OBJ lookup
	 * below are not reached while this holds.
	 */
	public static boolean isParentDeviceRequired(Device device) {
		return false;
	}
	
	/**
	 * Returns the device address, wrapped in brackets when it contains a colon
	 * (IPv6 literal), or the hostname when no address is set.
	 * @param device
	 * @return
	 */
	public static String getUrlHostnameForDevice(Device device) {
		
		// The address is preferred; the hostname is used only when no address is set, and it is
		// returned as is even if it contains a colon.
		String urlHostname = device.getNameAddress();
		if (urlHostname == null) {
			urlHostname = device.getHostname();
		} else {

			// A colon marks an IPv6 literal, which must be bracketed in a URL so its colons are
			// not read as the port separator; the value becomes [value] before ":" and the port
			// are appended.
			if (urlHostname.indexOf(':') >= 0) {
				urlHostname = "["+urlHostname+"]";
			}
		}
		return urlHostname;
	}

	
	public static HttpRequestMessage createHttpGETRequest(Device device, 
													String command,
													Map<String, Object> parameters) {
		// Both flags are computed before the try block, so a null device makes isSystemContext
		// throw NullPointerException to the caller instead of being logged.
		boolean isParentDeviceRequired = isParentDeviceRequired(device);
		boolean isSystemContext        = isSystemContext(device);
		
		try {
			StringBuilder path = new StringBuilder();
			// The command is URL-encoded and appended after the exec prefix; a multi-context
			// device is first switched to the system context through the changeto path segment.
			if (isParentDeviceRequired) {
				
				path.append("/admin/exec/changeto%20context%20").append(device.getHostname())
					.append("/").append(EncodingUtil.urlEncode(command));
			} else if(isSystemContext) {
			   path.append("/admin/exec/changeto%20context%20").append("system")
					.append("/").append(EncodingUtil.urlEncode(command));
			} else {
				path.append("/admin/exec")
					.append("/").append(EncodingUtil.urlEncode(command));
			}
			
			if (isParentDeviceRequired) {
				// The request is then addressed to the parent device, while the path keeps the
				// child's hostname as the context name.
				device = (Device)parameters.get("PARENT_DEVICE_OBJ");
			}
		
			/**
			 * scenario if parent device discovery in progress
			 */
			if (device == null) {
				return null;
			}
			
			String urlHostname = getUrlHostnameForDevice(device);
			int port           = device.getPort();
			
			StringBuilder url = new StringBuilder("https://")
									.append(urlHostname)
									.append(":")
									.append(port);
							
			String user = null;
			String password = null;
			String enablePassword = null;
			user      = device.getUsername();
			password  = device.getPassword();
			enablePassword = device.getPassword();
			// An explicit false in the map forces plain user/password auth; when the flag is
			// absent or true, the enable-password branch runs if a password exists.
			Boolean isEnablePassword = (Boolean)parameters.get("IS_ENABLE_PASSWORD");
			// Marks the map as a GET request; HttpRetryTask checks this key to retry through
			// executeASACommand.
			parameters.put("HTTP_GET_REQUEST", true);
			boolean hasUserPassword = user != null || password != null;
			if (isEnablePassword != null && isEnablePassword == false) {
						parameters.put("IS_ENABLE_PASSWORD", false);
						if (user == null) {
							user = "";
						}
						if(password == null) {
							password = "";
						}
			} else if (enablePassword == null) {
							parameters.put("IS_ENABLE_PASSWORD", false);
							if (user == null) {
								user = "";
							}
							if(password == null) {
								password = "";
							}
			} else {
				
				/**
				 * capability change let's put flag and switch to EXEC mode
				 */

				parameters.put("IS_ENABLE_PASSWORD", true);
				// Records whether the device had a username or password before both are replaced
				// below.
				parameters.put("IS_USER_PASSWORD_AVAILABLE", hasUserPassword);
				// In enable mode the header carries an empty username and the device password, so
				// the encoded data is ":" followed by the password.
				user       = "";
				password   = enablePassword;
				
			}
						  
			// Every branch above leaves user and password non-null; with both empty there is
			// nothing to authenticate with, so no request is built, while either one alone is
			// enough.
			if (user.length() == 0 && password.length() == 0) {
				return null;
			}
			
			String data =  user 
			   			  + ":" +
			   			  password ;
			
			String base64EncodedCredentials
				   = EncodingUtil.getBase64String(data);
			
			// Drops CRLF pairs the encoder may insert, since a header value must stay on one line.
			base64EncodedCredentials = base64EncodedCredentials.replaceAll("\r\n", "");
			HttpRequestMessage httpRequest 
				= new HttpRequestMessage(path.toString());
			
			// new URL can throw MalformedURLException for a bad host, which lands in the catch and
			// yields null.
			httpRequest.setURL(new URL(url.toString()));
			httpRequest.setRequestMethod(HttpRequestMessage.REQUEST_GET);
			httpRequest.addHeader(new NameValuePair("Authorization", 
					                                 "Basic " + base64EncodedCredentials));
			
			return httpRequest;
		} catch(Exception e) {
			LogUtil.error(clazz, "Exception occured", e);
		}
		return null;
	}
	
	/**
	 * No context switching and no parameter map are involved here; only the device's own username
	 * and password are used.
	 */
	public static HttpRequestMessage createHttpPOSTRequest(Device device, 
			 											   String icssCommand) {
		try {
			StringBuilder path = new StringBuilder();
			
			// The command travels URL-encoded in the query string and also selects the XML body
			// below.
			path.append("/cgi-bin/transaction-server?command=").append(EncodingUtil.urlEncode(icssCommand));
			
			String urlHostname = getUrlHostnameForDevice(device);
			int port           = device.getPort();
			
			StringBuilder url = new StringBuilder("https://")
										.append(urlHostname)
										.append(":")
										.append(port);
							
			String user = null;
			String password = null;
			user      = device.getUsername();
			password  = device.getPassword();
			if (user == null) {
				user = "";
			}
			if(password == null) {
				password = "";
			}
			
			if (user.length() == 0 && password.length() == 0) {
				return null;
			}
			
			String data =  user 
			   			  + ":" +
			   			  password ;
						  		
			String base64EncodedCredentials
				   = EncodingUtil.getBase64String(data);
			
			base64EncodedCredentials = base64EncodedCredentials.replaceAll("\r\n", "");
			HttpRequestMessage httpRequest 
							   = new HttpRequestMessage(path.toString());
			
			httpRequest.setURL(new URL(url.toString()));
			
			httpRequest.setRequestMethod(HttpRequestMessage.REQUEST_POST);
			
			httpRequest.addHeader(new NameValuePair("Authorization", 
					                                "Basic " + base64EncodedCredentials));
			
			TemplateManager templateManager 
				= IPSTemplateManager.getInstance();
			// The template is looked up by the raw, unencoded command; an unknown command yields
			// an empty body rather than null.
			String xmlBody = templateManager.getTemplateFor(icssCommand);
			
			httpRequest.setXMLBody(xmlBody);
			
			return httpRequest;
		} catch(Exception e) {
			LogUtil.error(clazz, "Exception occured", e);
		}
		return null;
	}
	
	/**
	 * A device whose not-managed reason is MULTICONTEXT is addressed through its system context.
	 */
	private static boolean isSystemContext(Device currentDevice) {
		if(currentDevice.getNotManagedReason() == Device.Not_managed_reason.MULTICONTEXT)
			return true;
		return false;
	}

	public static HttpRequestMessage createASDMRequest(Device device, 
			                                  Map<String, Object> parameters) {
		boolean isParentDeviceRequired = isParentDeviceRequired(device);
		boolean isSystemContext        = isSystemContext(device);
		try {
			// The version is fixed: substring(0, 3) of "7.2(0)" gives "7.2", parsed as 7.2, which
			// is below 8.3, so every path takes the asdm_handler form rather than
			// asdm_handler_once.
			String versionString = "7.2(0)";
			versionString = versionString.substring(0, 3);
			float version = Float.parseFloat(versionString);
			StringBuilder path = new StringBuilder();
			if (isParentDeviceRequired) {
				
				if (version < 8.3) {
					// The parent-context form uses the child's address as the context, unlike the
					// GET builder, which uses the hostname.
					path.append("/admin/asdm_handler?context=").append(device.getNameAddress());
				} else {
					path.append("/admin/asdm_handler_once?context=").append(device.getNameAddress());
				}
				
			} else if(isSystemContext) {
			   if (version < 8.3) {
			      path.append("/admin/asdm_handler?context=").append("system");
			   } else {
				  path.append("/admin/asdm_handler_once?context=").append("system"); 
			   }
			} else {
				if (version < 8.3) {
					path.append("/admin/asdm_handler");
				} else {
					path.append("/admin/asdm_handler_once");
				}
			}
			
			if (isParentDeviceRequired) {
				device = (Device)parameters.get("PARENT_DEVICE_OBJ");
			}
		
			/**
			 * scenario if parent device discovery in progress
			 */
			if (device == null) {
				return null;
			}
			
			String urlHostname = getUrlHostnameForDevice(device);
			int port           = device.getPort();
			
			StringBuilder url = new StringBuilder("https://")
									.append(urlHostname)
									.append(":")
									.append(port);
							
			String user = null;
			String password = null;
			user      = device.getUsername();
			password  = device.getPassword();
			Boolean isEnablePassword = (Boolean)parameters.get("IS_ENABLE_PASSWORD");
			// Marks the map so HttpRetryTask repeats this request through executeASDMHandler.
			parameters.put("HTTP_ASDM_REQUEST", true);
			// Both branches end the same way: enable mode is switched off and missing credentials
			// become empty strings.
			if (isEnablePassword != null && isEnablePassword == false) {
						parameters.put("IS_ENABLE_PASSWORD", false);
						if (user == null) {
							user = "";
						}
						if(password == null) {
							password = "";
						}
			} else {

				parameters.put("IS_ENABLE_PASSWORD", false);
				if (user == null) {
                   user = "";
			    }
				if(password == null) {
                   password = "";
			    }
				
			}
						  
			String data =  user 
   			  + ":" +
   			  password ;
			if (user.length() == 0 && password.length() == 0) {
				return null;
			}
			
			if (user.length() == 0 && password.length() == 0) {
				return null;
			}
			String base64EncodedCredentials
				   = EncodingUtil.getBase64String(data);
			
			base64EncodedCredentials = base64EncodedCredentials.replaceAll("\r\n", "");
			HttpRequestMessage httpRequest 
				=new HttpRequestMessage(path.toString());
			
			httpRequest.setURL(new URL(url.toString()));
			httpRequest.setRequestMethod(HttpRequestMessage.REQUEST_GET);
			httpRequest.addHeader(new NameValuePair("Authorization", 
					                                 "Basic " + base64EncodedCredentials));
			
			return httpRequest;
		} catch(Exception e) {
			LogUtil.error(clazz, "Exception occured", e);
		}
		return null;
	}

	
	public static void main(String[] args) {
		
	}

}
