package com.cisco.smx.eventing.common.threadpool;

/**
 * The message ThreadedTask.stop() queues to end the task's threads.
 */
public class ThreadedTaskQuitMessage extends ThreadedTaskMessage {
}
