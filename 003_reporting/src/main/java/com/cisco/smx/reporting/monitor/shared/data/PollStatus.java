package com.cisco.smx.reporting.monitor.shared.data;

/**
 * 
 *        <p>
 *        This class represents all possible poller status. It provides the
 *        enumeration for
 *        all the poller status possibilities, both successful and error cases.
 *        </p>
 */
public enum PollStatus {
    /**
     * Only OK stands for a successful connection. The two serial-number states report progress,
     * and every other constant is an error case.
     */
    OK("Connected"), AUTHENTICATION_ERROR("Authentication Error"), CONNECTION_ERROR(
            "Connection error"), READ_TIMEOUT("Timeout during Read operation"), SERVICE_UNAVAILABLE(
            "Service unavailable"), UNKNOWN_ERROR("Generic Error"), SERIAL_NUMBER_FETCH_IN_PROGRESS("SerialNumber fetch in progress"), SERIAL_NUMBER_FETCH_COMPLETE("SerialNumber fetch is complete"), OTHER_IO_ERRORS(
            "IO Error");
    
    private String status;

    /**
     * Constructor for PollStatus.
     *
     * @param status the status
     */
    private PollStatus(String status) {
        this.status = status;
    }

    /**
     * Method toString.
     *
     * @return String
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        // Returns the human-readable text, such as "Connected", not the constant name.
        // Enum.valueOf(toString()) will therefore fail, and this type has no reverse lookup.
        return status;
    }
}
