/*
 * Loads each readable, non-empty file from a template folder into a static name-to-content map
 * once, when the class is initialized, and serves that content by file name through a single
 * shared instance. The folder defaults to MDC/hpm/templates/ips relative to the working directory.
 * The IPS_TEMPLATE_LOCATION system property replaces it, but only if it is set before the class
 * loads. Files added or changed later are not seen.
 */
package com.cisco.smx.reporting.monitor.communication.template.ips;

import com.cisco.smx.reporting.monitor.communication.template.TemplateManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class IPSTemplateManager implements TemplateManager{
	
	private static String
					templateLocation = "MDC" + File.separator + "hpm"
						+ File.separator + "templates" + File.separator + "ips";
	
	private static HashMap<String, String> templateStore = new HashMap<String, String>();
	
	/**
	 * Static fields initialize in textual order before the static block runs, so the map already
	 * exists when the block fills it.
	 */
	private static IPSTemplateManager _instance = new IPSTemplateManager();
	
	public static TemplateManager getInstance() {
		
		return _instance;
	}
	
	static {
		// check for the property 
		String location = System.getProperty("IPS_TEMPLATE_LOCATION");
		
		if (location != null) {
			templateLocation = location;
		}
		
		File ipsTemplatesFolder = new File(templateLocation);
		
		if (ipsTemplatesFolder.exists()) {
			File[] ipsTemplates = ipsTemplatesFolder.listFiles();
			
			if ( ipsTemplates != null && ipsTemplates.length > 0) {
				for (int i = 0; i < ipsTemplates.length; i++) {
					String ipsTemplateContent = readFile(ipsTemplates[i]);
					String ipsTemplateName = ipsTemplates[i].getName();
					if (ipsTemplateContent != null) {
						templateStore.put(ipsTemplateName, ipsTemplateContent);
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns null for a null or zero-length file, for content that yields no lines and for any
	 * read failure, so such files are left out of the store. Lines are rejoined with "\n", giving
	 * each stored template a trailing newline whatever the file's original line endings.
	 */
	private static String readFile(File inFile) {
		BufferedReader reader = null;
		StringBuilder response = new StringBuilder();
		if (inFile == null || inFile.length() == 0) {
			return null;
		}
		try {
			reader = new BufferedReader(new FileReader(inFile));
			String line = null;
			while( (line = reader.readLine()) != null) {
				response.append(line).append("\n");
			}
			
			if (response.length() > 0) {
				return response.toString();
			}
			return null;
			
		} catch (FileNotFoundException ex) {
		} catch (IOException e) {
		} catch (Exception ex) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
		return null;
	}
	
	private IPSTemplateManager() {
		
	}

	@Override
	public String getTemplateFor(String identifier) {
		if (identifier == null) {
			return "";
		}
		// Keys are bare file names including any extension, so identifiers must match them
		// exactly.
		String ipsTemplateContent = templateStore.get(identifier);
		if (ipsTemplateContent == null) {
			return "";
		}
		return ipsTemplateContent;
	}

	/**
	 * Returns the template unchanged; params are not applied.
	 */
	@Override
	public String processTemplate(String template, HashMap<String, String> params) {
		
		return template;
	}

	public static void main(String[] args) {
		
	}
	
}
