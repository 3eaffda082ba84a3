package com.cisco.smx.eventing.engine.component;

/**
 * A component that runs on its own thread. EvSystem starts the runnables in ascending sequence
 * and stops them in reverse order.
 */
public abstract class EvRunnableComponent<T> extends EvEPSComponent<T> implements Runnable {

	/**
	 * Volatile so the component's own thread sees setStop called from another thread.
	 */
	protected volatile boolean stop = false;

	/**
	 * Lower sequences start first and stop last.
	 */
	private int sequence;

	public EvRunnableComponent(String name) {
		super(name);
	}

	public void setStop() {
		stop = true;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
