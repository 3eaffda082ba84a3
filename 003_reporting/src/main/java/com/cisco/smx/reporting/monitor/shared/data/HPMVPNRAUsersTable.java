package com.cisco.smx.reporting.monitor.shared.data;

import com.cisco.smx.common.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The Class HPMVPNRAUsersTable.
 *
 *          <b>Overview:</b> The class represents the data holder for Remote Access VPN users table information.
 *          <br><br>
 */
public class HPMVPNRAUsersTable extends HPMVPNData {

  private static final long serialVersionUID = -291935163931953652L;

  /**
   * Starts empty, so a table built from a null row list has zero rows rather than a null list.
   */
  private Collection<HPMDataIf> remoteAccessUsers = new ArrayList<HPMDataIf>();

  /**
   * HPMVPNRAUsersTable Constructor for an empty users table.
   *
   * @param devID
   *            the device ID
   * @param pollTimeStamp
   *            the poll time stamp
   * @param key
   *            the key
   */
  public HPMVPNRAUsersTable(long devID, long pollTimeStamp, HPMValueObjectKeys key) {
    super(devID, pollTimeStamp, key);

  }

  /**
   * HPMVPNRAUsersTable Constructor.
   *
   * @param devID
   *            the device ID
   * @param pollTimeStamp
   *            the poll time stamp
   * @param key
   *            the key
   * @param raUsersTable
   *            the raUsersTable
   */
  public HPMVPNRAUsersTable(long devID, long pollTimeStamp, HPMValueObjectKeys key, ArrayList<HashMap<String, Serializable>> raUsersTable) {

    super(devID, pollTimeStamp, key);

    HPMVPNRAUserData raUserData;
    // A null list yields an empty table and only a debug log; an empty list yields an empty table
    // with no log.
    if (raUsersTable != null) {
      for (HashMap<String, Serializable> row : raUsersTable) {

        // initialize the user table object
        raUserData = new HPMVPNRAUserData(devID, pollTimeStamp, HPMValueObjectKeys.RA_USERS_TABLE_ROW);

        // populate the user data

        raUserData.setUserName((String) row.get("RA_USER_NAME"));
        // Keys absent from a row give null fields, except throughput, which fails to parse on
        // null.
        raUserData.setSessionID((String) row.get("RA_USER_SESSION_ID"));
        raUserData.setUserGroupPolicy((String) row.get("RA_USER_GROUP_POLICY"));
        raUserData.setAssignedIP((String) row.get("RA_USER_ASSIGNED_IP"));
        raUserData.setPublicIP((String) row.get("RA_USER_PUBLIC_IP"));
        raUserData.setConnInitTime((String) row.get("RA_USER_LOGIN_TIME"));
        raUserData.setConnDuration((String) row.get("RA_USER_SESSION_DURATION"));
        raUserData.setEncrMethod((String) row.get("RA_USER_ENCRYPTION"));
        raUserData.setEndpointOS((String) row.get("RA_USER_EP_OS"));
        raUserData.setAuthMethod((String) row.get("RA_USER_AUTH_METHOD"));
        raUserData.setThroughput((String) row.get("RA_USER_THROUGHPUT"));
        raUserData.setTunnelType((String) row.get("RA_USER_TUNNEL_TYPE"));
        raUserData.setVpnClientVerion((String) row.get("RA_USER_CLIENT_VERSION"));
        raUserData.setGateway((String) row.get("RA_USER_GATEWAY"));

        // add the user data to the user table object
        addRAUserDataToList(raUserData);
      }

    } else
      LogUtil.debug(
          getClass().getName(),
          "RA User Table value " + "object is null. There may be no RA VPN Users on the device or CLI execution failed.");

  }

  /**
   * Rows keep input order; duplicate rows are added as separate users.
   */
  private void addRAUserDataToList(HPMVPNRAUserData raUser) {
    remoteAccessUsers.add(raUser);
  }

  /**
   * Returns the internal list itself, so changes by the caller change this table.
   */
  public ArrayList<HPMDataIf> getRAUserTableRows() {
    return (ArrayList<HPMDataIf>) remoteAccessUsers;
  }

  public String toString() {
    StringBuffer RAUserDetails = new StringBuffer();
    RAUserDetails.append("Value Object: [ Key = " + getKey() + " , Value = [ Users = ");
    int count = 1;
    for (HPMDataIf raUser : remoteAccessUsers) {
      // Every stored row is an HPMVPNRAUserData, since rows are added only through
      // addRAUserDataToList.
      HPMVPNRAUserData ra = (HPMVPNRAUserData) raUser;
      RAUserDetails.append("[ ");
      RAUserDetails.append(ra);
      RAUserDetails.append(" ], \n");
      count++;
    }
    RAUserDetails.append(" ] ");
    return RAUserDetails.toString();
  }

}
