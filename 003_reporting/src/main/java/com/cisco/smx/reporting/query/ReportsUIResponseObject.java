/*
 * Response object carrying a validity flag and an error message on top of the base target, message
 * type and result.
 */
package com.cisco.smx.reporting.query;

public class ReportsUIResponseObject extends RespObject
{
    /**
     * Stays true unless set otherwise; both constructors that take a valid argument set it.
     */
    private boolean valid = true;
    /**
     * Empty unless the error constructor or setError sets it.
     */
    private String errorMessage = "";

    public ReportsUIResponseObject(String target, boolean valid, String messageType, String error)
    {
        super(target, messageType);
        this.valid = valid;
        this.errorMessage = error;
    }

    /**
     * Leaves valid true and the error message empty.
     */
    public ReportsUIResponseObject(String objectName, String messageType)
    {
        super(objectName, messageType);
    }

    /**
     * Carries a result; the error message stays empty.
     */
    public ReportsUIResponseObject(String target, boolean valid, String messageType, Object resultObject)
    {
        super(target, messageType, resultObject);
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public String getError()
    {
        return errorMessage;
    }

    public void setError(String error)
    {
        this.errorMessage = error;
    }
}
