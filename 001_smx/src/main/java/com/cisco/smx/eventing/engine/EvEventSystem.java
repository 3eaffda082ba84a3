/*
 * When run, an event system initializes its shared buffer component, starts the runnable
 * components and logs their names in sequence order; shutdown stops them again. On construction it
 * registers an EvSystemStatistics in its own statistics container and stores itself in a static
 * field. It also offers statistics lookup by type, a list of the registered components that are
 * readers, and an SSL context factory that stays null until it is set.
 */
package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvRunnableComponent;
import com.cisco.smx.eventing.engine.component.EvSystem;
import com.cisco.smx.eventing.engine.component.EvSystemComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBuffer;
import com.cisco.smx.eventing.engine.stats.DefaultEvStatisticsContainer;
import com.cisco.smx.eventing.engine.stats.EvStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatisticsContainer;
import com.cisco.smx.eventing.engine.stats.EvSystemStatistics;
import com.cisco.smx.eventing.event.QueryRecord;
import com.cisco.smx.ssl.SMXSslContextFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The event server's event system (bean "eventSystem"). The last one constructed is the one
 * getInstance() returns.
 */
public class EvEventSystem extends EvSystem {

	private static final String clazz = EvEventSystem.class.getName();

	private static EvEventSystem instance;

	private final EvStatisticsContainer statsContainer = new DefaultEvStatisticsContainer();

	private SMXSslContextFactory sslContextFactory = null;

	public EvEventSystem(String name) {
		super(name);
		// Without this, getStatistics(EvSystemStatistics.class) on a fresh system would find
		// nothing to return.
		statsContainer.addStatistics(new EvSystemStatistics());
		instance = this;
	}

	public static EvEventSystem getInstance() {
		return instance;
	}

	/**
	 * Registers the readers wired to the shared buffer, then starts the runnable components in
	 * sequence order.
	 */
	public void run() {
		((SharedBuffer<?>) getComponent(EvSystemComponent.SHARED_BUFFER)).initialize();
		// The shared buffer is initialized first, so it is ready before any runnable component
		// starts.
		startRunnableComponents();
		// Names are keyed by sequence, so the log lists them in ascending order; sequences 3, 1, 2
		// log as the names for 1, 2, 3. Components that share a sequence leave only the last one
		// visited.
		TreeMap<Integer, String> sorted = new TreeMap<Integer, String>();
		for (EvComponent<? extends QueryRecord> c : getComponents().values()) {
			if (c instanceof EvRunnableComponent) {
				sorted.put(((EvRunnableComponent<? extends QueryRecord>) c).getSequence(), c.getName());
			}
		}
		LogUtil.info(clazz, getEvSysName() + " started runnable components " + sorted.values());
	}

	public void shutdown() {
		// Only runnable components are stopped; the shared buffer gets no call here.
		stopRunnableComponents();
	}

	/**
	 * Nothing to refresh: EvStatisticsService sets the system figures itself.
	 */
	public void updateStats(long updateTime) {
	}

	public EvStatisticsContainer getStatistics() {
		return statsContainer;
	}

	public EvStatistics getStatistics(Class<? extends EvStatistics> statsType) {
		return statsContainer.getStatistics(statsType);
	}

	/**
	 * @return the registered components that are event readers
	 */
	public List<EvEventReader<? extends QueryRecord>> getReaderComponents() {
		// A new list is built on each call, ordered as getComponents() iterates.
		List<EvEventReader<? extends QueryRecord>> readers = new ArrayList<EvEventReader<? extends QueryRecord>>();
		for (EvComponent<? extends QueryRecord> c : getComponents().values()) {
			if (c instanceof EvEventReader) {
				readers.add((EvEventReader<? extends QueryRecord>) c);
			}
		}
		return readers;
	}

	public SMXSslContextFactory getSslContextFactory() {
		return sslContextFactory;
	}

	public void setSslContextFactory(SMXSslContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
	}
}
