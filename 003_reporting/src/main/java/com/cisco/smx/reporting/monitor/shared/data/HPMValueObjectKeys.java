/*
 * Names each kind of polled value object with a string key and maps those strings back to
 * constants. Each constant stores its string through the private constructor, and toString returns
 * it. A static block then indexes every constant by that string, which getKeyEnum reads.
 */
package com.cisco.smx.reporting.monitor.shared.data;

import java.util.HashMap;

/**
 * 
 * <p>
 * This class provides the HPMValueObjectKeys enumeration.
 * </p>
 */
public enum HPMValueObjectKeys {

    TEST_ASA_HEALTH("TEST_ASA_HEALTH"), TEST_ASA_IF_TABLE(
            "TEST_ASA_IF_TABLE"), TEST_ASA_IF_TABLE_ROW("TEST_ASA_IF_TABLE_ROW"),

    ASA_HEALTH("ASA_HEALTH"), ASA_IF_TABLE("ASA_IF_TABLE"), ASA_IF_TABLE_ROW(
            "ASA_IF_TABLE_ROW"),

    TEST_IPS_TRAFFIC("TEST_IPS_TRAFFIC"), TEST_IPS_HEALTH("TEST_IPS_HEALTH"), IPS_HEALTH(
            "IPS_HEALTH"), IPS_IF_TABLE("IPS_IF_TABLE"), IPS_IF_TABLE_ROW(
            "IPS_IF_TABLE_ROW"), IPS_HEALTH_POLICY("IPS_HEALTH_POLICY"),

    VPN_SUMMARY("VPN_SUMMARY"), S2S_VPN_SUMMARY("S2S_VPN_SUMMARY"), RA_VPN_SUMMARY_TABLE(
            "RA_VPN_SUMMARY_TABLE"), RA_VPN_SUMMARY("RA_VPN_SUMMARY"), S2S_TUNNELS_TABLE(
            "S2S_TUNNELS_TABLE"), S2S_TUNNELS_TABLE_ROW("S2S_TUNNELS_TABLE_ROW"), RA_USERS_TABLE(
            "RA_USERS_TABLE"), RA_USERS_TABLE_ROW("RA_USERS_TABLE_ROW"), S2S_TUNNEL_LOCAL_ENDPOINTS_MAP(
            "S2S_TUNNEL_LOCAL_ENDPOINTS_MAP"), TEST_VPN_HEALTH(
            "TEST_VPN_HEALTH"), DEVICE_POLL_STATUS("DEVICE_POLL_STATUS");

    private String valueObjectKey;
    private static HashMap<String, HPMValueObjectKeys> keyToStringMap = new HashMap<String, HPMValueObjectKeys>();

    static {
        for (HPMValueObjectKeys value : HPMValueObjectKeys.values()) {
            // The map key is the toString value, not name(); if two constants were given the same
            // string, the later one would replace the earlier.
            keyToStringMap.put(value.toString(), value);
        }
    }

    /**
     * Constructor for HPMValueObjectKeys.
     * 
     * @param vo the value object key
     */
    private HPMValueObjectKeys(String vo) {
        this.valueObjectKey = vo;
    }
    /**
     * Method toString.
     * 
     * @return String
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Every string here equals its constant name, so this matches name() as the constants are
        // now written.
        return valueObjectKey;
    }

    /**
     * Gets the key enum.
     * 
     * @param key the key
     * @return the key enum
     */
    public static HPMValueObjectKeys getKeyEnum(String key) {

        // Lookup is exact and case-sensitive: "VPN_SUMMARY" returns VPN_SUMMARY, but "vpn_summary"
        // or any unknown key returns null.
        return keyToStringMap.get(key);
    }

}
