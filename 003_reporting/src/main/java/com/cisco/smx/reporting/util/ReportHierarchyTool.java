/*
 * Answers hierarchy queries over named Top-N reports, where one report counts as a descendant of
 * another when its key field set strictly contains the other's. Each query collects key sets from
 * the engines in the shared map, then filters them by subset relations. getTopLevelKeys reduces a
 * collection to its minimal sets, and getReportFromKey maps each resulting set back to every
 * report name whose engine has exactly that key set.
 */
package com.cisco.smx.reporting.util;

import com.cisco.smx.reporting.topn.TopNReportEngine;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ReportHierarchyTool {
	
	/**
	 * Held by reference and read on every call, so reports added to or removed from the caller's
	 * map show up in later queries.
	 */
	private ConcurrentHashMap<String, TopNReportEngine> _reportToEngine = null;
	
	public ReportHierarchyTool(ConcurrentHashMap<String, TopNReportEngine> mapping) {
		_reportToEngine = mapping;
	}
	
	private List<Set<String>> getAllChildKeys(String reportName) {
		// The report name must be a key of the map; otherwise get returns null and getKeyForReport
		// throws a NullPointerException.
		Set<String> setFields = getKeyForReport(reportName);
		Vector<Set<String>> children = new Vector<Set<String>>();
		for (Set<String> keys : getAllKeys()) {
			// The size test excludes the report's own key set and any other report with an
			// identical key set.
			if (keys.containsAll(setFields) && keys.size() > setFields.size()) {
				children.add(keys);
			}
		}
		return children;
	}
	
	public List<String> getAllChildren(String reportName) {
		Vector<String> allChildren = new Vector<String>();
		for (Set<String> keys : getAllChildKeys(reportName)) {
			allChildren.addAll(this.getReportFromKey(keys));
		}
		return allChildren;
	}
	
	private List<Set<String>> getAllKeys() {
		List<Set<String>> ret = new Vector<Set<String>>();
		for (TopNReportEngine r : this._reportToEngine.values()) {
			ret.add(r.getKeyFieldNames());
		}
		return ret;
	}
	
	public List<String> getAllTopLevelReports() {
		List<Set<String>> keys = getTopLevelKeys(getAllKeys());
		Vector<String> reports = new Vector<String>();
		for (Set<String> report : keys) {
			reports.addAll(getReportFromKey(report));
		}
		return reports;
	}


	public List<String> getDirectChildren(String report) {
		List<Set<String>> allChildren = getAllChildKeys(report);
		// The minimal sets among all descendants are the ones with no other descendant between
		// them and the report.
		List<Set<String>> directChildren = getTopLevelKeys(allChildren);
		List<String> reports = new Vector<String>();
		for (Set<String> names : directChildren) {
			reports.addAll(getReportFromKey(names));
		}
		return reports;
	}
		
	private Set<String> getKeyForReport(String report) {
		return this._reportToEngine.get(report).getKeyFieldNames();
	}
	
	private Collection<String> getReportFromKey(Set<String> keySet) {
		Vector<String> reports = new Vector<String>();
		TopNReportEngine rpt = null;
		for (String name : this._reportToEngine.keySet()) {
			rpt = this._reportToEngine.get(name);
			// Set equality ignores field order, so {a,b} matches {b,a}.
			if (rpt.getKeyFieldNames().equals(keySet)) {
				reports.add(name);
			}
		}
		return reports;
	}
	
	// Keeps only the minimal key sets: a smaller set that is contained in
	// existing ones replaces them, a superset of an existing one is skipped.
	private List<Set<String>> getTopLevelKeys(Collection<Set<String>> keySets) {
		Vector<Set<String>> topKey = new Vector<Set<String>>();
		// Example: [{a,b},{a},{c},{a,c}] gives {a,b} kept, then replaced by {a}, then {c} added,
		// then {a,c} skipped as a superset of {a}, leaving [{a},{c}].
		for (Set<String> child : keySets) {
			boolean isChild  = false;
			boolean isParent = false;
			Vector<Set<String>> toDelete = new Vector<Set<String>>();
			for (Set<String> setTopKey : topKey) {
				if (setTopKey.containsAll(child)) {
					isParent =true;
					toDelete.add(setTopKey);
				} else if (child.containsAll(setTopKey)) {
					isChild = true;
					break;
				}
			}
			// An equal set also counts as containing, so duplicates collapse to one entry.
			if (isParent) {
				topKey.removeAll(toDelete);
				topKey.add(child);
			} else if (!isChild) {
				topKey.add(child);
			}
		}	
		return topKey;
	}
	
	private List<Set<String>> getAllMultiKeys() {
		List<Set<String>> ret = new Vector<Set<String>>();
		for (TopNReportEngine engine : this._reportToEngine.values()) {
			Set<String> keys = engine.getKeyFieldNames();
			if (keys.size() >1) {
				ret.add(engine.getKeyFieldNames());
			}
		}
		return ret;
	}
	
	public List<String> getAllNonTopLevelReports() {
		// Example: with keys {a}, {a,b} and {a,b,c}, only {a,b} is minimal among the multi-field
		// sets, so only its reports are returned.
		List<Set<String>> leafKeys = getTopLevelKeys(getAllMultiKeys());
		Vector<String> leafReports = new Vector<String>();
		for (Set<String> keys : leafKeys) {
			leafReports.addAll(getReportFromKey(keys));
		}
		return leafReports;
	}

}
