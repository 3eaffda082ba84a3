package com.cisco.smx.reporting.monitor.server.common.xml;

import com.cisco.xbow.hpm.server.common.xml.jaxb.AttributeType;

import java.util.Collection;
import java.util.List;

/**
 * All the interface classes for reading the inventory xml and providing useful
 * interface methods
 * 
 * 
 */
public interface HPMInventoryIf {

	/**
	 * Gets inventory version
	 * 
	 * @return Version
	 */
	public abstract String getInventoryVersion();

	/**
	 * Gets supported OS types
	 * 
	 * @return Supported OS Types
	 */
	public abstract List<String> getSupportedOSTypes();

	/**
	 * Gets monitor attributes for the given OSType
	 * 
	 * @param OSType
	 *            OS Type of the Device (if it is not a multiContext enabled
	 *            device)
	 * @param vpnMonitoring
	 *            true means its VPN monitoring
	 * @return <code>List<AttributeType></code>
	 */
	public abstract List<AttributeType> getMonitoringAttributes(int OSType,
			boolean vpnMonitoring);

	/**
	 * Gets attribute for the given Attribute name
	 * 
	 * @param attributeName
	 *            Attribute name
	 * @return AttributeType attrtype that matches to this name.
	 */
	public abstract AttributeType getMonitoringAttributeFor(String attributeName);

	/**
	 * GEts simple "ValueObject" type attributes for the given OS type and
	 * ValueobjectName
	 * 
	 * @param OSType
	 *            OS type (host OS type if it is not multicontext enabled device
	 * @param valueObjectClassName
	 *            ValueObject className
	 * @param vpnMonitoring
	 *            True means its VPN monitoring
	 * @return Attributes instance
	 */
	public abstract List<AttributeType> getSimpleValueObjectAttributes(
			int OSType, String valueObjectClassName, boolean vpnMonitoring);

	/**
	 * Gets Table type attributes for the given OS type and tablename
	 * 
	 * @param OSType
	 *            OS type (host OS type if it is not multicontext enabled
	 *            device)
	 * @param tableName
	 *            Table name (as specified in the xml)
	 * @param vpnMonitoring
	 *            True means its VPN monitoring
	 * @return <code>List<AttributeType></code>
	 */
	public abstract List<AttributeType> getRowVallueObjectAttributesForTable(
			int OSType, String tableName, boolean vpnMonitoring);

	/**
	 * GEts Key list for the given list of Attributes
	 * 
	 * @param list
	 *            List of attributes
	 * @return List of keys
	 */
	public abstract Collection<String> getKeyList(
			Collection<AttributeType> list);

	/**
	 * Gets alert value.
	 * 
	 * @param OSType
	 *            Required Ostype
	 * @param valueObjectClassName
	 *            Requested ValueObject key
	 * @return alert info for ValueObject
	 */
	public abstract boolean hasAlertInfo(int OSType, String valueObjectClassName);

	/**
	 * Gets command set list for the given OSType
	 * 
	 * @param OSType
	 *            OS Type
	 * @param version
	 *            Software version the sets must name a command for
	 * @param vpnType
	 *            VPN type of the sets
	 * @return List of "HPMCommandSet" matching to the parameters or
	 *         <code>null</code> if there is no match.
	 */
	public abstract Collection<HpmInventoryManager.HPMCommandSet> getCommandSetList(
			int OSType, String version, int vpnType);

	/**
	 * Gets command list for the given OSType
	 * 
	 * @param OSType
	 *            OS Type
	 * @param version
	 *            Software version the sets must name a command for
	 * @param vpnType
	 *            VPN type of the sets
	 * @return List of "HPMCommand" matching to the parameters, empty if there
	 *         is no match.
	 */
	public abstract Collection<HpmInventoryManager.HPMCommand> getCommandList(
			int OSType, String version, int vpnType);

	/**
	 * Gets command list for the given OSType
	 * 
	 * @param OSType
	 *            OS Type
	 * @param priority
	 *            Priority of the commands needed
	 * @return List of "HPMCommandSet" matching to the parameters or
	 *         <code>null</code> if there is no match.
	 */
	public abstract Collection<HpmInventoryManager.HPMCommandSet> getCommandList(int OSType,
			int priority);

	/**
	 * Gets command ID from the command text and the software version
	 * 
	 * @param commandText
	 *            Command text (or handler label) as echoed back by the
	 *            communication engine
	 * @param version
	 *            Software version
	 * @return Command ID (-1 if not found)
	 */
	public abstract int getCommandID(String commandText, String version);

	/**
	 * Gets command info for the CommandID
	 * 
	 * @param id
	 *            Command Id
	 * @return Command info(if found)/NULL
	 */
	public abstract HpmInventoryManager.HPMCommand getCommand(int id);

	/**
	 * Gets command set info for the CommandSetID
	 * 
	 * @param id
	 *            CommandSet ID
	 * @return CommandSet info (if found)/NULL
	 */
	public abstract HpmInventoryManager.HPMCommandSet getCommandSet(int id);

	/**
	 * Gets All Valueobjects for the given OS Type
	 * 
	 * @param hOStype
	 *            OSType
	 * @param vpnMonitoring
	 *            True means need to return the VPN value object keys.
	 * @return Collection of String Key List
	 */
	public abstract Collection<String> getAllValueObjectKeys(int hOStype,
			boolean vpnMonitoring);

	/**
	 * Returns true if the valueObjectClassName is considered as VPN object
	 * 
	 * @param valueObjectClassName
	 *            Value Object class name
	 * @return boolean
	 */
	public abstract boolean isVPNValueObject(String valueObjectClassName);

	/**
	 * Gets Value object generator class name
	 * 
	 * @param hOStype
	 * @param vpnMonitoring
	 * @return Value object generator class name
	 */
	public abstract String getValeObjectGeneratorClass(int hOStype,
			boolean vpnMonitoring);

    /**
     * Gets DAO Bean ID for the given Value Object className
     * 
     * @param valueObjectClassName
     *            ValueObjectClass Name
     * @return DAO bean id
     */
    public abstract String getDAOBeanIdForValueObjectClass(
            String valueObjectClassName);

    /**
     * GEts Complex Attribute generator class name
     * 
     * @param hostOSType
     *            OSType
     * @param vpnMonitoring
     *            VPNMonitoring
     * @return ComplexAttributeGeneratorClass
     */
    public abstract String getComplexAttributeGeneratorClassName(int hostOSType,
            boolean vpnMonitoring);

    /**
     * Gets parser class name for the command
     * 
     * @param commandId
     *            Command ID
     * @return Parser Class name for the command.
     */
    public abstract String getParserClassName(int commandId);

    /**
     * GEts Parent derived Complex Attributes. This is needed in case of derived
     * complex attributes which needs VPN context as well.
     * 
     * @param osType
     *            OS Type
     * @param vpnMonitoring
     *            If called for the vpn monitoring
     * @return List of complex attributes which should be considered with vpn
     *         context.
     */
    public abstract List<AttributeType> getParentComplexDerivedAttributes(
            int osType, boolean vpnMonitoring);

    /**
     * GEts Child derived Complex Attributes. This is needed in case of derived
     * complex attributes which needs VPN context as well.
     * 
     * @param osType
     *            OS Type
     * @param vpnMonitoring
     *            If called for the vpn monitoring
     * @return List of complex attributes which should be considered with vpn
     *         context.
     */
    public abstract List<AttributeType> getChildComplexDerivedAttributes(
            int osType, boolean vpnMonitoring);

}
