/*
 * Checks how ReportDescriptorProvider builds descriptors and their query parameters. load first
 * feeds ReportJsonDataManager a JSON definition in which a child comes before its parent and
 * resolves the orphans; only then does it take the provider singleton, so the child can be fetched
 * by id. The tests compare the first query map from getFormattedQueryParams, called with json, 0
 * and 100, against expected keys, using the shared inputs startTime 1000 and endTime 2000.
 * constraintCondition adds an Interface_Name input around its check and removes it again, because
 * every test shares inputs.
 */
package com.cisco.smx.ui.report.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.ui.report.parse.gson.JsonReport;
import com.cisco.smx.ui.report.parse.gson.ReportDeserializer;
import com.cisco.smx.ui.report.parse.gson.ReportJsonDataManager;
import com.cisco.smx.ui.report.parse.jaxb.desc.XmlTopNReportDescriptor;
import com.cisco.smx.ui.report.query.CompositeReportQueryData;
import com.google.gson.GsonBuilder;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportDescriptorProviderTest {

	private static ReportDescriptorProvider provider;
	private static Map<String, String> inputs = new HashMap<String, String>();

	@BeforeClass
	public static void load() {
		// A json_definition that comes before its parent is resolved after all files are read.
		ReportJsonDataManager.getInstance();
		// OrphanChild names OrphanParent as its source but comes first. The parent is a template
		// carrying the group, value and sort fields, and the child sets only its own reportConfig.
		new GsonBuilder().registerTypeAdapter(ReportJsonDataManager.class, new ReportDeserializer()).create()
				.fromJson("{\"OrphanChild\":{\"source_type\":\"json_definition\",\"source_name\":\"OrphanParent\","
						+ "\"params\":{\"reportConfig\":\"ChildConfig\"}},"
						+ "\"OrphanParent\":{\"source_type\":\"template\",\"source_name\":\"topNTemplate.xml\","
						+ "\"params\":{\"reportConfig\":\"ParentConfig\",\"groupBy\":\"Interface_Name\","
						+ "\"valueField\":\"Device_Throughput:sum\",\"sortField\":\"Device_Throughput_desc\"}}}",
						ReportJsonDataManager.class);
		// Runs after parsing so the child is linked to its parent and picks up the parent's
		// grouping.
		ReportJsonDataManager.getInstance().resolveOrphanJsonReports();
		provider = ReportDescriptorProvider.getInstance();
		inputs.put("startTime", "1000");
		inputs.put("endTime", "2000");
	}

	private static Map<String, String> query(ReportDescriptor descriptor) {
		// Only the first report query in the result is returned.
		return descriptor.getFormattedQueryParams(inputs, "json", 0, 100).getReportQueries().get(0);
	}

	private static XmlTopNReportDescriptor topN(String xml) throws Exception {
		return (XmlTopNReportDescriptor) JAXBContext.newInstance(XmlTopNReportDescriptor.class).createUnmarshaller()
				.unmarshal(new StringReader(xml));
	}

	@Test
	public void shippedReports() {
		assertTrue(provider.getReportDescriptor("TopInterfaces") instanceof TopNReportDescriptor);
		assertTrue(provider.getReportDescriptor("TopInterfacesChart").getDisplayDescriptor() instanceof ChartDisplayDescriptor);
		assertTrue(provider.getReportDescriptor("InterfaceDetail") instanceof DetailReportDescriptor);
		assertTrue(provider.getReportDescriptor("Dashboard") instanceof CompositeReportDescriptor);
	}

	@Test
	public void reportQueries() {
		// TopInterfaces must give a topn query on ThroughputByInterface grouped by Interface_Name.
		// The descending sort shows as a leading minus on the field, and size is 10 even though
		// 100 is passed in.
		Map<String, String> q = query(provider.getReportDescriptor("TopInterfaces"));
		assertEquals("topn", q.get("report_type"));
		assertEquals("ThroughputByInterface", q.get("report_name"));
		assertEquals("Interface_Name", q.get("grouped_by"));
		assertEquals("-Device_Throughput:sum", q.get("sort_fields"));
		assertEquals("10", q.get("size"));
		assertEquals("1000", q.get("startTime"));

		ReportDescriptor dashboard = provider.getReportDescriptor("Dashboard");
		Map<String, ReportDescriptor> descriptors = new HashMap<String, ReportDescriptor>();
		// Fills descriptors with the dashboard's reports; the composite query call below takes
		// this map as input.
		dashboard.constructDescriptorMap(dashboard, descriptors, provider);
		Map<String, CompositeReportQueryData> queries =
				dashboard.getFormattedQueryParams(descriptors, inputs, "json", 0, 100, true);
		// The dashboard yields one query set for each child report, keyed by report id.
		assertEquals(new HashSet<String>(Arrays.asList("TopInterfaces", "TopInterfacesChart")), queries.keySet());
	}

	@Test
	public void plainXmlQueriesItsConfig() throws Exception {
		// A plain XML descriptor with no JSON definition uses its reportData config as the report
		// name.
		ReportDescriptor plain = new TopNReportDescriptor(topN("<TopNReport reportId=\"Plain\"><reportData config=\"ThroughputByInterface\">"
				+ "<query><smxEvent reportType=\"topn\"/></query></reportData></TopNReport>"));
		assertEquals("ThroughputByInterface", query(plain).get("report_name"));
	}

	@Test
	public void definitionBeforeItsParent() {
		Map<String, String> q = query(provider.getReportDescriptor("OrphanChild"));
		// The child keeps its own reportConfig as the report name but inherits groupBy from the
		// parent.
		assertEquals("ChildConfig", q.get("report_name"));
		assertEquals("Interface_Name", q.get("grouped_by"));
	}

	@Test
	public void constraintCondition() throws Exception {
		// The JSON definition supplies the filter parameter that the $filter constraint refers to,
		// here Interface_Name.
		JsonReport json = new JsonReport("Filtered", "filtered.xml", "template");
		json.getReportParams().addParam("filter", "Interface_Name");
		ReportDescriptor filtered = new TopNReportDescriptor(topN("<TopNReport><reportData config=\"ThroughputByInterface\">"
				+ "<query><smxEvent reportType=\"topn\"><constraints><constraint name=\"$filter\" fieldType=\"key\"/>"
				+ "</constraints></smxEvent></query></reportData></TopNReport>"), json);
		// With no Interface_Name input, the constraint gives an empty condition.
		assertEquals("", query(filtered).get("condition"));
		inputs.put("Interface_Name", "eth0,eth1");
		try {
			// The comma-separated input eth0,eth1 becomes a single ALL item that lists both
			// values, with include true and the constraint's key field type.
			assertEquals("{\"op\":\"ALL\",\"items\":[{\"name\":[\"Interface_Name\"],\"value\":[\"eth0\",\"eth1\"],"
					+ "\"include\":[\"true\"],\"field_type\":[\"key\"]}]}", query(filtered).get("condition"));
		} finally {
			// Removed in finally so other tests that share inputs never see it, even if the
			// assertion fails.
			inputs.remove("Interface_Name");
		}
	}
}
