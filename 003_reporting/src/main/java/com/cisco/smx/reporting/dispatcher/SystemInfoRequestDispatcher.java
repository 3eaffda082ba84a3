/*
 * Answers GET requests with prop=field_catalog by listing the fields from EvFieldCatalog's
 * getAllUiEvFields, each one as a map of its name, label, type and other attributes. Any other
 * prop, a missing prop, or a method other than GET gets an error response. The catalog instance is
 * taken once, when the dispatcher is built.
 */
package com.cisco.smx.reporting.dispatcher;

import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Request;

public class SystemInfoRequestDispatcher extends QueryRequestDispatcher {
	private static final String PROP_FIELD_CATALOG = "field_catalog";
	
	protected EvFieldCatalog _catalog = EvFieldCatalog.getInstance();

	public SystemInfoRequestDispatcher(String queryString, EventServerResponseManager util) {
		super(queryString, util);
	}

	@Override
	public void handleRequest(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		if (request.getMethod().equalsIgnoreCase("GET")) {
			String propName = null;
			try {
				propName = request.getParameter("prop");
			} catch (Exception e) {
				_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "",
						"wrong parameters for event system prop query", response);
				return;
			}
			HashMap<String, Object> results = new HashMap<String, Object>();
			// The comparison ignores case and is null-safe, so a missing prop is null and falls
			// through to the 400 "no data" answer.
			if ( PROP_FIELD_CATALOG.equalsIgnoreCase(propName)) {
				results.put("items", buildFieldDef());
				_responseManager.okResponse(target, "has data", results, response);
			} else {
				_responseManager.errorResponse(HttpStatus.BAD_REQUEST_400, "",
						"no data", response);
			}
		} else {
			_responseManager.errorResponse(HttpStatus.METHOD_NOT_ALLOWED_405, target,
					"Method not allowed", response);
		}
	} 
	
	/**
	 * Fields whose label is null or empty are left out. The "type" entry holds the enum constant's
	 * name instead of the enum itself, and the other values go into the map as the field
	 * definition returns them.
	 */
	private List<Map<String,Object>> buildFieldDef() {
		Collection<EvFieldDef> list = _catalog.getAllUiEvFields();
		ArrayList<Map<String,Object>> ret = new ArrayList<Map<String, Object>>();
		for ( EvFieldDef fieldDef : list) {
			if (fieldDef.getLabel() != null && fieldDef.getLabel().length() != 0) {
				Map<String,Object> fDef = new HashMap<String, Object>();
				fDef.put("name", fieldDef.getName());
				fDef.put("label", fieldDef.getLabel());
				fDef.put("filterable", fieldDef.getFilterable());
				fDef.put("type", fieldDef.getType().name());
				fDef.put("values", fieldDef.getValues());
				fDef.put("indexed", fieldDef.isIndexedField());
				fDef.put("usedIn", fieldDef.getUsedIn());
				ret.add(fDef);
			}
		}
		return ret;
	}
}
