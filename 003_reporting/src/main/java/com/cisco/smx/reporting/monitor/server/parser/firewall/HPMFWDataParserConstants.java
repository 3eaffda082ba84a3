package com.cisco.smx.reporting.monitor.server.parser.firewall;

/**
 * Stores hash codes so the handler can compare node names as ints; hash equality alone does not
 * prove the names match.
 */
public class HPMFWDataParserConstants {

    /**
     * hash code of the string "basic-threat"
     */
    public static final int basicThreat = "basic-threat".hashCode();

    /**
     * hash code of the string "total"
     */
    public static final int total = "total".hashCode();

    /**
     * hash code of the string "current"
     */
    public static final int current = "current".hashCode();

    /**
     * Zero marks a node with no match.
     */
    public static final int noneNode = 0;
}
