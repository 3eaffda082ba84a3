/*
 * Builds, for one report, a list of engine query parameter maps, one per addReportData call, whose
 * paging setRange can later rewrite. Each map turns catalog fields, sort fields and grouping into
 * comma-separated engine names, writes the constraints that have a matching input value as a JSON
 * condition, and copies startTime and endTime from the shared report inputs. The inputs map and
 * the per-query default-size flags are transient, so Gson serialization of this object carries
 * only the config name, type and queries.
 */
package com.cisco.smx.ui.report.query;

import com.cisco.smx.ui.report.descriptor.CatalogFieldDef;
import com.cisco.smx.ui.report.descriptor.CatalogSortField;
import com.cisco.smx.ui.report.descriptor.ReportConstraint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The report queries of one report, each a map of the POST parameters of a /query/ report query.
 */
public class CompositeReportQueryData {

	private String reportConfigName;
	private String reportType;
	/**
	 * Must not be null: every addReportData call reads startTime, endTime and the constraint
	 * inputs from it.
	 */
	private transient Map<String, String> reportInputs;
	/** Per query: true when its size is the descriptor's default count. */
	private transient List<Boolean> defaultSize = new ArrayList<Boolean>();
	private List<Map<String, String>> reportQueries = new ArrayList<Map<String, String>>();

	/**
	 * @param reportConfigName the engine report name
	 * @param reportType topn, searchall, reporttotal or TREND
	 */
	public CompositeReportQueryData(String reportConfigName, List<CatalogFieldDef> groupedBy,
			Map<String, String> reportInputs, boolean totalsSupported, String reportType) {
		this.reportConfigName = reportConfigName;
		this.reportInputs = reportInputs;
		this.reportType = reportType;
	}

	public void addReportData(String reportConfigName, List<CatalogFieldDef> fields,
			List<ReportConstraint> constraints, List<CatalogSortField> sortFields, double[] recordRange,
			List<CatalogFieldDef> groupedBy, boolean totalsSupported, String format, int defaultCount) {
		List<String> groupedByNames = new ArrayList<String>();
		for (CatalogFieldDef field : groupedBy) {
			groupedByNames.add(field.getEvFieldName());
		}
		List<String> sortSpecs = new ArrayList<String>();
		for (CatalogSortField sortField : sortFields) {
			sortSpecs.add(sortField.getSortSpec());
		}
		List<String> fieldNames = new ArrayList<String>();
		for (CatalogFieldDef field : fields) {
			// An operator is appended after a colon, e.g. evField "bytes" with operator "sum"
			// gives "bytes:sum".
			fieldNames.add(field.getOperator() != null ? field.getEvFieldName() + ":" + field.getOperator()
					: field.getEvFieldName());
		}

		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("report_type", reportType);
		query.put("report_name", reportConfigName);
		query.put("grouped_by", String.join(",", groupedByNames));
		query.put("sort_fields", String.join(",", sortSpecs));
		query.put("fields", String.join(",", fieldNames));
		query.put("condition", getCondition(constraints));
		query.put("include_totals", String.valueOf(totalsSupported));
		// A positive default count wins; otherwise the width of the range is used, e.g. range [20,
		// 70] gives size 50 and start 20, with fractions truncated. The range needs at least two
		// elements.
		query.put("size", String.valueOf(defaultCount > 0 ? defaultCount : (int) (recordRange[1] - recordRange[0])));
		query.put("start", String.valueOf((int) recordRange[0]));
		query.put("startTime", reportInputs.get("startTime"));
		query.put("endTime", reportInputs.get("endTime"));
		query.put("format", format);
		reportQueries.add(query);
		// Kept in step with reportQueries, so setRange knows which sizes it may overwrite.
		defaultSize.add(defaultCount > 0);
	}

	/**
	 * The condition JSON of the constraints that have an input value, all of which must hold; ""
	 * when none has.
	 */
	private String getCondition(List<ReportConstraint> constraints) {
		List<Map<String, List<String>>> items = new ArrayList<Map<String, List<String>>>();
		for (ReportConstraint constraint : constraints) {
			String value = reportInputs.get(constraint.getName());
			if (value == null || value.isEmpty()) {
				continue;
			}
			Map<String, List<String>> item = new LinkedHashMap<String, List<String>>();
			item.put("name", Collections.singletonList(constraint.getName()));
			// A comma-separated input becomes several values, e.g. "tcp,udp" gives ["tcp", "udp"].
			item.put("value", Arrays.asList(value.split(",")));
			// A constraint without an include setting gets "true".
			item.put("include", Collections.singletonList(constraint.getInclude() != null ? constraint.getInclude() : "true"));
			item.put("field_type", Collections.singletonList(constraint.getFieldType()));
			items.add(item);
		}
		if (items.isEmpty()) {
			// With no matching input the condition is the empty string rather than a JSON object.
			return "";
		}
		Map<String, Object> condition = new LinkedHashMap<String, Object>();
		condition.put("op", "ALL");
		condition.put("items", items);
		return new Gson().toJson(condition);
	}

	/** Sets the first record, and the record count where no default count is given. */
	public void setRange(int offset, int length) {
		for (int i = 0; i < reportQueries.size(); i++) {
			reportQueries.get(i).put("start", String.valueOf(offset));
			// Queries with a default count keep their size, e.g. setRange(40, 20) sets start 40 on
			// all queries but size 20 only on those without one.
			if (!defaultSize.get(i)) {
				reportQueries.get(i).put("size", String.valueOf(length));
			}
		}
	}

	public List<Map<String, String>> getReportQueries() {
		return reportQueries;
	}
}
