package com.cisco.smx.reporting.monitor.shared.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *        <p>
 *        This class extends HPMVPNData class and represents the VPN summary
 *        health Data for all VPN appliances. It can either be VPN data for
 *        remote access or site 2 site VPN.
 *        </p>
 */
public class HPMVPNSummaryData extends HPMVPNData {

    /**
     * Serialized form identifier; adding, removing or retyping fields below changes the stream
     * layout, so instances written before such a change may not read back unless this value is
     * kept consistent with it.
     */
    private static final long serialVersionUID          = -1819424937651696839L;
    private int               s2sSessionsActive;
    private int               s2sSessionsPeak;
    private int               raIPSecSessionsActive;
    private int               raIPSecSessionsPeak;
    private int               raIPSecUniqueUsersActive;
    private int               raClientlessSessionsActive;
    private int               raClientlessSessionsPeak;
    private int               raClientlessUniqUsersActive;
    private int               raWithClientSessionsActive;
    private int               raWithClientSessionsPeak;
    private int               raWithClientUniqUsersActive;
    private int               raSslClientbasedInactiveSessions;
    private int               raAnyconnectActive;
    private int               raAnyconnectPeak;
    private int               raAnyconnectInActive;
    private int               raAnyConnectUniqUsers;
    /**
     * Each map is stored as given by the setter and returned as is by the getter, so callers share
     * the same list and maps with this object.
     */
    private ArrayList<HashMap<String, String>> caCertificates;
    private long totalThroughputBytes;
    /**
     * Set only through setFieldValue with a Double, unlike the counters, which arrive as strings.
     */
    private double throughputKbps;
    private HPMVPNLicenseInfoSummary licenseInfoSummary;

    // set the fields in MVPN Summary table
    private static final String[] VPNSummaryFields = {
            "SITE_TO_SITE_ACTIVE_SESSIONS",
            "SITE_TO_SITE_PEAK_SESSIONS",
            "RA_IPSEC_ACTIVE_SESSIONS",
            "RA_IPSEC_PEAK_SESSIONS",
            "RA_IPSEC_ACTIVE_USERS",
            "RA_SSL_CLIENTLESS_ACTIVE",
            "RA_SSL_CLIENTLESS_PEAK",
            "RA_SSL_CLIENTLESS_USERS",
            "RA_SSL_CLIENTBASED_ACTIVE",
            "RA_SSL_CLIENTBASED_PEAK",
            "RA_SSL_CLIENTBASED_USERS",
            "RA_ANYCONNECT_ACTIVE", 
            "RA_ANYCONNECT_PEAK",
            "RA_ANYCONNECT_USERS",
            "RA_SSL_CLIENTBASED_INACTIVE",
            "RA_ANYCONNECT_INACTIVE",        
            "TOTAL_THROUGHPUT_BYTES",
            "CA_CERTIFICATES",
            "LICENSE_INFO"
    };

    /**
     * Gets the vPN summary fields.
     *
     * @return the vPN summary fields
     */
    public static String[] getVPNSummaryFields() {
        // Returns the shared array itself, so a caller that writes into it changes the list for
        // every user of this class.
        return VPNSummaryFields;
    }

    /**
     * Constructor for HPMVPNSummaryData.
     *
     * @param devID the dev id
     * @param pollTimeStamp the poll time stamp
     * @param key the key
     */
    public HPMVPNSummaryData(long devID, long pollTimeStamp,
            HPMValueObjectKeys key) {
        // All identity and keying state lives in the parent; this class only adds the VPN
        // counters, which start at zero and null until set.
        super(devID, pollTimeStamp, key);
    }

    /**
     * Gets the s2s sessions active.
     *
     * @return the s2s sessions active
     */
    public int getS2sSessionsActive() {
        return this.s2sSessionsActive;
    }

    /**
     * Sets the s2s sessions active.
     *
     * @param s2sSessionsActive the new s2s sessions active
     */
    public void setS2sSessionsActive(int s2sSessionsActive) {
        this.s2sSessionsActive = s2sSessionsActive;
    }

    /**
     * Gets the s2s sessions peak.
     *
     * @return the s2s sessions peak
     */
    public int getS2sSessionsPeak() {
        return this.s2sSessionsPeak;
    }

    /**
     * Sets the s2s sessions peak.
     *
     * @param s2sSessionsPeak the new s2s sessions peak
     */
    public void setS2sSessionsPeak(int s2sSessionsPeak) {
        this.s2sSessionsPeak = s2sSessionsPeak;
    }

    /**
     * Gets the rAIP sec sessions active.
     *
     * @return the rAIP sec sessions active
     */
    public int getRAIPSecSessionsActive() {
        return this.raIPSecSessionsActive;
    }

    /**
     * Sets the rAIP sec sessions active.
     *
     * @param activeIPSecRASessions the new rAIP sec sessions active
     */
    public void setRAIPSecSessionsActive(int activeIPSecRASessions) {
        this.raIPSecSessionsActive = activeIPSecRASessions;
    }

    /**
     * Gets the rAIP sec sessions peak.
     *
     * @return the rAIP sec sessions peak
     */
    public int getRAIPSecSessionsPeak() {
        return this.raIPSecSessionsPeak;
    }

    /**
     * Sets the rAIP sec sessions peak.
     *
     * @param peakIPSecRASessions the new rAIP sec sessions peak
     */
    public void setRAIPSecSessionsPeak(int peakIPSecRASessions) {
        this.raIPSecSessionsPeak = peakIPSecRASessions;
    }

    /**
     * Gets the rAIP sec uniq users active.
     *
     * @return the rAIP sec uniq users active
     */
    public int getRAIPSecUniqUsersActive() {
        return this.raIPSecUniqueUsersActive;
    }

    /**
     * Sets the rAIP sec uniq users active.
     *
     * @param activeIPSecRAUsers the new rAIP sec uniq users active
     */
    public void setRAIPSecUniqUsersActive(int activeIPSecRAUsers) {
        this.raIPSecUniqueUsersActive = activeIPSecRAUsers;
    }

    /**
     * Gets the rAClientless sessions active.
     *
     * @return the rAClientless sessions active
     */
    public int getRAClientlessSessionsActive() {
        return this.raClientlessSessionsActive;
    }

    /**
     * Sets the rAClientless sessions active.
     *
     * @param activeSSLClientlessSessions the new rAClientless sessions active
     */
    public void setRAClientlessSessionsActive(int activeSSLClientlessSessions) {
        this.raClientlessSessionsActive = activeSSLClientlessSessions;
    }

    /**
     * Gets the rAClientless sessions peak.
     *
     * @return the rAClientless sessions peak
     */
    public int getRAClientlessSessionsPeak() {
        return this.raClientlessSessionsPeak;
    }

    /**
     * Sets the rAClientless sessions peak.
     *
     * @param peakSSLClientlessSessions the new rAClientless sessions peak
     */
    public void setRAClientlessSessionsPeak(int peakSSLClientlessSessions) {
        this.raClientlessSessionsPeak = peakSSLClientlessSessions;
    }

    /**
     * Gets the rAClientless uniq users active.
     *
     * @return the rAClientless uniq users active
     */
    public int getRAClientlessUniqUsersActive() {
        return this.raClientlessUniqUsersActive;
    }

    /**
     * Sets the rAClientless uniq users active.
     *
     * @param activeSSLClientlessUsers the new rAClientless uniq users active
     */
    public void setRAClientlessUniqUsersActive(int activeSSLClientlessUsers) {
        this.raClientlessUniqUsersActive = activeSSLClientlessUsers;
    }

    /**
     * Gets the rAWith client sessions active.
     *
     * @return the rAWith client sessions active
     */
    public int getRAWithClientSessionsActive() {
        return this.raWithClientSessionsActive;
    }

    /**
     * Sets the rAWith client sessions active.
     *
     * @param activeSSLClientSessions the new rAWith client sessions active
     */
    public void setRAWithClientSessionsActive(int activeSSLClientSessions) {
        this.raWithClientSessionsActive = activeSSLClientSessions;
    }

    /**
     * Gets the rAWith client sessions peak.
     *
     * @return the rAWith client sessions peak
     */
    public int getRAWithClientSessionsPeak() {
        return this.raWithClientSessionsPeak;
    }

    /**
     * Sets the rAWith client sessions peak.
     *
     * @param peakSSLClientSessions the new rAWith client sessions peak
     */
    public void setRAWithClientSessionsPeak(int peakSSLClientSessions) {
        this.raWithClientSessionsPeak = peakSSLClientSessions;
    }

    /**
     * Gets the rAWith client uniq users.
     *
     * @return the rAWith client uniq users
     */
    public int getRAWithClientUniqUsers() {
        return this.raWithClientUniqUsersActive;
    }

    /**
     * Sets the rAWith client uniq users.
     *
     * @param activeSSLClientUsers the new rAWith client uniq users
     */
    public void setRAWithClientUniqUsers(int activeSSLClientUsers) {
        this.raWithClientUniqUsersActive = activeSSLClientUsers;
    }

    /**
     * Gets the ssl clientbased inactive sessions.
     *
     * @return the ssl clientbased inactive sessions
     */
    public int getSslClientbasedInactiveSessions() {
        return this.raSslClientbasedInactiveSessions;
    }

    /**
     * Sets the ssl clientbased inactive sessions.
     *
     * @param inactiveSSLSessions the new ssl clientbased inactive sessions
     */
    public void setSslClientbasedInactiveSessions(int inactiveSSLSessions) {
        this.raSslClientbasedInactiveSessions = inactiveSSLSessions;
    }

    /**
     * Sets the ca certificates.
     *
     * @param caCertificates the new ca certificates
     */
    public void setCaCertificates(
            ArrayList<HashMap<String, String>> caCertificates) {
        this.caCertificates = caCertificates;
    }

    /**
     * Gets the ca certificates.
     *
     * @return the ca certificates
     */
    public ArrayList<HashMap<String, String>> getCaCertificates() {
        return caCertificates;
    }

    /**
     * Gets the total throughput bytes.
     *
     * @return the total throughput bytes
     */
    public long getTotalThroughputBytes() {
        return this.totalThroughputBytes;
    }

    /**
     * Sets the total throughput bytes.
     *
     * @param throughputBytes the new total throughput bytes
     */
    public void setTotalThroughputBytes(long throughputBytes) {
        this.totalThroughputBytes = throughputBytes;
    }

    /**
     * Sets the field value.
     *
     * @param field the field
     * @param value the value
     */
    @Override
    public void setFieldValue(String field, Object value) {


        // Each name is matched case-insensitively in its own if, with no else, so any name outside
        // this list is silently ignored. Counter values must be String instances holding a decimal
        // integer: a non-String value throws ClassCastException, a null value throws
        // NumberFormatException, and text such as "12.5" or a number beyond the int range also
        // throws NumberFormatException. A null field throws NullPointerException.
        if (field
                .equalsIgnoreCase("SITE_TO_SITE_ACTIVE_SESSIONS")) {
            int sessions = Integer.parseInt((String) value);
            setS2sSessionsActive(sessions);
        }
        if (field
                .equalsIgnoreCase("SITE_TO_SITE_PEAK_SESSIONS")) {
            int peakSessions = Integer.parseInt((String) value);
            setS2sSessionsPeak(peakSessions);
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_ACTIVE_SESSIONS")) {
            int sessions = Integer.parseInt((String) value);
            setRAIPSecSessionsActive(sessions);
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_ACTIVE_USERS")) {
            int users = Integer.parseInt((String) value);
            setRAIPSecUniqUsersActive(users);
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_PEAK_SESSIONS")) {
            int peakSessions = Integer.parseInt((String) value);
            setRAIPSecSessionsPeak(peakSessions);
        }

        if (field
                .equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
            // Parsed as a long, so byte totals above the int range, for example 3000000000, are
            // accepted here where an int counter would throw.
            long throughputBytes = Long.parseLong((String) value);
            setTotalThroughputBytes(throughputBytes);
        }
        if (field
                .equalsIgnoreCase("TOTAL_THROUGHPUT_KBPS")) {
            // Unlike the other numeric fields, this one expects a boxed Double, not a String.
            // Passing the text "1.5" throws ClassCastException, and passing null throws
            // NullPointerException during unboxing.
            double throughputKbps = (Double) value;
            setThroughputKbps(throughputKbps);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_ACTIVE")) {
            int sessions = Integer.parseInt((String) value);
            setRAClientlessSessionsActive(sessions);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_PEAK")) {
            int peakSessions = Integer.parseInt((String) value);
            setRAClientlessSessionsPeak(peakSessions);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_USERS")) {
            int users = Integer.parseInt((String) value);
            setRAClientlessUniqUsersActive(users);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_ACTIVE")) {
            int sessions = Integer.parseInt((String) value);
            setRAWithClientSessionsActive(sessions);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_USERS")) {
            int users = Integer.parseInt((String) value);
            setRAWithClientUniqUsers(users);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_PEAK")) {
            int peakSessions = Integer.parseInt((String) value);
            setRAWithClientSessionsPeak(peakSessions);
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_INACTIVE")) {
            int inactive = Integer.parseInt((String) value);
            setSslClientbasedInactiveSessions(inactive);
        }
        if (field
                .equalsIgnoreCase("CA_CERTIFICATES")) {
            // This is an unchecked cast: only the ArrayList type is verified here, and the map
            // contents are not checked until they are read.
            setCaCertificates((ArrayList<HashMap<String, String>>) value);

        }
        if (field
                .equalsIgnoreCase("LICENSE_INFO")) {
            // The object is stored by reference, and a null value clears the summary.
            setLicenseInfoSummary((HPMVPNLicenseInfoSummary) value);

        }
        if(field
                .equalsIgnoreCase("RA_ANYCONNECT_ACTIVE")){
            int sessions = Integer.parseInt((String) value);
            setRaAnyconnectActive(sessions);
        }
        if(field
                .equalsIgnoreCase("RA_ANYCONNECT_PEAK")){
            int sessions = Integer.parseInt((String) value);
            setRaAnyconnectPeak(sessions);
        }
        if(field
                .equalsIgnoreCase("RA_ANYCONNECT_INACTIVE")){
            int sessions = Integer.parseInt((String) value);
            setRaAnyconnectInActive(sessions);
        }
        if(field.equalsIgnoreCase("RA_ANYCONNECT_USERS")){
            int users = Integer.parseInt((String)value);
            setRaAnyConnectUniqUsers(users);
        }
    }

    /**
     * Gets the field value.
     *
     * @param field the field
     * @return the field value
     */
    @Override
    public Object getFieldValue(String field) {
        // Counters are returned as decimal strings, so for example 42 comes back as "42", matching
        // the String form that setFieldValue expects. CA_CERTIFICATES returns the stored list, and
        // any unknown name falls through to null.
        if (field
                .equalsIgnoreCase("SITE_TO_SITE_ACTIVE_SESSIONS")) {
            return Integer.toString(getS2sSessionsActive());
        }
        if (field
                .equalsIgnoreCase("SITE_TO_SITE_PEAK_SESSIONS")) {
            return Integer.toString(getS2sSessionsPeak());
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_ACTIVE_SESSIONS")) {
            return Integer.toString(getRAIPSecSessionsActive());
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_ACTIVE_USERS")) {
            return Integer.toString(getRAIPSecUniqUsersActive());
        }
        if (field
                .equalsIgnoreCase("RA_IPSEC_PEAK_SESSIONS")) {
            return Integer.toString(getRAIPSecSessionsPeak());
        }
        if (field
                .equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
            return Long.toString(getTotalThroughputBytes());
        }
        if (field
                .equalsIgnoreCase("TOTAL_THROUGHPUT_KBPS")) {
            return Double.toString(getThroughputKbps());
        }

        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_ACTIVE")) {
            return Integer.toString(getRAClientlessSessionsActive());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_PEAK")) {
            return Integer.toString(getRAClientlessSessionsPeak());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTLESS_USERS")) {
            return Integer.toString(getRAClientlessUniqUsersActive());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_ACTIVE")) {
            return Integer.toString(getRAWithClientSessionsActive());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_USERS")) {
            return Integer.toString(getRAWithClientUniqUsers());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_PEAK")) {
            return Integer.toString(getRAWithClientSessionsPeak());
        }
        if (field
                .equalsIgnoreCase("RA_SSL_CLIENTBASED_INACTIVE")) {
            return Integer.toString(getSslClientbasedInactiveSessions());
        }
        if (field.equalsIgnoreCase("RA_ANYCONNECT_ACTIVE")){
            return Integer.toString(getRaAnyconnectActive());        
        }
        if (field.equalsIgnoreCase("RA_ANYCONNECT_PEAK")){
            return Integer.toString(getRaAnyconnectPeak());        
        }
        if (field.equalsIgnoreCase("RA_ANYCONNECT_INACTIVE")){
            return Integer.toString(getRaAnyconnectInActive());        
        }
        if (field.equalsIgnoreCase("RA_ANYCONNECT_USERS")) {
            return Integer.toString(getRaAnyConnectUniqUsers());
        }
        if (field
                .equalsIgnoreCase("CA_CERTIFICATES")) {
            return getCaCertificates();
        }
        if (field
                .equalsIgnoreCase("LICENSE_INFO")) {
            // Returns the stored object itself rather than a string, and returns null if it was
            // never set.
            return getLicenseInfoSummary();

        }

        return null;
    }

    /**
     * Method toString.
     *
     * @return String
     */
    @Override
    public String toString() {
        String returnStr = "";

        // Output layout is not uniform: separators vary between "," and " , ", and the
        // site-to-site peak entry uses " = " instead of "=". Code that parses this text must allow
        // for these differences. The trailing newline is part of the output.
        returnStr = "Value Object: [ Key = " + getKey() + ",  Value = ";
        returnStr += "[ " + "SITE_TO_SITE_ACTIVE_SESSIONS"
                + "=" + this.s2sSessionsActive + ","
                + "SITE_TO_SITE_PEAK_SESSIONS" + " = "
                + this.s2sSessionsPeak + ","
                + "RA_IPSEC_ACTIVE_SESSIONS" + "="
                + this.raIPSecSessionsActive + ","
                + "RA_IPSEC_PEAK_SESSIONS" + "="
                + this.raIPSecSessionsPeak + " , "
                + "RA_IPSEC_ACTIVE_USERS"
                + "=" + this.raIPSecUniqueUsersActive + " , "
                + "RA_SSL_CLIENTBASED_ACTIVE"
                + "=" + this.raWithClientSessionsActive + " , "
                + "RA_SSL_CLIENTBASED_PEAK"
                + "=" + this.raWithClientSessionsPeak + " , "
                + "RA_SSL_CLIENTBASED_USERS" + "="
                + this.raWithClientUniqUsersActive + ", "
                + "RA_SSL_CLIENTLESS_ACTIVE"
                + "=" + this.raClientlessSessionsActive + " , "
                + "RA_SSL_CLIENTLESS_PEAK" + "="
                + this.raClientlessSessionsPeak + " , "
                + "RA_SSL_CLIENTLESS_USERS"
                + "=" + this.raClientlessUniqUsersActive + " , "
                + "TOTAL_THROUGHPUT_BYTES" + "="
                + this.totalThroughputBytes + " , "
                + "TOTAL_THROUGHPUT_KBPS" + "="
                + this.throughputKbps + " , "
                + "RA_SSL_CLIENTBASED_INACTIVE" + "="
                + this.raSslClientbasedInactiveSessions + ", "
                + "RA_ANYCONNECT_ACTIVE" + "="
                + this.raAnyconnectActive + ", "
                + "RA_ANYCONNECT_PEAK" + "="
                + this.raAnyconnectPeak + ", "
                + "RA_ANYCONNECT_INACTIVE" + "="
                + this.raAnyconnectInActive + ", "
                + "RA_ANYCONNECT_USERS" + "="
                + this.raAnyConnectUniqUsers + ", "
                + "CA_CERTIFICATES" + "="
                + this.caCertificates + " , "
                + "LICENSE_INFO" + "="
                + this.licenseInfoSummary + " ]\n";

        return returnStr;
    }

    /**
     * Sets the license info summary.
     *
     * @param licenseInfoSummary the new license info summary
     */
    public void setLicenseInfoSummary(
            HPMVPNLicenseInfoSummary licenseInfoSummary) {
        this.licenseInfoSummary = licenseInfoSummary;
    }

    /**
     * Gets the license info summary.
     *
     * @return the license info summary
     */
    public HPMVPNLicenseInfoSummary getLicenseInfoSummary() {
        return this.licenseInfoSummary;
    }

    public int getRaAnyconnectActive() {
        return raAnyconnectActive;
    }

    public void setRaAnyconnectActive(int raAnyconnectActive) {
        this.raAnyconnectActive = raAnyconnectActive;
    }

    public int getRaAnyconnectPeak() {
        return raAnyconnectPeak;
    }

    public void setRaAnyconnectPeak(int raAnyconnectPeak) {
        this.raAnyconnectPeak = raAnyconnectPeak;
    }

    public int getRaAnyconnectInActive() {
        return raAnyconnectInActive;
    }

    public void setRaAnyconnectInActive(int raAnyconnectInActive) {
        this.raAnyconnectInActive = raAnyconnectInActive;
    }
    
    public void setThroughputKbps(double throughputKbps){
        this.throughputKbps = throughputKbps;
    }
    
    public double getThroughputKbps(){
        return this.throughputKbps;
    }

    public void setRaAnyConnectUniqUsers(int raAnyConnectUniqUsers) {
        this.raAnyConnectUniqUsers = raAnyConnectUniqUsers;
    }

    public int getRaAnyConnectUniqUsers() {
        return raAnyConnectUniqUsers;
    }
}
