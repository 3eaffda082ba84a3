package com.cisco.smx.reporting.monitor.server.common.xml;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.xbow.hpm.server.common.xml.jaxb.AttributeType;
import com.cisco.xbow.hpm.server.common.xml.jaxb.CommandSetType;
import com.cisco.xbow.hpm.server.common.xml.jaxb.CommandType;
import com.cisco.xbow.hpm.server.common.xml.jaxb.CommandTypeEnum;
import com.cisco.xbow.hpm.server.common.xml.jaxb.CommandVersionType;
import com.cisco.xbow.hpm.server.common.xml.jaxb.HpmInventory;
import com.cisco.xbow.hpm.server.common.xml.jaxb.MonitoringType;
import com.cisco.xbow.hpm.server.common.xml.jaxb.OsTypeType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

/**
 * Eager singleton over hpm-inventory.xml: the commands, command sets, value objects and generator
 * classes of each OS type. Callers take the instance at class load, so load() fills this instance
 * in place; until then, or when the file is missing or bad, the inventory is empty.
 */
public class HpmInventoryManager {

	private static final String clazz = HpmInventoryManager.class.getName();

	private static final String INVENTORY_FILE = "hpm-inventory.xml";

	/**
	 * Built when the class loads; load() must run on this same object for callers to see data.
	 */
	private static final HpmInventoryManager instance = new HpmInventoryManager();

	private List<OsTypeType> osTypes = new ArrayList<OsTypeType>();

	private Map<Integer, HPMCommand> commands = new HashMap<Integer, HPMCommand>();

	private HpmInventoryManager() {
	}

	public static HpmInventoryManager getInstance() {
		return instance;
	}

	/**
	 * JAXB-reads the classpath resource hpm-inventory.xml; a missing or bad file is logged and
	 * leaves the inventory empty.
	 */
	public void load() {
		// try-with-resources closes the stream on every path; a missing resource yields null, not
		// an exception.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(INVENTORY_FILE)) {
			if (in == null) {
				LogUtil.error(clazz, "HPM inventory " + INVENTORY_FILE + " not found on the classpath");
				return;
			}
			HpmInventory inventory = (HpmInventory) JAXBContext.newInstance(HpmInventory.class)
					.createUnmarshaller().unmarshal(in);
			// One map for every OS type: a command id that occurs twice keeps the later one. The
			// map is never cleared, so a second load adds to or overwrites the first.
			for (OsTypeType osType : inventory.osTypes) {
				for (CommandType command : osType.commands) {
					commands.put(command.id, new HPMCommand(command));
				}
			}
			// Assigned only after every command has been put into the map.
			osTypes = inventory.osTypes;
			LogUtil.info(clazz, "Loaded HPM inventory version " + inventory.version + " with "
					+ commands.size() + " commands");
		} catch (Exception e) {
			LogUtil.error(clazz, "Failed to load HPM inventory " + INVENTORY_FILE, e);
		}
	}

	/**
	 * Returns the command sets of the OS type and VPN type that name a command for the version, in
	 * file order (the execution order), or null when there are none.
	 */
	public Collection<HPMCommandSet> getCommandSetList(int osType, String version, int vpnType) {
		List<HPMCommandSet> sets = new ArrayList<HPMCommandSet>();
		OsTypeType os = getOsType(osType);
		if (os != null) {
			for (CommandSetType set : os.commandSets) {
				// A fresh wrapper per set; it holds no state beyond the parsed set.
				HPMCommandSet commandSet = new HPMCommandSet(set);
				// vpnType must match exactly; a set with no command for this version is dropped.
				if (set.vpnType == vpnType && commandSet.getCommandID(version) != -1) {
					sets.add(commandSet);
				}
			}
		}
		// Callers get null, not an empty collection, when no set matches.
		return sets.isEmpty() ? null : sets;
	}

	/**
	 * Returns the commands of getCommandSetList, never null.
	 */
	public Collection<HPMCommand> getCommandList(int osType, String version, int vpnType) {
		List<HPMCommand> list = new ArrayList<HPMCommand>();
		Collection<HPMCommandSet> sets = getCommandSetList(osType, version, vpnType);
		if (sets != null) {
			for (HPMCommandSet set : sets) {
				// An id that has no Command element adds null to the list.
				list.add(getCommand(set.getCommandID(version)));
			}
		}
		return list;
	}

	/**
	 * Looks a command up by the text the communication engine echoes back; -1 when unknown.
	 */
	public int getCommandID(String commandText, String version) {
		// Searches every OS type in file order and returns the first set whose command for the
		// version has this exact text.
		for (OsTypeType os : osTypes) {
			for (CommandSetType set : os.commandSets) {
				// A set without this version gives -1, whose command is null and is skipped.
				int id = new HPMCommandSet(set).getCommandID(version);
				HPMCommand command = getCommand(id);
				if (command != null && command.getValue().equals(commandText)) {
					return id;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns null when unknown, e.g. for the -1 of end-of-poll objects.
	 */
	public HPMCommand getCommand(int id) {
		return commands.get(id);
	}

	/**
	 * Value object key names of the monitoring block; without a block it is null for VPN and empty
	 * otherwise.
	 */
	public Collection<String> getAllValueObjectKeys(int osType, boolean vpn) {
		MonitoringType monitoring = getMonitoring(osType, vpn);
		if (monitoring == null) {
			// Callers have to tell the two cases apart: VPN gets null, non-VPN an empty list.
			return vpn ? null : new ArrayList<String>();
		}
		// A copy, so callers may change it without touching the inventory.
		return new ArrayList<String>(monitoring.valueObjects);
	}

	/**
	 * Never null.
	 */
	public List<AttributeType> getChildComplexDerivedAttributes(int osType, boolean vpn) {
		MonitoringType monitoring = getMonitoring(osType, vpn);
		if (monitoring == null) {
			return new ArrayList<AttributeType>();
		}
		return new ArrayList<AttributeType>(monitoring.childComplexDerivedAttributes);
	}

	public Collection<String> getKeyList(Collection<AttributeType> attributes) {
		List<String> keys = new ArrayList<String>();
		// Keeps the order of the attributes; a null name is added as null.
		for (AttributeType attribute : attributes) {
			keys.add(attribute.getName());
		}
		return keys;
	}

	/**
	 * Class name of the value object generator, or null when there is none.
	 */
	public String getValeObjectGeneratorClass(int osType, boolean vpn) {
		MonitoringType monitoring = getMonitoring(osType, vpn);
		return monitoring == null ? null : monitoring.valueObjectGenerator;
	}

	/**
	 * Class name of the derived attribute generator, or null when there is none.
	 */
	public String getComplexAttributeGeneratorClassName(int osType, boolean vpn) {
		MonitoringType monitoring = getMonitoring(osType, vpn);
		return monitoring == null ? null : monitoring.complexAttributeGenerator;
	}

	/**
	 * Parser class name of a command id.
	 */
	public String getParserClassName(int commandId) {
		HPMCommand command = getCommand(commandId);
		return command == null ? null : command.parser;
	}

	private OsTypeType getOsType(int osType) {
		for (OsTypeType os : osTypes) {
			// When two OsType elements share an id, only the first is ever used.
			if (os.id == osType) {
				return os;
			}
		}
		return null;
	}

	private MonitoringType getMonitoring(int osType, boolean vpn) {
		OsTypeType os = getOsType(osType);
		if (os != null) {
			for (MonitoringType monitoring : os.monitorings) {
				// The first block with the wanted flag wins; a second block with the same flag is
				// ignored.
				if (monitoring.vpn == vpn) {
					return monitoring;
				}
			}
		}
		return null;
	}

	/**
	 * One device command.
	 */
	public static class HPMCommand {
		private final int id;
		private final String value;
		private final CommandTypeEnum commandType;
		private final String parser;

		/**
		 * Copies the parsed fields, so later changes to the parsed element do not reach this
		 * command.
		 */
		HPMCommand(CommandType command) {
			this.id = command.id;
			this.value = command.value;
			this.commandType = command.type;
			this.parser = command.parser;
		}

		public int getId() {
			return id;
		}

		/**
		 * The CLI text or handler label; it is sent and echoed back, so it is unique per version.
		 */
		public String getValue() {
			return value;
		}

		public CommandTypeEnum getCommandType() {
			return commandType;
		}
	}

	/**
	 * One command set: the command per version and how often it runs.
	 */
	public static class HPMCommandSet {
		private final CommandSetType set;

		HPMCommandSet(CommandSetType set) {
			this.set = set;
		}

		/**
		 * Returns -1 when the set has no command for the version.
		 */
		public int getCommandID(String version) {
			for (CommandVersionType versionCommand : set.versionCommands) {
				// Exact string match, first entry wins: "9.1" does not match "9.1.0".
				if (versionCommand.version.equals(version)) {
					return versionCommand.commandId;
				}
			}
			return -1;
		}

		/**
		 * 0 runs the command every cycle; any other value makes it lazy.
		 */
		public int getPollSkipValue() {
			return set.pollSkipValue;
		}
	}
}
