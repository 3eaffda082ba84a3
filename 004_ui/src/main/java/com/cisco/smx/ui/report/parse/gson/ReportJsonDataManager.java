/*
 * Lazily built singleton that holds JSON report definitions grouped by source name. The first
 * getInstance call scans classpath resources under rootDir for .json files and parses each one
 * with Gson, with ReportDeserializer registered. That deserializer writes the reports back into
 * this same instance. After all files are read, orphan definitions whose parent turned up in a
 * later file are attached. setRootDir only has an effect if it is called before that first
 * getInstance.
 */
package com.cisco.smx.ui.report.parse.gson;

import com.cisco.smx.common.util.LogUtil;
import com.google.common.io.Resources;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.scanners.Scanner;

public class ReportJsonDataManager {
	
	private static ReportJsonDataManager reportJsonDataManager;
	/**
	 * Volatile so that callers can skip the lock once loading has finished.
	 */
	private static volatile boolean initialized = false;
	private static String rootDir = "";
	private Map<String, List<JsonReport>> jsonReportsBySource;
	private List<JsonReport> orphanJsonReports = new ArrayList<JsonReport>();
	
	static {
		rootDir = "report_descriptors.definitions";
	}
	
	public static ReportJsonDataManager getInstance() {
		if (!initialized) {
			initInstance();
		} 
		return reportJsonDataManager;
	}
	
	/**
	 * The instance is assigned before parsing because the deserializer calls getInstance during
	 * the parse. On the same thread the lock is reentrant and the non-null check returns this
	 * partly filled instance instead of creating a second one. Other threads wait on the lock
	 * until parsing ends.
	 */
	private static synchronized void initInstance() {
		if (reportJsonDataManager == null) {
			reportJsonDataManager = new ReportJsonDataManager();
			reportJsonDataManager.parseJsonDescriptorFiles();
			initialized = true;
		}
	}

	private ReportJsonDataManager() {
		jsonReportsBySource = new HashMap<String, List<JsonReport>>();
	}
	
	private void parseJsonDescriptorFiles() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ReportJsonDataManager.class, new ReportDeserializer());
		Gson gson = gsonBuilder.create();
		// Reflections scans only resources whose path falls under the rootDir prefix.
		Reflections reflections = new Reflections(rootDir, new Scanner[]{new ResourcesScanner()});
		Set<String> resources = reflections.getResources(Pattern.compile(".*\\.json$"));
		for (String resource : resources) {
			URL resourceUrl = getClass().getClassLoader().getResource(resource);
			try {
				String jsonString = Resources.toString(resourceUrl, StandardCharsets.UTF_8);
				// The result is ignored because the deserializer has already stored the reports. A
				// file that fails with IOException is logged and skipped.
				gson.fromJson(jsonString, ReportJsonDataManager.class);
			} catch (IOException e) {	
				LogUtil.logException(e);
			}
		}
		boolean rc = reportJsonDataManager.resolveOrphanJsonReports();
		if (rc == false) {
			LogUtil.getLogger().log(LogUtil.ERROR, "Unable to resolve all orphan files");
		}
	}
	
	public void addOrphanJsonReport(JsonReport jsonReport) {
		orphanJsonReports.add(jsonReport);
	}
	
	/**
	 * Single pass over the orphans. Each one whose parent is now found gets the parent's params
	 * merged in, is filed under the parent's source and is removed. A chain of orphans resolves
	 * only when the parent's entry comes earlier in the list than its child's. Returns false if
	 * any orphan remains, and logs the remaining names as, for example, "[a, b]".
	 */
	public boolean resolveOrphanJsonReports() {
		boolean rc = true;
		Iterator<JsonReport> orphans = orphanJsonReports.iterator(); 
		while (orphans.hasNext()) {
			JsonReport jsonReport = orphans.next();
			JsonReport parentReport = getJsonReportByName(jsonReport.getSourceName());
			if (parentReport != null) {
				jsonReport.getReportParams().mergeParams(parentReport.getReportParams());
				addJsonReportBySource(parentReport.getSourceName(), jsonReport);
				orphans.remove();
			} else {
				rc = false;
			}
		}
		if (rc == false) {
			StringBuilder sb = new StringBuilder();
			sb.append("Gson parser found orphaned reports [");
			orphans = orphanJsonReports.iterator();
			boolean first = true;
			while (orphans.hasNext()) {
				JsonReport jsonReport = orphans.next();
				if (first) {
					first = false;
					sb.append(jsonReport.getReportName());
				} else {
					sb.append(new String(", " + jsonReport.getReportName()));
				}
			}
			sb.append("]");
			LogUtil.getLogger().log(LogUtil.ERROR, sb.toString());
		}
		return rc;
	}
	
	/**
	 * Appends to the source's list, creating the list on first use. Names are not checked for
	 * duplicates.
	 */
	public void addJsonReportBySource(String sourceName, JsonReport jsonReport) {
		if (jsonReportsBySource.containsKey(sourceName)) {
			jsonReportsBySource.get(sourceName).add(jsonReport);
		} else {
			List<JsonReport> reports = new ArrayList<JsonReport>();
			reports.add(jsonReport);
			jsonReportsBySource.put(sourceName, reports);
		}
		LogUtil.getLogger().log(LogUtil.INFO, "Adding report with name [" + jsonReport.getReportName() + "] to source list [" + sourceName + "]");
	}
	
	public void deleteJsonReports(String sourceName) {
		if (jsonReportsBySource.containsKey(sourceName)) {
			jsonReportsBySource.remove(sourceName);
		}
	}
	
	/**
	 * Linear search over all groups. A null name returns null. With duplicate names, the first
	 * match met in HashMap iteration order wins.
	 */
	public JsonReport getJsonReportByName(String name) {
		if (name != null) {
			for (Map.Entry<String, List<JsonReport>> sourceEntry : jsonReportsBySource.entrySet()) {
				for (JsonReport jsonReport : sourceEntry.getValue()) {
					if (name.equals(jsonReport.getReportName())) {
						return jsonReport;
					}
				}
			}
		}
		return null;
	}
	
	public void setJsonReportsBySource(Map<String, List<JsonReport>> jsonReportsBySource) {
		this.jsonReportsBySource = jsonReportsBySource;
	}

	/**
	 * Returns null for an unknown source name.
	 */
	public List<JsonReport> getJsonReportsBySource(String sourceName) {
		return jsonReportsBySource.get(sourceName);
	}
	
	/**
	 * Returns the live map, so changes made by callers affect the manager.
	 */
	public Map<String, List<JsonReport>> getAllJsonReportsBySource() {
		return jsonReportsBySource;
	}

	public List<JsonReport> getOrphanJsonReports() {
		return orphanJsonReports;
	}

	/**
	 * Static, and read only by the scan during first initialization.
	 */
	public static void setRootDir(String rootDir) {
		ReportJsonDataManager.rootDir = rootDir;
	}
	
}
