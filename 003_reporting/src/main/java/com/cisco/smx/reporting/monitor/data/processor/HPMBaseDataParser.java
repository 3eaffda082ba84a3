package com.cisco.smx.reporting.monitor.data.processor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base data parser created for all DataCollection objects
 *
 */
public class HPMBaseDataParser implements HPMDataParserIf
{

    /**
     * Returns null rather than an empty map, so callers that use this parser directly must check
     * the result for null.
     */
    @Override
    public HashMap<String, Serializable> parse(HPMDataCollectionObj dcObj) {

        return null;
    }

}
