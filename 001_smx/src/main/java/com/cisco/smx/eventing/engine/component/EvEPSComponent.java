package com.cisco.smx.eventing.engine.component;

/**
 * A component that keeps an events-per-second figure of its incoming events.
 */
public abstract class EvEPSComponent<T> extends EvComponent<T> {

	/**
	 * Volatile so readers on other threads see the latest figure without taking the lock.
	 */
	private volatile int evEps = 0;
	private long lastEpsCount = 0;
	private long lastEpsTime = System.currentTimeMillis();

	public EvEPSComponent(String name) {
		super(name);
	}

	public int getEvEps() {
		return evEps;
	}

	public void setEvEps(int eps) {
		evEps = eps;
	}

	/**
	 * Sets the EPS to the growth of the incoming event count since the last call, divided by the
	 * time elapsed since then.
	 */
	public synchronized void calculateEPS() {
		long now = System.currentTimeMillis();
		long count = compStats.getEventCountIn();
		// Skips calls within the same millisecond, which would divide by zero. For example, 500
		// more events over 250 ms gives 2000.
		if (now > lastEpsTime) {
			setEvEps((int) ((count - lastEpsCount) * 1000 / (now - lastEpsTime)));
			lastEpsCount = count;
			lastEpsTime = now;
		}
	}
}
