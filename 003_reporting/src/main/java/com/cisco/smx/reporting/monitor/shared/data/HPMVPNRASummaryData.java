package com.cisco.smx.reporting.monitor.shared.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class HPMVPNRASummaryData.
 *
 *          <b>Overview:</b> The class represents the data holder for Remote Access VPN  and SSL VPN
 *          sessions summary information.
 *          <br><br>
 */
public class HPMVPNRASummaryData extends HPMVPNData {

  private static final long serialVersionUID     = -8325268272338781186L;

  /*
   * Remote Access sessions summary data fields.
   */
  private int raIPSecSessionsActive;
  private int raIPSecSessionsPeak;
  private int raIPSecUniqueUsersActive;
  private int raClientlessSessionsActive;
  private int raClientlessSessionsPeak;
  private int raClientlessUniqUsersActive;
  private int raWithClientSessionsActive;
  private int raWithClientSessionsPeak;
  private int raWithClientUniqUsersActive;
  private int raInactiveSessions;
  /**
   * Each list entry is one certificate as a map of string attributes; the list is stored by
   * reference as given, and null means none was set.
   */
  private ArrayList<HashMap<String, String>> caCertificates;
  private long totalThroughput;
  private HPMVPNLicenseInfoSummary licenseInfoSummary; 
  
  /**
   * Field names accepted by setFieldValue; callers get this array itself, so a change made through
   * getRAVPNSummaryFields is seen by every later caller.
   */
  private static final String RAVPNSummaryFields[] = {"RA_IPSEC_ACTIVE_SESSIONS",
                                                      "RA_IPSEC_PEAK_SESSIONS",
                                                      "RA_IPSEC_ACTIVE_USERS",
                                                      "RA_SSL_CLIENTLESS_ACTIVE",
                                                      "RA_SSL_CLIENTLESS_PEAK",
                                                      "RA_SSL_CLIENTLESS_USERS",
                                                      "RA_SSL_CLIENTBASED_ACTIVE",
                                                      "RA_SSL_CLIENTBASED_PEAK",
                                                      "RA_SSL_CLIENTBASED_USERS",
                                                      "TOTAL_THROUGHPUT_BYTES",
                                                      "CA_CERTIFICATES",
                                                      "LICENSE_INFO"};
 
  
  /**
   * Returns the shared array, not a copy.
   */
  public static String[] getRAVPNSummaryFields() {
    return RAVPNSummaryFields;
  }

  /**
   * HPMVPNRASummaryData Constructor.
   *
   * @param devID
   *            the dev id
   * @param pollTimeStamp
   *            the poll time stamp
   * @param key
   *            the key
   */
  public HPMVPNRASummaryData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
    super(devID, pollTimeStamp, key);
  }

  /**
   * Retrieves the raIPSecSessionsActive field.
   *
   * @return the raIPSecSessionsActive.
   */
  public int getRAIPSecSessionsActive() {
    return raIPSecSessionsActive;
  }

  /**
   * Sets the raIPSecSessionsActive field.
   *
   * @param activeIPSecRASessions
   *            the raIPSecSessionsActive to set.
   */
  public void setRAIPSecSessionsActive(int activeIPSecRASessions) {
	  raIPSecSessionsActive = activeIPSecRASessions;
  }

  /**
   * Retrieves the raIPSecSessionsPeak field.
   *
   * @return the raIPSecSessionsPeak.
   */
  public int getRAIPSecSessionsPeak() {
    return raIPSecSessionsPeak;
  }

  /**
   * Sets the raIPSecSessionsPeak field.
   *
   * @param peakIPSecRASessions
   *            the raIPSecSessionsPeak to set.
   */
  public void setRAIPSecSessionsPeak(int peakIPSecRASessions) {
    raIPSecSessionsPeak = peakIPSecRASessions;
  }

  /**
   * Retrieves the raIPSecUniqueUsersActive field.
   *
   * @return the raIPSecUniqueUsersActive.
   */
  public int getRAIPSecUniqUsersActive() {
    return raIPSecUniqueUsersActive;
  }

  /**
   * Sets the raIPSecUniqueUsersActive field.
   *
   * @param activeIPSecRAUsers
   *            the raIPSecUniqueUsersActive to set.
   */
  public void setRAIPSecUniqUsersActive(int activeIPSecRAUsers) {
    raIPSecUniqueUsersActive = activeIPSecRAUsers;
  }

  /**
   * Retrieves the raClientlessSessionsActive field.
   *
   * @return the raClientlessSessionsActive.
   */
  public int getRAClientlessSessionsActive() {
    return raClientlessSessionsActive;
  }

  /**
   * Sets the raClientlessSessionsActive field.
   *
   * @param activeSSLClientlessSessions
   *            the raClientlessSessionsActive to set.
   */
  public void setRAClientlessSessionsActive(int activeSSLClientlessSessions) {
    raClientlessSessionsActive = activeSSLClientlessSessions;
  }

  /**
   * Retrieves the raClientlessSessionsPeak field.
   *
   * @return the raClientlessSessionsPeak.
   */
  public int getRAClientlessSessionsPeak() {
    return raClientlessSessionsPeak;
  }

  /**
   * Sets the raClientlessSessionsPeak field.
   *
   * @param peakSSLClientlessSessions
   *            the raClientlessSessionsPeak to set.
   */
  public void setRAClientlessSessionsPeak(int peakSSLClientlessSessions) {
    raClientlessSessionsPeak = peakSSLClientlessSessions;
  }

  /**
   * Retrieves the raClientlessUniqUsersActive field.
   *
   * @return the raClientlessUniqUsersActive.
   */
  public int getRAClientlessUniqUsersActive() {
    return raClientlessUniqUsersActive;
  }

  /**
   * Sets the raClientlessUniqUsersActive field.
   *
   * @param activeSSLClientlessUsers
   *            the raClientlessUniqUsersActive to set.
   */
  public void setRAClientlessUniqUsersActive(int activeSSLClientlessUsers) {
    raClientlessUniqUsersActive = activeSSLClientlessUsers;
  }

  /**
   * Retrieves the raWithClientSessionsActive field.
   *
   * @return the raWithClientSessionsActive.
   */
  public int getRAWithClientSessionsActive() {
    return raWithClientSessionsActive;
  }

  /**
   * Sets the raWithClientSessionsActive field.
   *
   * @param activeSSLClientSessions
   *            the raWithClientSessionsActive to set.
   */
  public void setRAWithClientSessionsActive(int activeSSLClientSessions) {
    raWithClientSessionsActive = activeSSLClientSessions;
  }

  /**
   * Retrieves the raWithClientSessionsPeak field.
   *
   * @return the raWithClientSessionsPeak.
   */
  public int getRAWithClientSessionsPeak() {
    return raWithClientSessionsPeak;
  }

  /**
   * Sets the raWithClientSessionsPeak field.
   *
   * @param peakSSLClientSessions
   *            the raWithClientSessionsPeak to set.
   */
  public void setRAWithClientSessionsPeak(int peakSSLClientSessions) {
    raWithClientSessionsPeak = peakSSLClientSessions;
  }

  /**
   * Retrieves the raWithClientUniqUsersActive field.
   *
   * @return the raWithClientUniqUsersActive.
   */
  public int getRAWithClientUniqUsers() {
    return raWithClientUniqUsersActive;
  }

  /**
   * Sets the raWithClientUniqUsersActive field.
   *
   * @param activeSSLClientUsers
   *            the raWithClientUniqUsersActive to set.
   */
  public void setRAWithClientUniqUsers(int activeSSLClientUsers) {
    raWithClientUniqUsersActive = activeSSLClientUsers;
  }

  /**
   * Retrieves the raInactiveSessions field.
   *
   * @return the raInactiveSessions.
   */
  public int getRAInactiveSessions() {
    // raInactiveSessions is not listed in the summary fields and has no name in setFieldValue or
    // getFieldValue; it is set only through setInactiveSSLSessions.
    return raInactiveSessions;
  }

  /**
   * Sets the raInactiveSessions field.
   *
   * @param inactiveSSLSessions
   *            the raInactiveSessions to set.
   */
  public void setInactiveSSLSessions(int inactiveSSLSessions) {
    raInactiveSessions = inactiveSSLSessions;
  }

  /*
   * sets the caCertificates field
   */
  public void setCaCertificates(ArrayList<HashMap<String, String>> caCertificates) {
    this.caCertificates = caCertificates;
  }

  /*
   * gets the caCertificates field
   */
  public ArrayList<HashMap<String, String>> getCaCertificates() {
    return this.caCertificates;
  }

  /**
   * Retrieves the totalThroughput field.
   *
   * @return the totalThroughput.
   */
  public long getTotalThroughput() {
    return totalThroughput;
  }

  /**
   * Sets the totalThroughput field.
   *
   * @param throughput
   *            the totalThroughput to set.
   */
  public void setTotalThroughput(long throughput) {
    totalThroughput = throughput;
  }

  /*
   * (non-Javadoc)
   * @see com.cisco.smx.reporting.monitor.shared.data.HPMVPNData#setFieldValue(java.lang.String,
   * java.lang.Object)
   */
  @Override
  public void setFieldValue(String field, Object value) {

    // Each branch below tests the name independently and none returns early, so a name matching
    // several branches would run all of them; with distinct names only one runs.
    int sessions;
    // Names match case-insensitively, so "ra_ipsec_active_sessions" sets the same field. A null
    // field name throws NullPointerException.
    if (field.equalsIgnoreCase("RA_IPSEC_ACTIVE_SESSIONS")) {
      // The value must be a decimal String: any other type throws ClassCastException and a
      // non-numeric or out-of-range string throws NumberFormatException, leaving the field
      // unchanged. A null value also fails here.
      sessions = Integer.parseInt((String) value);
      setRAIPSecSessionsActive(sessions);
    }

    int users;
    if (field.equalsIgnoreCase("RA_IPSEC_ACTIVE_USERS")) {
      users = Integer.parseInt((String) value);
      setRAIPSecUniqUsersActive(users);
    }

    int peakSessions;
    if (field.equalsIgnoreCase("RA_IPSEC_PEAK_SESSIONS")) {
      peakSessions = Integer.parseInt((String) value);
      setRAIPSecSessionsPeak(peakSessions);
    }

    long throughput;
    // Throughput is parsed as a long, so byte counts above the int range, such as "5000000000",
    // are accepted.
    if (field.equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
      throughput = Long.parseLong((String) value);
      setTotalThroughput(throughput);
    }

    int clientlessSessions;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_ACTIVE")) {
      clientlessSessions = Integer.parseInt((String) value);
      setRAClientlessSessionsActive(clientlessSessions);
    }

    int peakClientlessSessions;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_PEAK")) {
      peakClientlessSessions = Integer.parseInt((String) value);
      setRAClientlessSessionsPeak(peakClientlessSessions);
    }

    int clientlessUsers;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_USERS")) {
      clientlessUsers = Integer.parseInt((String) value);
      setRAClientlessUniqUsersActive(clientlessUsers);
    }

    int withClientSessions;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_ACTIVE")) {
      withClientSessions = Integer.parseInt((String) value);
      setRAWithClientSessionsActive(withClientSessions);
    }

    int withClientUsers;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_USERS")) {
      withClientUsers = Integer.parseInt((String) value);
      setRAWithClientUniqUsers(withClientUsers);
    }

    int peakWithClientSessions;
    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_PEAK")) {
      peakWithClientSessions = Integer.parseInt((String) value);
      setRAWithClientSessionsPeak(peakWithClientSessions);
    }

    // The value is cast to the list type without checking element types; a list of another element
    // type is only detected when an entry is read.
    if (field.equalsIgnoreCase("CA_CERTIFICATES")) {
      this.setCaCertificates((ArrayList<HashMap<String, String>>) value);
    }

    // This branch matches the same name as the earlier throughput branch, so the value is parsed
    // and stored twice with the same result.
    if (field.equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
      long thruput = Long.parseLong((String) value);
      setTotalThroughput(thruput);
    }
    
    // The value must already be an HPMVPNLicenseInfoSummary object rather than a string; any other
    // type throws ClassCastException.
    if (field.equalsIgnoreCase("LICENSE_INFO")) {
      setLicenseInfoSummary((HPMVPNLicenseInfoSummary)value);
    }
    
  }

  /*
   * (non-Javadoc)
   * @see com.cisco.smx.reporting.monitor.shared.data.HPMVPNData#getFieldValue(java.lang.String)
   */
  @Override
  public Object getFieldValue(String field) {

    // Counts are returned as decimal Strings, the same form setFieldValue parses, so a value read
    // here can be written back unchanged.
    if (field.equalsIgnoreCase("RA_IPSEC_ACTIVE_SESSIONS")) {
      return Integer.toString(getRAIPSecSessionsActive());
    }

    if (field.equalsIgnoreCase("RA_IPSEC_ACTIVE_USERS")) {
      return Integer.toString(getRAIPSecUniqUsersActive());
    }

    if (field.equalsIgnoreCase("RA_IPSEC_PEAK_SESSIONS")) {
      return Integer.toString(getRAIPSecSessionsPeak());
    }

    if (field.equalsIgnoreCase("TOTAL_THROUGHPUT_BYTES")) {
      return Long.toString(getTotalThroughput());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_ACTIVE")) {
      return Integer.toString(getRAClientlessSessionsActive());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_PEAK")) {
      return Integer.toString(getRAClientlessSessionsPeak());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTLESS_USERS")) {
      return Integer.toString(getRAClientlessUniqUsersActive());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_ACTIVE")) {
      return Integer.toString(getRAWithClientSessionsActive());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_USERS")) {
      return Integer.toString(getRAWithClientUniqUsers());
    }

    if (field.equalsIgnoreCase("RA_SSL_CLIENTBASED_PEAK")) {
      return Integer.toString(getRAWithClientSessionsPeak());
    }
    
    // Unlike the counts, the license summary is returned as the object itself, not converted to a
    // string.
    if (field.equalsIgnoreCase("LICENSE_INFO")) {
      return getLicenseInfoSummary();
    }

    if (field.equalsIgnoreCase("CA_CERTIFICATES")) {
      return getCaCertificates();
    }
    
    // Unknown names return null rather than throwing.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The certificate list and license summary are printed with their own toString; null fields
    // print as "null".
    String returnStr = "";

    returnStr = "Value Object: [ Key = " + getKey() + ", " + " Value = ";
    returnStr += "[ " + "RA_IPSEC_ACTIVE_SESSIONS" + "=" + this.raIPSecSessionsActive
        + "," + "RA_IPSEC_PEAK_SESSIONS" + "=" + this.raIPSecSessionsPeak + " , "
        + "RA_IPSEC_ACTIVE_USERS" + "=" + this.raIPSecUniqueUsersActive + " , "
        + "RA_SSL_CLIENTBASED_ACTIVE" + "=" + this.raWithClientSessionsActive + " , "
        + "RA_SSL_CLIENTBASED_PEAK" + "=" + this.raWithClientSessionsPeak + " , "
        + "RA_SSL_CLIENTBASED_USERS" + "=" + this.raWithClientUniqUsersActive + ", "
        + "RA_SSL_CLIENTLESS_ACTIVE" + "=" + this.raClientlessSessionsActive + " , "
        + "RA_SSL_CLIENTLESS_PEAK" + "=" + this.raClientlessSessionsPeak + " , "
        + "RA_SSL_CLIENTLESS_USERS" + "=" + this.raClientlessUniqUsersActive + " , "
        + "TOTAL_THROUGHPUT_BYTES" + "=" + this.totalThroughput + " , "
        + "CA_CERTIFICATES" + "=" + this.caCertificates + " , "
        + "LICENSE_INFO" + "=" + this.licenseInfoSummary + " ]\n";

    return returnStr;
  }

  public void setLicenseInfoSummary(HPMVPNLicenseInfoSummary licenseInfoSummary) {
    this.licenseInfoSummary = licenseInfoSummary;
  }

  public HPMVPNLicenseInfoSummary getLicenseInfoSummary() {
    return licenseInfoSummary;
  } 
}
