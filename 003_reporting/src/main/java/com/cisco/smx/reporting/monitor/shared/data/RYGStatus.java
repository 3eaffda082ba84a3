package com.cisco.smx.reporting.monitor.shared.data;

/**
 * 
 *        <p>
 *        This class provides the device health status information - RYG stands
 *        for (Red, Yellow and Green)
 *        </p>
 */
public enum RYGStatus {
    GREEN("Green"), YELLOW("Yellow"), RED("Red"), UNKNOWN("Unknown"), UNDEFINED(
            "Undefined");

    private final String value;

    /**
     * Constructor for RYGStatus.
     *
     * @param v the v
     */
    private RYGStatus(String v) {
        value = v;
    }

    /**
     * Method value.
     *
     * @return String
     */
    public String value() {
        return value;
    }

    /**
     * Method fromValue.
     *
     * @param v String
     * @return RYGStatus
     */
    public static RYGStatus fromValue(String v) {
        // Matches case-insensitively on the display text, so "green" and "Green" both return
        // GREEN.
        for (RYGStatus c : RYGStatus.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        // No fallback to UNKNOWN or UNDEFINED: unmatched or null input throws this exception.
        throw new IllegalArgumentException(v);
    }
}
