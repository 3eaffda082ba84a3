/*
 * Lists the accepted inclusion modes and converts numeric ids 0 to 2 into them.
 */
package com.cisco.smx.reporting.query;

public enum IncludeRealTimeResult
{
    DO_NOT_INCLUDE,
    ALWAYS_INCLUDE,
    INCLUDE_OVER_HALF,
    INVALID;
    
    public static IncludeRealTimeResult getById(int id)
    {
	// Any other id, negative ones included, yields INVALID instead of an exception.
	switch(id) {
	    case 0: return DO_NOT_INCLUDE;
	    case 1: return ALWAYS_INCLUDE;
	    case 2: return INCLUDE_OVER_HALF;
	    default: return INVALID;
	}
    }
}
