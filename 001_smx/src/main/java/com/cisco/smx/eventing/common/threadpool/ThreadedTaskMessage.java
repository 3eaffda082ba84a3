package com.cisco.smx.eventing.common.threadpool;

/**
 * A message pushed to a ThreadedTask for its threads to process.
 */
public class ThreadedTaskMessage {
}
