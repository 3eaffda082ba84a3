package com.cisco.smx.reporting.monitor.shared.data;

/**
 * The Class HPMVPNRAUserData.
 *
 *          <b>Overview:</b> The class represents the data holder for Remote Access VPN user information.
 *          <br><br>
 */
public class HPMVPNRAUserData extends HPMVPNData {
  
  private static final long serialVersionUID = -2504883731018519063L;
  
  /*
   * Remote Access VPN user information fields.
   */
  private String userName;
  /**
   * All fields start as null, or 0.0 for throughput, until set; the users table fills them from
   * one row map.
   */
  private String userGroupPolicy;
  private String gateway;
  private String assignedIP;
  private String publicIP;
  private String connInitTime;
  private String connDuration;
  private double throughput;
  private String vpnClientVerion;
  private String endpointOS;
  private String authMethod;
  private String encrMethod;
  private String tunnelType;
  /**
   * sessionID has no name in getFieldValue, so it is reachable only through its getter and
   * toString.
   */
  private String sessionID;  
  
  public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

 /**
  * HPMVPNRAUserData Constructor.
  *
  * @param devID
  *            the dev id
  * @param pollTimeStamp
  *            the poll time stamp
  * @param key
  *            the key
  */
 public HPMVPNRAUserData(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
   super(devID, pollTimeStamp, key);
 }

  /**
   * Retrieves the userName field.
   *
   * @return the userName.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the userName field.
   *
   * @param userName
   *            the userName to set.
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Retrieves the userGroupPolicy field.
   *
   * @return the userGroupPolicy.
   */
  public String getUserGroupPolicy() {
    return userGroupPolicy;
  }

  /**
   * Sets the userGroupPolicy field.
   *
   * @param userGroupPolicy
   *            the userGroupPolicy to set.
   */
  public void setUserGroupPolicy(String userGroupPolicy) {
    this.userGroupPolicy = userGroupPolicy;
  }

  /**
   * Retrieves the gateway field.
   *
   * @return the gateway.
   */
  public String getGateway() {
    return gateway;
  }

  /**
   * Sets the gateway field.
   *
   * @param gateway
   *            the gateway to set.
   */
  public void setGateway(String gateway) {
    this.gateway = gateway;
  }

  /**
   * Retrieves the assignedIP field.
   *
   * @return the assignedIP.
   */
  public String getAssignedIP() {
    return assignedIP;
  }

  /**
   * Sets the assignedIP field.
   *
   * @param assignedIP
   *            the assignedIP to set.
   */
  public void setAssignedIP(String assignedIP) {
    this.assignedIP = assignedIP;
  }

  /**
   * Retrieves the publicIP field.
   *
   * @return the publicIP.
   */
  public String getPublicIP() {
    return publicIP;
  }

  /**
   * Sets the publicIP field.
   *
   * @param publicIP
   *            the publicIP to set.
   */
  public void setPublicIP(String publicIP) {
    this.publicIP = publicIP;
  }

  /**
   * Retrieves the connInitTime field.
   *
   * @return the connInitTime.
   */
  public String getConnInitTime() {
    return connInitTime;
  }

  /**
   * Sets the connInitTime field.
   *
   * @param connInitTime
   *            the connInitTime to set.
   */
  public void setConnInitTime(String connInitTime) {
    this.connInitTime = connInitTime;
  }

  /**
   * Retrieves the connDuration field.
   *
   * @return the connDuration.
   */
  public String getConnDuration() {
    return connDuration;
  }

  /**
   * Sets the connDuration field.
   *
   * @param connDuration
   *            the connDuration to set.
   */
  public void setConnDuration(String connDuration) {
    this.connDuration = connDuration;
  }

  /**
   * Retrieves the throughput field.
   *
   * @return the throughput.
   */
  public double getThroughput() {
    return throughput;
  }

  /**
   * Sets the throughput field.
   *
   * @param throughput
   *            the throughput to set, as a numeric string.
   */
  public void setThroughput(String throughput) {
    // The string is parsed here rather than stored; a null or non-numeric argument leaves the
    // current value in place, so only this field is lost rather than the whole table.
    if (throughput == null) {
      return;
    }
    try {
      this.throughput = Double.parseDouble(throughput);
    } catch (NumberFormatException e) {
      // Keep the current value.
    }
  }

  /**
   * Retrieves the vpnClientVerion field.
   *
   * @return the vpnClientVerion.
   */
  public String getVpnClientVerion() {
    return vpnClientVerion;
  }

  /**
   * Sets the vpnClientVerion field.
   *
   * @param vpnClientVerion
   *            the vpnClientVerion to set.
   */
  public void setVpnClientVerion(String vpnClientVerion) {
    this.vpnClientVerion = vpnClientVerion;
  }

  /**
   * Retrieves the endpointOS field.
   *
   * @return the endpointOS.
   */
  public String getEndpointOS() {
    return endpointOS;
  }

  /**
   * Sets the endpointOS field.
   *
   * @param endpointOS
   *            the endpointOS to set.
   */
  public void setEndpointOS(String endpointOS) {
    this.endpointOS = endpointOS;
  }

  /**
   * Retrieves the authMethod field.
   *
   * @return the authMethod.
   */
  public String getAuthMethod() {
    return authMethod;
  }

  /**
   * Sets the authMethod field.
   *
   * @param authMethod
   *            the authMethod to set.
   */
  public void setAuthMethod(String authMethod) {
    this.authMethod = authMethod;
  }

  /**
   * Retrieves the encrMethod field.
   *
   * @return the encrMethod.
   */
  public String getEncrMethod() {
    return encrMethod;
  }

  /**
   * Sets the encrMethod field.
   *
   * @param encrMethod
   *            the encrMethod to set.
   */
  public void setEncrMethod(String encrMethod) {
    this.encrMethod = encrMethod;
  }

  /**
   * Retrieves the tunnelType field.
   *
   * @return the tunnelType.
   */
  public String getTunnelType() {
    return tunnelType;
  }

  /**
   * Sets the tunnelType field.
   *
   * @param tunnelType
   *            the tunnelType to set.
   */
  public void setTunnelType(String tunnelType) {
    this.tunnelType = tunnelType;
  }
  
  /* (non-Javadoc) 
   * @see java.lang.Object#toString()
   */
  public String toString() {

    // Missing values appear as "null" in the output; the gateway is not included.
    StringBuffer RAUserDetails = new StringBuffer();

    RAUserDetails.append("UserName = "
        + this.getUserName() + " , ");
    
    RAUserDetails.append("User Session ID = "
                + this.getSessionID() + " , ");

    RAUserDetails.append("User Group = "
        + this.getUserGroupPolicy() + " , ");

    RAUserDetails.append("Assigned IP = "
        + this.getAssignedIP() + " , ");

    RAUserDetails.append("Public IP = "
        + this.getPublicIP() + " , ");

    RAUserDetails.append("Login Time "
        + this.getConnInitTime() + " , ");

    RAUserDetails.append("Duration = "
        + this.getConnDuration() + " , ");
    
    RAUserDetails.append("VPN Client Version "
        + this.getVpnClientVerion() + " , ");

    RAUserDetails.append("Endpoint OS = "
        + this.getEndpointOS() + " , ");

    RAUserDetails.append("Encryption  = "
        + this.getEncrMethod() + " , ");
    
    RAUserDetails.append("Auth method= "
        + this.getAuthMethod() + " , ");
    
    RAUserDetails.append("Tunnel Type= "
        + this.getTunnelType() + " , ");
      
    RAUserDetails.append("Throughput = "
        + this.getThroughput() + " , ");
    

    return RAUserDetails.toString();
  }

  
  /*
   * (non-Javadoc)
   * @see com.cisco.smx.reporting.monitor.shared.data.HPMVPNData#getFieldValue(java.lang.String)
   */
  @Override
  public String getFieldValue(String field) {

    if (field.equalsIgnoreCase("RA_USER_NAME")) {
      return getUserName();
    }

    if (field.equalsIgnoreCase("RA_USER_GROUP_POLICY")) {
      return getUserGroupPolicy();
    }

    if (field.equalsIgnoreCase("RA_USER_GATEWAY")) {
      return getGateway();
    }

    if (field.equalsIgnoreCase("RA_USER_ASSIGNED_IP")) {
      return getAssignedIP();
    }

    if (field.equalsIgnoreCase("RA_USER_PUBLIC_IP")) {
      return getPublicIP();
    }

    if (field.equalsIgnoreCase("RA_USER_LOGIN_TIME")) {
      return getConnInitTime();
    }

    if (field.equalsIgnoreCase("RA_USER_SESSION_DURATION")) {
      return getConnDuration();
    }
   
    if (field.equalsIgnoreCase("RA_USER_CLIENT_VERSION")) {
      return getVpnClientVerion();
    }

    if (field.equalsIgnoreCase("RA_USER_ENCRYPTION")) {
      return getEncrMethod();
    }

    if (field.equalsIgnoreCase("RA_USER_EP_OS")) {
      return getEndpointOS();
    }
    
    if (field.equalsIgnoreCase("RA_USER_AUTH_METHOD")) {
      return getAuthMethod();
    }
    
    if (field.equalsIgnoreCase("RA_USER_TUNNEL_TYPE")) {
      return getTunnelType();
    }
    
    if (field.equalsIgnoreCase("RA_USER_THROUGHPUT")) {
      return Double.toString(getThroughput());
    }

    // Unknown names, including a session-ID name, return null; a null field name throws
    // NullPointerException.
    return null;
  }

}
