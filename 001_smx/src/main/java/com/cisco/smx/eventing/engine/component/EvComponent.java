package com.cisco.smx.eventing.engine.component;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.stats.DefaultEvStatisticsContainer;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatisticsContainer;
import com.cisco.smx.eventing.engine.stats.EvStatisticsProvider;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * EvComponent models a generic event processing component in the platform.
 * 
 * EvComponent provides access to its input and output ports via indexed getters.
 */
public abstract class EvComponent<T> implements EvDataHandler<T>, EvPortContainer<T>,
		EvStatisticsProvider {

	/**
	 * Kept in step with ports: createPorts and setPorts set both, so getNumPorts matches the list
	 * size after either call.
	 */
	protected int num_ports;
	public String name;
	protected CopyOnWriteArrayList<EvPort<T>> ports;
	public EvComponentStatistics compStats;
	protected EvStatisticsContainer statsContainer;

	@SuppressWarnings("rawtypes")
	private final String _clazz = EvComponent.class.getName();

	/**
	 * Constructs an EvComponent object.
	 * 
	 * @param name
	 *            the name of the component being constructed
	 */
	public EvComponent(String name) {

		this.name = name;
		// Runs in the constructor, so compStats and statsContainer are non-null once construction
		// ends; resetStats and updateStats rely on that.
		initStats();
	}

	@SuppressWarnings("unchecked")
	public void createPorts(int num_ports) {

		this.num_ports = num_ports;

		// Every slot starts null; callers must fill each port before getPort returns anything
		// usable. A negative count throws NegativeArraySizeException.
		this.ports = new CopyOnWriteArrayList<EvPort<T>>(
				(EvPort<T>[]) new EvPort[num_ports]);
	}

	/**
	 * Default returns null after a warning; subclasses that hand out events override this and the
	 * timed variant.
	 */
	public T giveEvent(int port_index) throws InterruptedException {

		LogUtil.warn(_clazz, "For component ", name, ", giveEvent was " +
				"called but not overridden", null);
		return null;
	}

	public T giveEvent(int port_index, long timeout, TimeUnit unit)
	throws InterruptedException {

		LogUtil.warn(_clazz, "For component ", name, ", giveEvent was " +
				"called but not overridden", null);
		return null;
	}

	/**
	 * Default reports the event as not accepted by returning false; subclasses that receive events
	 * override both takeEvent forms.
	 */
	public boolean takeEvent(T event, int port_index)
	throws InterruptedException {

		LogUtil.warn(_clazz, "For component ", name, ", takeEvent was " +
				"called but not overridden", null);
		return false;
	}

	public boolean takeEvent(T event, int port_number, long timeout,
			TimeUnit unit) throws InterruptedException {

		LogUtil.warn(_clazz, "For component ", name, ", takeEvent was " +
				"called but not overridden", null);
		return false;
	}

	public int getNumPorts() {

		return num_ports;
	}

	public EvPort<T> getPort(int port_index) {

		// Throws NullPointerException if neither createPorts nor setPorts has run, and
		// IndexOutOfBoundsException for an index outside 0..num_ports-1.
		return ports.get(port_index);
	}

	public void error(String s) {

		LogUtil.error(_clazz, "Component: " + name + " " + s);
	}

	public void setName(String name) {

		this.name = name;
	}

	public String getName() {

		return name;
	}

	public List<EvPort<T>> getPorts() {

		// Read-only view over the live list, so later setPorts calls replace the list but do not
		// change views already handed out.
		return Collections.unmodifiableList(ports);
	}

	public void setPorts(List<EvPort<T>> t) {

		// Copies the caller's list, so later changes to t are not seen here.
		this.ports = new CopyOnWriteArrayList<EvPort<T>>(t);
		this.num_ports = this.ports.size();
	}

	public void initStats() {

		// Reuses an existing container, so a later call adds a fresh compStats to it next to the
		// old one instead of replacing the container.
		if (statsContainer == null) {
			statsContainer = new DefaultEvStatisticsContainer();
		}
		compStats = new EvComponentStatistics();
		statsContainer.addStatistics(compStats);
	}

	public void resetStats() {

		statsContainer.resetStatistics();
	}

	public void updateStats(long updateTime) {
		// only time updated
		compStats.setLastUpdateTime(updateTime);
	}

	public EvStatisticsContainer getStatistics() {

		return statsContainer;
	}

	public EvStatistics getStatistics(Class<? extends EvStatistics> statsType) {

		return statsContainer.getStatistics(statsType);
	}

	/**
	 * Get whether or not a component provides progress information
	 * (by means of a method call to getProgressIndicator).
	 * @return  true if progress information is provided, otherwise false.
	 */
	public boolean supportsProgressMonitoring()
	{
		// Defaults to false so EvSystem.getProgressIndicators skips this component and never
		// reaches the warning in getProgressIndicator.
		return false;
	}

	/**
	 * Get an indicator of component progress. Higher values indicate
	 * further progress. Scale is component-specific.
	 * @return the progress indicator
	 */
	public long getProgressIndicator()
	{
		LogUtil.warn( _clazz, "Component " + name + " (class " +
			getClass().getName() +
			") does not provide an override of the default " +
			"implementation of getProgressIndicator" );
		return 0;
	}
}
