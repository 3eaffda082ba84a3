package com.cisco.smx.reporting.monitor.shared.data;

/**
 * The Class HPMVPNS2SSummaryData.
 *
 *          <b>Overview:</b> The class represents the data holder for Site-to-Site VPN sessions summary
 *          information.
 *          <br><br>
 */
public class HPMVPNS2SSummaryData extends HPMVPNData {
  
  
  private static final long serialVersionUID = 6493587992881327072L;

  /*
   * Site-to-Site VPN summary fields.
   */
  private int s2sSessionsActive;
  private int s2sSessionsPeak;
  /**
   * totalThroughput is not named in S2S_FIELDS, setFieldValue or getFieldValue, so it is set only
   * through setTotalThroughput and is left out of toString.
   */
  private long totalThroughput;
  
  /**
   * Public and mutable: callers of getS2SVPNSummaryFields receive this same array.
   */
  public static final String S2S_FIELDS[] = { "SITE_TO_SITE_ACTIVE_SESSIONS",
      "SITE_TO_SITE_PEAK_SESSIONS" };
  
  public static String[] getS2SVPNSummaryFields() {
    return S2S_FIELDS;
  }

  public HPMVPNS2SSummaryData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
    super(devID, pollTimeStamp, key);
  }

  /**
   * Retrieves the s2sSessionsActive field.
   *
   * @return the s2sSessionsActive.
   */
  public int getS2SSessionsActive() {
    return s2sSessionsActive;
  }

  /**
   * Sets the s2sSessionsActive field.
   *
   * @param activeS2SSessions
   *            the s2sSessionsActive to set.
   */
  public void setS2SSessionsActive(int activeS2SSessions) {
    this.s2sSessionsActive = activeS2SSessions;
  }

  /**
   * Retrieves the s2sSessionsPeak field.
   *
   * @return the s2sSessionsPeak.
   */
  public int getS2SSessionsPeak() {
    return s2sSessionsPeak;
  }

  /**
   * Sets the s2sSessionsPeak field.
   *
   * @param peakS2SSessions
   *            the s2sSessionsPeak to set.
   */
  public void setS2SSessionsPeak(int peakS2SSessions) {
    this.s2sSessionsPeak = peakS2SSessions;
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
    this.totalThroughput = throughput;
  }

  /*
   * (non-Javadoc)
   * @see com.cisco.smx.reporting.monitor.shared.data.HPMVPNData#setFieldValue(java.lang.String,
   * java.lang.Object)
   */
  @Override
  public void setFieldValue(String field, Object value) {

    // Names match case-insensitively; any other name is silently ignored.
    if (field.equalsIgnoreCase("SITE_TO_SITE_ACTIVE_SESSIONS")) {
      // The value must be a decimal String; a wrong type throws ClassCastException and a
      // non-numeric one NumberFormatException, leaving the field unchanged.
      int sessions = Integer.parseInt((String) value);
      setS2SSessionsActive(sessions);
    }
    if (field.equalsIgnoreCase("SITE_TO_SITE_PEAK_SESSIONS")) {
      int peakSessions = Integer.parseInt((String) value);
      setS2SSessionsPeak(peakSessions);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.cisco.smx.reporting.monitor.shared.data.HPMVPNData#getFieldValue(java.lang.String)
   */
  @Override
  public Object getFieldValue(String field) {

    if (field.equalsIgnoreCase("SITE_TO_SITE_ACTIVE_SESSIONS")) {
      // Returned as a decimal String, the form setFieldValue parses.
      return Integer.toString(getS2SSessionsActive());
    }
    if (field.equalsIgnoreCase("SITE_TO_SITE_PEAK_SESSIONS")) {
      return Integer.toString(getS2SSessionsPeak());
    }
    // Unknown names return null.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {

    String returnStr;

    returnStr = "Value Object: [ Key = " + getKey() + " , " + "Value = [ " + "SITE_TO_SITE_ACTIVE_SESSIONS" + "="
        + this.s2sSessionsActive + " , " + "SITE_TO_SITE_PEAK_SESSIONS" + "=" + this.s2sSessionsPeak + " ] ";

    return returnStr;
  }
}
