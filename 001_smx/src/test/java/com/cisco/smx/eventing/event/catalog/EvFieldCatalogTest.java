/*
 * Checks the field catalog singleton against a fixed table of id, name and type triples. Each
 * entry is resolved by name and by id. The test also checks the protocol name-to-number mapper in
 * both directions.
 */
package com.cisco.smx.eventing.event.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cisco.smx.eventing.event.catalog.EvFieldDef.EvFieldType;

import org.junit.Test;

public class EvFieldCatalogTest {

	/**
	 * Each row is {id, name, type}. The test casts column 0 to Integer and column 1 to String, and
	 * compares column 2 with the catalog type, so a new row must keep that order and those
	 * classes.
	 */
	private static final Object[][] FIELDS = {
		{1, "Ev_Id", EvFieldType.LONG}, {2, "Ev_Severity", EvFieldType.BYTE},
		{3, "Ev_TypeId", EvFieldType.LONG}, {4, "Ev_SrcId", EvFieldType.LONG},
		{5, "Ev_RecvTime", EvFieldType.TIME}, {6, "Ev_NSeverity", EvFieldType.BYTE},
		{7, "Ev_HasExtFields", EvFieldType.BOOLEAN}, {8, "Ev_MetaData", EvFieldType.BYTE},
		{11, "Ev_Description", EvFieldType.STRING}, {20, "Protocol", EvFieldType.INT},
		{10016, "Ev_Producer", EvFieldType.INT}, {10025, "Event_Type_Name", EvFieldType.STRING},
		{10028, "Report_Name", EvFieldType.STRING}, {10030, "Reputation_Score", EvFieldType.INT},
		{10039, "Report_Total", EvFieldType.STRING}, {21020, "Event_Server_Name", EvFieldType.STRING},
		{21039, "Backlog_Device", EvFieldType.STRING}, {21040, "Backlog_Start_Time", EvFieldType.STRING},
		{21041, "Backlog_End_Time", EvFieldType.STRING}, {23001, "Cpu_Usage", EvFieldType.INT},
		{23002, "Memory_Usage", EvFieldType.INT}, {23003, "Events_Per_Sec", EvFieldType.INT},
		{23004, "Interface_Name", EvFieldType.STRING}, {23005, "Device_Throughput", EvFieldType.LONG},
		{23022, "Interface_Status", EvFieldType.INT}, {23036, "Hpm_Timestamp", EvFieldType.TIME},
		{23038, "Interfaces_Up", EvFieldType.INT},
	};

	@Test
	public void everyFieldResolvesByIdAndName() {
		EvFieldCatalog catalog = EvFieldCatalog.getInstance();
		for (Object[] f : FIELDS) {
			String name = (String) f[1];
			EvFieldDef def = catalog.getEvFieldDefByName(name);
			// The field name is the assertion message, so a failure names the row that broke; the
			// id and type are compared as objects.
			assertEquals(name, f[0], def.getId());
			assertEquals(name, f[2], def.getType());
			assertEquals(name, catalog.getEvFieldDef((Integer) f[0]).getName());
		}
		// Field 5 is Ev_RecvTime in the table above, and the test requires it to be indexed.
		assertTrue(catalog.getEvFieldDef(5).isIndexedField());
		// The catalog version must be a decimal string, since parseInt throws otherwise, and it
		// must be no higher than 5.
		assertTrue(Integer.parseInt(catalog.getCatalogVersion()) <= 5);
		assertThrows(CatalogInvalidFieldNameException.class, () -> catalog.getEvFieldDefByName("No_Such_Field"));
	}

	@Test
	public void protocolNamesMapToNumbers() {
		// Field 20 is Protocol. The name TCP maps to 6, and 6 maps back to TCP with null passed as
		// the second argument.
		assertEquals(Integer.valueOf(6), EvFieldsIntMapper.mapStringToInt(20, "TCP"));
		assertEquals("TCP", EvFieldsIntMapper.mapIntToString(20, null, 6));
	}
}
