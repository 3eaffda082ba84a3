/*
 * Builds the list of site-to-site tunnels for one device poll from a raw table of rows, each row a
 * map from S2S_TUNNEL_* keys to string values. The table constructor turns every row into an
 * HPMVPNS2STunnelData with the same device ID and poll time. It takes each row's local endpoint
 * from a separate map keyed by remote endpoint and appends the row to the list that
 * getTunnelTableRows exposes and toString prints.
 */
package com.cisco.smx.reporting.monitor.shared.data;

import com.cisco.smx.common.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HPMVPNS2STunnelsTable extends HPMVPNData{

	private static final long serialVersionUID = 6770823968473455816L;
	/**
	 * Created empty; only the table constructor adds to it, through addTunnelToList.
	 */
	private Collection<HPMDataIf> tunnels = new ArrayList<HPMDataIf>();
    

    /**
     * Leaves the tunnel list empty.
     */
    public HPMVPNS2STunnelsTable(long devID, long pollTimeStamp,HPMValueObjectKeys key){
        super(devID,pollTimeStamp,key);
    }
    
  

    public HPMVPNS2STunnelsTable(long deviceID, long polledTime, HPMValueObjectKeys key,
            ArrayList<HashMap<String, Serializable>> table,HashMap<String, Serializable> localEPmap) {

        
        super(deviceID,polledTime,key);
        
        if(table != null){
            HPMVPNS2STunnelData tunnel = null;

            // Row values are cast to String, so a non-String value under any of these keys throws
            // ClassCastException and stops building the remaining rows.
            for (HashMap<String, Serializable> row : table) {
                tunnel = new HPMVPNS2STunnelData(deviceID, polledTime, HPMValueObjectKeys.S2S_TUNNELS_TABLE_ROW);
                
                String remoteEP         =   (String)row.get("S2S_TUNNEL_REMOTE_END_POINT");
                String localEP         =   "";
                
                // The local endpoint is not in the row but is looked up by the row's remote
                // endpoint. With a map {R -> L}, a row whose remote endpoint is R gets L, and a
                // remote endpoint missing from the map gives null. A null map is logged once per
                // row and leaves the empty string.
                if(localEPmap != null){
                    localEP = (String)localEPmap.get(remoteEP);
                }
                else{
                    LogUtil.error(getClass(),"The Local End point map passed to Site-to-Site Value object creation is null");
                }
                
                tunnel.setLocalEndPoint(localEP);
                tunnel.setRemoteEndPoint((String)row.get("S2S_TUNNEL_REMOTE_END_POINT"));
                tunnel.setLocalSubnet((String)row.get("S2S_TUNNEL_LOCAL_SUBNET"));
                tunnel.setRemoteSubnet((String)row.get("S2S_TUNNEL_REMOTE_SUBNET"));
                tunnel.setTunnelStartTime((String)row.get("S2S_TUNNEL_START_TIME"));
                tunnel.setTunnelUpTime((String)row.get("S2S_TUNNEL_UPTIME"));
                tunnel.setTunnelEncryption((String)row.get("S2S_TUNNEL_ENCRYPTION"));
                // Like setField, a missing or empty throughput or session ID value is skipped.
                String throughput = (String)row.get("S2S_TUNNEL_THROUGHPUT");
                if(throughput != null && throughput.length() > 0){
                    tunnel.setTunnelThroughput(Double.parseDouble(throughput));
                }
                String sessionID = (String)row.get("S2S_TUNNEL_SESSION_ID");
                if(sessionID != null && sessionID.length() > 0){
                    tunnel.setSessionID(Integer.parseInt(sessionID));
                }
                addTunnelToList(tunnel);
                
            }
            
        }
        else{
            // A null table leaves the list empty and is logged only at debug level, not raised as
            // an error.
            LogUtil.debug(getClass().getName(), "Site-to-Site Tunnels table is null. There are no active tunnels on the device or commands failed execute successfully.");
            
        }
        
    }

    private void addTunnelToList(HPMVPNS2STunnelData tunnel) {
        tunnels.add(tunnel);
        
    }
    
    public ArrayList<HPMDataIf> getTunnelTableRows() {
        
        // Returns the list itself, not a copy, so changes the caller makes show up in this table.
        // The cast holds because the field is created as an ArrayList.
        return (ArrayList<HPMDataIf>)tunnels;
    }
    
    

    @Override
    public String toString() {
        StringBuffer tunnelDetails = new StringBuffer();
        int count = 1;
        
        tunnelDetails.append("Value Object: [ Key = " + getKey() + " , Value = [ Tunnels = ");
        
        for(HPMDataIf tunnel : tunnels){
            // The cast relies on the list holding only tunnel rows, which is all the constructor
            // adds.
            HPMVPNS2STunnelData td = (HPMVPNS2STunnelData)tunnel;
            tunnelDetails.append("[ " + td + " ], \n");
            count++;
        }

        return tunnelDetails.toString();
    }
    
}
