package com.cisco.smx.eventing.event.hpmevent;

import com.cisco.ngfw.onbox.utils.ConfigDispatcherCommunicator;
import com.cisco.ngfw.onbox.utils.LinaCommandResponse;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.catalog.EvFieldCatalog;
import com.cisco.smx.eventing.event.catalog.EvFieldDef;
import com.cisco.smx.eventing.event.fields.EvField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * logic which calls lina show commands.
 *
 *
 */
public class HPMThroughput {
	/** List of show commands. */
	private static final List<String> COMMANDS = Arrays.asList("show interface");

	/** Default time interval for a response from a LINA command. */
	private final Long DEFAULT_LINA_TIME_OUT = 10000L;

	/** event field. */
	protected static final String INT_NAME = "Interface_Name";

	/** event field. */
	protected static final String THROUGHPUT = "Device_Throughput";

	/** This Parse the Integer values and converts to respective interface's and respective device throughput's */
	protected static final Pattern THROUGHPUT_PATTERN = Pattern.compile("[ \t]*5 minute \\b(output)\\b rate [0-9]+ pkts/sec,[ \t]*([0-9]+) bytes/sec");

	/** ConfigDispatcherCommunicator instance used to send commands to lina. */
	@Autowired
	private ConfigDispatcherCommunicator cdc;

	/**
	 *  This method calls all methods for getting throughPut attributes.
	 *
	 * @return the map contains Interface Name and interface value with throughOutValue
	 */
	protected Map<String, Long> getThroughPutEventFieldMap() {
		List<String> scannedList = runShowInterfaceCommand();
		Map<String, Long> throughputMap = parseShowInterfaceLinaCommand(scannedList);
		return throughputMap;
	}

	/**
	 * This method runs specific lina command to collect the device's and interface associated
	 * throughput value
	 * @return the list of deviceMap
	 */
	protected List<String> runShowInterfaceCommand() {
		Long linaCommandTimeOut = DEFAULT_LINA_TIME_OUT;
		List<LinaCommandResponse> lcr = null;
		try {
			if (System.getProperty("LINA_COMMAND_TIMEOUT") != null) {
				// An invalid value is logged and the command is not run, so an empty list is
				// returned.
				linaCommandTimeOut = Long.parseLong(System.getProperty("LINA_COMMAND_TIMEOUT"));
			}
			// The timeout is in milliseconds unless the property overrides it.
			lcr = cdc.runLinaCommand(ConfigDispatcherCommunicator.LinaCommandType.SHOW, ConfigDispatcherCommunicator.LinaCommandAction.MERGE, ConfigDispatcherCommunicator.LinaCommandErrorAction.STOP, COMMANDS, linaCommandTimeOut);
		} catch (TimeoutException te) {
			LogUtil.error(getClass().getName(), "show interface command timed out");
			return Collections.emptyList();
		} catch (NumberFormatException ne)
		{
			LogUtil.warn(getClass().getName(), "LINA_COMMAND_TIMEOUT property is not a valid long type");
		}
		List<String> scannedList = new ArrayList<>();
		if (lcr != null) {
			for (LinaCommandResponse response : lcr) {
				// Each response is split into lines and all responses are joined in order.
				try (Scanner scanner = new Scanner(response.getResponse()))
				{
					while (scanner.hasNext())
					{
						String line = scanner.nextLine();
						scannedList.add(line);
					}
				}
			}
		}
		return scannedList;
	}

	/**
	 * For the given field this method creates respective event
	 *
	 * @param fieldName the respective event
	 * @param value the field value
	 * @return the Event definition
	 */
	protected EvField createEventField(String fieldName, Object value) {
		EvFieldDef fieldDef = EvFieldCatalog.getEvFieldDefinitionByName(fieldName);
		EvField eventField = fieldDef.getInstance(value);
		return eventField;
	}

	/**
	 * This method splits the each interface value and which gives its individual
	 * interfaceName and respective throughput value.
	 * which return the interfaceName and its device value in a map
	 * @param scannedList the given String List
	 * @return InterfaceName, throughput Map
	 */
	protected Map<String, Long> parseShowInterfaceLinaCommand(List<String> scannedList) {
		Map<String, Long> throughputMap = new HashMap<String, Long>();
		String interfaceName = "";
		Matcher matcher = THROUGHPUT_PATTERN.matcher("");
		for (int i = 0; i < scannedList.size(); i++) {
			if (scannedList.get(i).startsWith("Interface")) {
				// The second whitespace token of an Interface line becomes the name for the lines
				// that follow.
				interfaceName = scannedList.get(i).split("[ ]+")[1];
			} else {
				String line = scannedList.get(i);
				matcher.reset(line);
				// Only 5-minute output byte rates are counted; rates seen before any Interface
				// line are stored under the empty name.
				if (matcher.matches()) {
					if (throughputMap.containsKey(interfaceName)) {
						// Repeated matches for one interface are summed.
						throughputMap.put(interfaceName, throughputMap.get(interfaceName) + Long.parseLong(matcher.group(2)));
					} else {
						throughputMap.put(interfaceName, Long.parseLong(matcher.group(2)));
					}
				}

			}
		}
		return throughputMap;
	}
}
