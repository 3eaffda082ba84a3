/*
 * Converts the rows of one report into the nested map a bar chart is drawn from.
 * getJsonArrayToHighChartJson picks the converter from the descriptor's chart type, and
 * getBar2DToJson builds the result. That result holds the chart properties plus a formatter name,
 * the fixed chart type "bar" and one data point per usable row. Each point takes its label from
 * the descriptor's label field, its value from the chart fields and an optional colour.
 */
package com.cisco.smx.ui.report;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.ui.report.descriptor.CatalogFieldDef;
import com.cisco.smx.ui.report.descriptor.ChartDisplayDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HighChartFormatter {

    private static final String clazz = HighChartFormatter.class.getName();

    /**
     * The chart type is compared case-insensitively, and only "Bar2D" is converted. Any other type
     * is logged and answered with an empty immutable map, not an exception. The cast assumes the
     * report's display descriptor is a chart descriptor.
     */
    public static Map<String, Object> getJsonArrayToHighChartJson(Map<String, Object> reportData,
            ReportDescriptor reportDescriptor) throws ReportDataQueryException {

        ChartDisplayDescriptor displayDescriptor = ((ChartDisplayDescriptor) reportDescriptor
                .getDisplayDescriptor());

        if ("Bar2D".equalsIgnoreCase(displayDescriptor.getChartType())) {
            return getBar2DToJson(reportData, displayDescriptor, reportDescriptor.getReportId());
        } else {
            LogUtil.error(clazz,
                    "Report data cannot be formatted as chart type is not supported: "
                            + displayDescriptor.getChartType());
            return Collections.emptyMap();
        }
    }

    private static Map<String, Object> getBar2DToJson(Map<String, Object> reportData,
            ChartDisplayDescriptor displayDescriptor, String reportId) throws ReportDataQueryException {
        /*
         * sample return value 
         * { high: {
         *             chart: { <chart props>, formatter: '<format name>' },
         *             chartType: 'bar',
         *             data: [{
         *                         name: '',
         *                         y: 1
         *                    }]
         *         } 
         * }
         */
        Map<String, Object> chartData = new HashMap<String, Object>();
        Map<String, Object> highChart = new HashMap<String, Object>();
        chartData.put("high", highChart);
        Map<String, String> chartProps = displayDescriptor.getChartProps();
        // Defaults to an empty string, so the "formatter" key is present in the chart properties
        // even when the descriptor names no format.
        String formatName = "";
        if (displayDescriptor.getFormatName() != null
                && !displayDescriptor.getFormatName().isEmpty()) {
            formatName = displayDescriptor.getFormatName();
        }
        chartProps.put("formatter", formatName);
        highChart.put("chart", chartProps);
        highChart.put("chartType", "bar");
        List<Map<String, Object>> highChartData = new ArrayList<Map<String, Object>>();
        highChart.put("data", highChartData);

        CatalogFieldDef labelField = displayDescriptor.getChartLabelField();
        if (labelField == null) {
            // The message pattern comes from a system property, and the report id fills its {0}
            // placeholder.
            throw new ReportDataQueryException(MessageFormat.format(
                    System.getProperty("noLabelFieldErrorMessage"), reportId));
        }

        // A set merges the chart field ids with the label field id, so a label that is also a
        // chart field is checked only once.
        Set<String> reportFieldIds = new HashSet<String>();
        for (CatalogFieldDef field : displayDescriptor.getChartFields()) {
            reportFieldIds.add(field.getId());
        }
        reportFieldIds.add(labelField.getId());

        // The rows for this report are looked up under its report id. Each row maps field id to a
        // string value, so "y" carries a string, not a number.
        List<Map<String, String>> data = (List<Map<String, String>>) reportData.get(reportId);
        Map<String, String> row = null;
        Map<String, Object> dataRow = null;
        boolean fieldMatch = true;
        for (Iterator rowIterator = data.iterator(); rowIterator.hasNext();) {
            row = (Map<String, String>) rowIterator.next();
            dataRow = new HashMap<String, Object>();
            fieldMatch = true;
            // Example: chart fields [count] and label "host". Row {host:"a", count:"5"} becomes
            // {name:"a", item_data:row, y:"5"}. Row {host:"b"} has no count and is dropped.
            for (String fieldId : reportFieldIds) {
                if (!row.containsKey(fieldId)) {
                    fieldMatch = false;
                    break;
                }

                // The label id is matched case-insensitively here, although containsKey above
                // matched the exact id.
                if (fieldId.equalsIgnoreCase(labelField.getId())) {
                    dataRow.put("name", row.get(fieldId));
                    dataRow.put("item_data", row);
                } else {
                    // Every non-label field writes the same "y" key, so with several chart fields
                    // only one value survives, chosen by the set's iteration order.
                    dataRow.put("y", row.get(fieldId));
                    // The row's own "color" column wins, then the descriptor's chart colour if it
                    // is non-empty; otherwise the point has no colour key.
                    if (row.containsKey("color")) {
                        dataRow.put("color", row.get("color"));
                    } else if (displayDescriptor.getChartColor() != null
                            && !displayDescriptor.getChartColor().isEmpty()) {
                        dataRow.put("color", displayDescriptor.getChartColor());
                    }
                }
            }

            // A row missing any required field is discarded with its partly filled point.
            if (fieldMatch) {
                highChartData.add(dataRow);
            }
        }

        // setting empty data if no records were found
        if (highChartData.size() == 0) {
            // The placeholder point keeps "data" non-empty, with an empty name and value, when no
            // row qualified.
            dataRow = new HashMap<String, Object>();
            dataRow.put("name", "");
            dataRow.put("y", "");
            highChartData.add(dataRow);
        }
        return chartData;
    }
}
