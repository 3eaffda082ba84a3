/*
 * Tests HighChartFormatter.getJsonArrayToHighChartJson against the shipped TopInterfacesChart
 * descriptor and against small descriptors built from inline XML. Cases using the shipped chart go
 * through bars, which keys the rows by report id, checks that the chart type is bar and returns
 * the data list. The inline cases unmarshal a minimal TopNReport with JAXB to reach the error path
 * and the path for chart types other than bar. The static descriptor is loaded once in load and
 * shared by every test.
 */
package com.cisco.smx.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.smx.ui.report.descriptor.ReportDescriptor;
import com.cisco.smx.ui.report.descriptor.ReportDescriptorProvider;
import com.cisco.smx.ui.report.descriptor.TopNReportDescriptor;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlTopNReportDescriptor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighChartFormatterTest {

	private static ReportDescriptor chart;

	@BeforeClass
	public static void load() {
		new ReportsUIRequestHandler(); // loads the message texts
		chart = ReportDescriptorProvider.getInstance().getReportDescriptor("TopInterfacesChart");
	}

	/**
	 * Wraps the given format element in a chart-type reportDisplay inside a TopNReport with id
	 * Plain, so a test picks the chart type and fields without a descriptor file; that id appears
	 * in the expected error text.
	 */
	private static ReportDescriptor plainChart(String format) throws Exception {
		return new TopNReportDescriptor((XmlTopNReportDescriptor) JAXBContext.newInstance(XmlTopNReportDescriptor.class)
				.createUnmarshaller().unmarshal(new StringReader("<TopNReport reportId=\"Plain\"><reportDisplay type=\"chart\">"
						+ format + "</reportDisplay></TopNReport>")));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> bars(List<Map<String, String>> rows) throws Exception {
		// The rows are keyed under TopInterfacesChart, the same id the shared descriptor was
		// fetched with in load.
		Map<String, Object> result = HighChartFormatter.getJsonArrayToHighChartJson(
				Collections.<String, Object>singletonMap("TopInterfacesChart", rows), chart);
		Map<String, Object> high = (Map<String, Object>) result.get("high");
		assertEquals("bar", high.get("chartType"));
		return (List<Map<String, Object>>) high.get("data");
	}

	@Test
	public void barsAreNamedByTheLabelField() throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Map<String, String> row = new HashMap<String, String>();
		row.put("Interface_Name", "eth0");
		row.put("Device_Throughput:sum", "42");
		rows.add(row);
		// One row with label eth0 and value 42 must give exactly one bar, named from
		// Interface_Name, with y carried over as the string "42".
		List<Map<String, Object>> bars = bars(rows);
		assertEquals(1, bars.size());
		assertEquals("eth0", bars.get(0).get("name"));
		assertEquals("42", bars.get(0).get("y"));
	}

	@Test
	public void noRowsGiveThePlaceholderBar() throws Exception {
		// An empty row list still yields one bar, with an empty name, rather than an empty data
		// list.
		List<Map<String, Object>> bars = bars(new ArrayList<Map<String, String>>());
		assertEquals(1, bars.size());
		assertEquals("", bars.get(0).get("name"));
	}

	@Test
	public void missingLabelField() throws Exception {
		try {
			// The format names a chartField but no labelField, so the call is expected to throw
			// ReportDataQueryException; fail is reached only if it returns.
			HighChartFormatter.getJsonArrayToHighChartJson(new HashMap<String, Object>(),
					plainChart("<format chartType=\"Bar2D\"><chartField>Device_Throughput:sum</chartField></format>"));
			fail();
		} catch (ReportDataQueryException e) {
			assertEquals("Report Plain has no label field for its chart.", e.getMessage());
		}
	}

	@Test
	public void otherChartTypesGiveNoChart() throws Exception {
		// A Pie chart type gives an empty result map, with no high entry at all.
		assertTrue(HighChartFormatter.getJsonArrayToHighChartJson(new HashMap<String, Object>(),
				plainChart("<format chartType=\"Pie\"><labelField>Interface_Name</labelField></format>")).isEmpty());
	}
}
