/*
 * Gson deserializer that fills the shared ReportJsonDataManager instead of building a new object.
 * Each top-level JSON object entry is a report keyed by its name. A "template" report is filed
 * under its own source_name. A "json_definition" report names its parent report in source_name: it
 * is filed under the parent's source when that parent is already loaded, otherwise it is parked as
 * an orphan for later resolution. Entries that are not JSON objects are skipped.
 */
package com.cisco.smx.ui.report.parse.gson;

import com.cisco.smx.common.util.LogUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class ReportDeserializer implements JsonDeserializer<ReportJsonDataManager> {

	@Override
	public ReportJsonDataManager deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {
		ReportJsonDataManager reportJsonDataManager = ReportJsonDataManager.getInstance();
		JsonObject jsonObject = json.getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
		for (Map.Entry<String, JsonElement> e : set) {
			JsonElement jsonElement = e.getValue();
			if (jsonElement instanceof JsonObject) {
				JsonObject reportObject = jsonElement.getAsJsonObject();
				String reportName = e.getKey();
				// Every report object is expected to carry both source_type and source_name.
				String sourceType = reportObject.get("source_type").getAsString();
				String sourceName = reportObject.get("source_name").getAsString();
				if ("template".equals(sourceType)) {
					JsonReport jsonReport = new JsonReport(reportName, sourceName, sourceType);
					parseReport(jsonReport, reportObject);
					reportJsonDataManager.addJsonReportBySource(sourceName, jsonReport);
				} else if ("json_definition".equals(sourceType)) {
					// The parent is searched among reports loaded so far, so whether a definition
					// resolves here depends on the order in which files and entries are read.
					JsonReport parentReport = reportJsonDataManager.getJsonReportByName(sourceName);
					JsonReport jsonReport = null;
					if (parentReport != null) {
						jsonReport = new JsonReport(parentReport, reportName, sourceName, sourceType);
						parseReport(jsonReport, reportObject);
						// The child is grouped under the parent's source name, not under its own
						// source_name, which holds the parent's report name.
						reportJsonDataManager.addJsonReportBySource(parentReport.getSourceName(), jsonReport);
					} else {
						jsonReport = new JsonReport(reportName, sourceName, sourceType);
						parseReport(jsonReport, reportObject);
						reportJsonDataManager.addOrphanJsonReport(jsonReport);
					}
				} else {
					LogUtil.getLogger().log(LogUtil.ERROR, "Could not parse type : " + sourceType);
				}
			}
		} 
		// The shared manager is returned, and every call adds to the same instance.
		return reportJsonDataManager;
	}
	
	/**
	 * Copies each entry of the required "params" object into the report's params. Each value is
	 * read with getAsString.
	 */
	private void parseReport(JsonReport jsonReport, JsonObject jsonObject) {
		JsonObject paramsObject = jsonObject.getAsJsonObject("params");
		Set<Map.Entry<String, JsonElement>> set = paramsObject.entrySet();
		for (Map.Entry<String, JsonElement> e : set) {
			String str = e.getValue().getAsString();
			String key = e.getKey();
			ReportParams reportParams = jsonReport.getReportParams();
			reportParams.addParam(key, str);
		}
	}

}
