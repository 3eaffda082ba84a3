package com.cisco.smx.reporting.monitor.shared.data;

/**
 * <p>
 * This class provides the interface status enumeration.
 * </p>
 */

public enum InterfaceStatus {
    UP("Up"), DOWN("Down"), ADMIN_DOWN("Administrator Down"), ENABLED("Enabled"), DISABLED(
            "Disabled"), UNKNOWN("Unknown");

    private final String value;

    /**
     * Constructor for InterfaceStatus.
     * 
     * @param ifaceStatus String
     */
    private InterfaceStatus(String ifaceStatus) {
        this.value = ifaceStatus;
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
     * @return InterfaceStatus
     */
    public static InterfaceStatus fromValue(String value) {
        // Matches against the display text, not the constant name, and ignores case:
        // "administrator down" returns ADMIN_DOWN, while "ADMIN_DOWN" does not match anything.
        for (InterfaceStatus ifaceStatus : InterfaceStatus.values()) {
            if (ifaceStatus.value.equalsIgnoreCase(value))
                return ifaceStatus;
        }
        // An unmatched value, including null, throws this exception; UNKNOWN is never returned as
        // a fallback.
        throw new IllegalArgumentException(value);
    }
}
