package com.cisco.smx.reporting.query;

import com.google.gson.Gson;

/**
 * The JSON envelope of every 200 reply: {"taskId":..,"messageType":..,"data":..}. A null data is
 * left out. Gson serialises the runtime class, so a subclass's fields appear as well.
 */
public class RespObject
{
    private String taskId;
    private String messageType;
    private Object data;

    public RespObject(String taskId, String messageType)
    {
        // data stays null and is left out of the JSON.
        this(taskId, messageType, null);
    }

    public RespObject(String taskId, String messageType, Object data)
    {
        this.taskId = taskId;
        this.messageType = messageType;
        this.data = data;
    }

    public String toJson()
    {
        return new Gson().toJson(this);
    }
}
