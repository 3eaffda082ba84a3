package com.cisco.smx.eventing.engine.component;

import java.util.concurrent.TimeUnit;

/**
 * Hands events out of a component (giveEvent) and takes events into it (takeEvent), by port index.
 */
public interface EvDataHandler<T> {

	/**
	 * Readers treat a null result as no event available.
	 */
	T giveEvent(int port_index) throws InterruptedException;

	T giveEvent(int port_index, long timeout, TimeUnit unit) throws InterruptedException;

	/**
	 * The result reaches the pushing side through EvPort.push and tryPush.
	 */
	boolean takeEvent(T event, int port_index) throws InterruptedException;

	boolean takeEvent(T event, int port_index, long timeout, TimeUnit unit) throws InterruptedException;
}
