/*
 * Contract for fetching a template by identifier and filling it with named properties.
 */
package com.cisco.smx.reporting.monitor.communication.template;

import java.util.HashMap;

public interface TemplateManager {
	
	public String getTemplateFor(String identifier);
	
	public String processTemplate(String template, HashMap<String, String> properties);

}
