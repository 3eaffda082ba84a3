package com.cisco.smx.reporting.monitor.shared.data;

/**
 * 
 * <p>
 * This class provides the interface type enumeration.
 * </p>
 */
public enum InterfaceType {

    FW_PHYSICALPORT("Physicalport"), FW_VLAN("VLAN"), FW_NAMED_INTERFACE(
            "Interface"), IPS_SENSING("Sensing"), MANAGEMENT("Management"), COMMAND(
            "Command"), UNKNOWN("Unknown");

    private final String value;

    /**
     * Constructor for InterfaceType.
     * 
     * @param ifaceType String
     */
    private InterfaceType(String ifaceType) {
        this.value = ifaceType;
    }

    /**
     * Method value.
     * 
     * @return String
     */
    public String value() {
        return this.value;
    }

    /**
     * Method fromValue.
     * 
     * @param value String
     * @return InterfaceType
     */
    public static InterfaceType fromValue(String value) {
        // Matches the display text case-insensitively, so "vlan" returns FW_VLAN, while the
        // constant name "FW_VLAN" does not match.
        for (InterfaceType ifaceType : InterfaceType.values()) {
            if (ifaceType.value.equalsIgnoreCase(value))
                return ifaceType;
        }
        // Input that does not match, including null, throws this exception instead of mapping to
        // UNKNOWN.
        throw new IllegalArgumentException(value);
    }
}
