/*
 * Holds one site-to-site VPN tunnel row for a polled device: string fields plus a numeric
 * throughput and session ID. Callers fill it either through the typed setters or through setField,
 * which matches a field key case-insensitively and routes the value to the matching setter.
 * getFieldValue reads values back by the same keys and turns the two numbers into strings.
 * toString joins every field into one line for logging.
 */
package com.cisco.smx.reporting.monitor.shared.data;

public class HPMVPNS2STunnelData extends HPMVPNData{

	private static final long serialVersionUID = 2412172798927301541L;
	
	private String localEndPoint;
    private String remoteEndPoint;
    private String localSubnet;
    private String remoteSubnet;
    private String tunnelStartTime;
    private String tunnelUpTime;
    private String tunnelEncryption;
    /**
     * Stays 0.0 until a non-empty throughput value is set, so getFieldValue reports "0.0" for a
     * tunnel whose throughput was never given.
     */
    private double tunnelThroughput;
    /**
     * Stays 0 until a non-empty session ID is set, so a tunnel without one reports "0" rather than
     * null.
     */
    private int sessionID;
    
    public int getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Only the device ID, poll time and key are fixed at creation; every tunnel field starts unset
	 * (null strings, zero numbers) and is filled afterwards.
	 */
	public HPMVPNS2STunnelData(long devID, long pollTimeStamp,HPMValueObjectKeys key){
        super(devID,pollTimeStamp,key);
    }

    public String getLocalEndPoint() {
        return localEndPoint;
    }

    public void setLocalEndPoint(String localEndPoint) {
        this.localEndPoint = localEndPoint;
    }

    public String getRemoteEndPoint() {
        return remoteEndPoint;
    }

    public void setRemoteEndPoint(String remoteEndPoint) {
        this.remoteEndPoint = remoteEndPoint;
    }

    public String getLocalSubnet() {
        return localSubnet;
    }

    public void setLocalSubnet(String localSubnet) {
        this.localSubnet = localSubnet;
    }

    public String getRemoteSubnet() {
        return remoteSubnet;
    }

    public void setRemoteSubnet(String remoteSubnet) {
        this.remoteSubnet = remoteSubnet;
    }

    public String getTunnelEncryption() {
        return tunnelEncryption;
    }

    public void setTunnelEncryption(String tunnelEncryption) {
        this.tunnelEncryption = tunnelEncryption;
    }
    
     public String getTunnelStartTime() {
        return tunnelStartTime;
    }

    public void setTunnelStartTime(String tunnelLoginTime) {
        this.tunnelStartTime = tunnelLoginTime;
    }

    public String getTunnelUpTime() {
        return tunnelUpTime;
    }

    public void setTunnelUpTime(String tunnelDuration) {
        this.tunnelUpTime = tunnelDuration;
    }

    public double getTunnelThroughput() {
        return tunnelThroughput;
    }

    public void setTunnelThroughput(double tunnelThroughput) {
        this.tunnelThroughput = tunnelThroughput;
    }
    
    /**
     * Keys are compared without regard to case, so "s2s_tunnel_uptime" sets the uptime. A key
     * matching none of the nine names is ignored without error. The keys are distinct, so at most
     * one branch runs per call.
     */
    public void setField(String field, String value) {
        if("S2S_TUNNEL_UPTIME".equalsIgnoreCase(field)){
            setTunnelUpTime(value);
        }  
        if("S2S_TUNNEL_ENCRYPTION".equalsIgnoreCase(field)){
            setTunnelEncryption(value);
        }
        if("S2S_TUNNEL_LOCAL_END_POINT".equalsIgnoreCase(field)){
            setLocalEndPoint(value);
        }
        if("S2S_TUNNEL_REMOTE_END_POINT".equalsIgnoreCase(field)){
            setRemoteEndPoint(value);
        }
        if("S2S_TUNNEL_LOCAL_SUBNET".equalsIgnoreCase(field)){
            setLocalSubnet(value);
        }
        if("S2S_TUNNEL_REMOTE_SUBNET".equalsIgnoreCase(field)){
            setRemoteSubnet(value);
        }
        // empty numeric values are ignored
        if("S2S_TUNNEL_THROUGHPUT".equalsIgnoreCase(field) && !value.isEmpty()){
            // A non-numeric string such as "abc" makes parseDouble throw NumberFormatException to
            // the caller and leaves the earlier throughput in place.
            setTunnelThroughput(Double.parseDouble(value));
        }
        if("S2S_TUNNEL_START_TIME".equalsIgnoreCase(field)){
            setTunnelStartTime(value);
        }
        if("S2S_TUNNEL_SESSION_ID".equalsIgnoreCase(field) && !value.isEmpty()){
            // parseInt accepts only whole numbers in int range: "12" sets 12, while "12.0" or a
            // value above 2147483647 throws NumberFormatException.
            setSessionID(Integer.parseInt(value));
        }
    }

    @Override
    public String getFieldValue(String field) {
        if(field.equalsIgnoreCase("S2S_TUNNEL_UPTIME")){
            return getTunnelUpTime();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_ENCRYPTION")){
            return getTunnelEncryption();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_LOCAL_END_POINT")){
            return getLocalEndPoint();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_REMOTE_END_POINT")){
            return getRemoteEndPoint();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_LOCAL_SUBNET")){
            return getLocalSubnet();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_REMOTE_SUBNET")){
            return getRemoteSubnet();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_THROUGHPUT")){
            return Double.toString(getTunnelThroughput());
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_START_TIME")){
            return getTunnelStartTime();
        }
        if(field.equalsIgnoreCase("S2S_TUNNEL_SESSION_ID")){
            return Integer.toString(getSessionID());
        }
        return null;
    }
    
    @Override
    public String toString() {
    	
    	// Fields appear in a fixed order starting with the session ID. Each is followed by " , ",
    	// the last one included, so the text ends with that separator. Uptime is labelled Duration
    	// and start time Tunnel Login Time.
    	StringBuffer tunnelDetails = new StringBuffer();
    	
        tunnelDetails.append("Session ID = "+ getSessionID() + " , ");
        tunnelDetails.append("Local EP = "+ getLocalEndPoint() + " , ");
        tunnelDetails.append("Remote EP = "+ getRemoteEndPoint() + " , ");
        tunnelDetails.append("Local Subnet = "+ getLocalSubnet() + " , ");
        tunnelDetails.append("Remote Subnet = "+ getRemoteSubnet() + " , ");
        tunnelDetails.append("Encryption = "+ getTunnelEncryption() + " , ");
        tunnelDetails.append("Duration = "+ getTunnelUpTime() + " , ");
        tunnelDetails.append("Tunnel Login Time = "+ getTunnelStartTime() + " , ");
        tunnelDetails.append("Throughput  = "+ getTunnelThroughput() + " , ");

        return tunnelDetails.toString();
    }
    

}
