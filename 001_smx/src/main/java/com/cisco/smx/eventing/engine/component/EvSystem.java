package com.cisco.smx.eventing.engine.component;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.stats.EvStatisticsProvider;
import com.cisco.smx.eventing.event.QueryRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EvSystem implements EvStatisticsProvider {

	private static final String clazz = EvSystem.class.getName();
	private String m_EvSysName;
	private String eventServerDisplayName = "Event Server";
	/**
	 * Keyed by component name; addComponent keeps the first component registered under a name.
	 */
	protected ConcurrentHashMap<String, EvComponent<? extends QueryRecord>> m_components;
	protected ThreadGroup m_componentThreadGroup;
	/**
	 * Plain HashMap, so every access is guarded by synchronizing on the map itself.
	 */
	private Map<String, Object> configObjectMap = new HashMap<String, Object>();

	public EvSystem(String name) {

		m_EvSysName             = name;
		m_components            = new ConcurrentHashMap<String, EvComponent<? extends QueryRecord>>();
		// Each component thread is created in this group so stopRunnableComponents can interrupt
		// them all in one call.
		m_componentThreadGroup  = new ThreadGroup( m_EvSysName );
	}

	/**
	 * Gets an object from the config object map held by this class.
	 * @param name of the specific config object to access
	 * @return config object (caller must know how to cast it or "instanceof" it) if found, else null
	 */
	public Object getConfigObject( String name )
	{
		synchronized ( configObjectMap )
		{
			return configObjectMap.get( name );
		}
	}

	/**
	 * Puts a config object into the config object map held by this class.
	 * @param name of the specific config object to store
	 * @param configObject is the specific object to store (Collection, other)
	 * @return old config object (caller must know how to cast it or "instanceof" it) if found, else null
	 */
	public Object putConfigObject( String name, Object configObject )
	{
		if ( configObject == null )
		{
			throw new IllegalArgumentException( "configObject is null" );
		}
		if ( name == null || name.isEmpty() )
		{
			// Null or empty names are rejected so every stored entry has a usable key.
			throw new IllegalArgumentException( name == null ? "name is null" : "name is empty string" );
		}
		synchronized ( configObjectMap )
		{
			return configObjectMap.put( name, configObject );
		}
	}

	/**
	 * Puts the provided config object map into the config object map held by this class.
	 * @param objMap map of objects to store (Collection, other)
	 */
	public void setConfigObjectMap( Map<String, Object> objMap )
	{
		synchronized ( configObjectMap )
		{
			// Merges into the existing map; entries not in objMap stay, and matching keys are
			// overwritten.
			configObjectMap.putAll( objMap );
		}
	}

	public String getEvSysName() {

		return m_EvSysName;
	}

	public void setEvSysName(String name) {

		m_EvSysName = name;
	}

	public String getEventServerDisplayName() {

		return eventServerDisplayName;
	}

	public void setEventServerDisplayName( String name ) {

		this.eventServerDisplayName = name;
	}

	public EvComponent<? extends QueryRecord> getComponent( String name ) {

		if ( null == name ) {
			return null;
		}
		return m_components.get( name );
	}

	public EvComponent<? extends QueryRecord> getComponent( EvSystemComponent compName ) {

		if ( null == compName ) {
			return null;
		}
		return m_components.get( compName.toString() );
	}

	public EvComponent<? extends QueryRecord> addComponent( EvComponent<? extends QueryRecord> comp ) {

		if ( null == comp ) {
			return null;
		}
		if ( null == comp.getName() ) {
			return null;
		}
		// Returns null when added, or the component already held under that name, which is left in
		// place.
		return m_components.putIfAbsent( comp.getName(), comp );
	}

	public EvComponent<? extends QueryRecord> removeComponent( String name ) {

		if ( null == name ) {
			return null;
		}
		return m_components.remove( name );
	}

	public boolean removeComponent( EvComponent<? extends QueryRecord> comp ) {

		// comp must be non-null; unlike the other methods this one has no null guard.
		String key = comp.getName();
		if ( null == key ) {
			return false;
		}
		// Two-argument remove deletes only if the name still maps to this exact instance.
		return m_components.remove( comp.getName(), comp );
	}

	public Map<String, EvComponent<? extends QueryRecord>> getComponents() {

		return Collections.unmodifiableMap( m_components );
	}

	public void setComponents( Map<String, EvComponent<? extends QueryRecord>> t ) {

		// Replaces the map with a copy of t; the thread group and running threads are unaffected.
		m_components = new ConcurrentHashMap<String, EvComponent<? extends QueryRecord>>( t );
	}

	public void startRunnableComponents() {

		SortedMap<Integer, List<EvRunnableComponent<? extends QueryRecord>>> sorted
		= new TreeMap<Integer, List<EvRunnableComponent<? extends QueryRecord>>>();

		for ( EvComponent<? extends QueryRecord> c: getComponents().values() ) {
			LogUtil.debug( clazz, "Component is: " + c );
			if ( c instanceof EvRunnableComponent ) {
				LogUtil.debug( clazz, "Runnable Component is: " + c );
				// Keyed by sequence; runnables sharing a sequence are grouped and all are started.
				sorted.computeIfAbsent( ((EvRunnableComponent<? extends QueryRecord>)c).getSequence(),
						k -> new ArrayList<EvRunnableComponent<? extends QueryRecord>>() ).add( (EvRunnableComponent<? extends QueryRecord>)c );
			}
		}

		Collection<List<EvRunnableComponent<? extends QueryRecord>>> runComponents = sorted.values();
		for ( List<EvRunnableComponent<? extends QueryRecord>> group: runComponents )
		for ( EvRunnableComponent<? extends QueryRecord> rc: group ) {
			LogUtil.debug( clazz, "Starting ", rc.getName(), null );
			// Threads start in ascending sequence, e.g. sequences 1, 2, 3 start in that order.
			new Thread( m_componentThreadGroup, rc, rc.getName() ).start();
		}
	}

	public void stopRunnableComponents() {

		SortedMap<Integer, List<EvRunnableComponent<? extends QueryRecord>>> sorted
		= new TreeMap<Integer, List<EvRunnableComponent<? extends QueryRecord>>>();
		// Negate the sequence so that components are
		// stopped in reverse order of starting.

		for ( EvComponent<? extends QueryRecord> c: getComponents().values() ) {
			if ( c instanceof EvRunnableComponent ) {
				// Negated keys sort descending: sequences 1, 2, 3 become -3, -2, -1, so 3 stops
				// first. Equal sequences are grouped here as well.
				sorted.computeIfAbsent( -((EvRunnableComponent<? extends QueryRecord>)c).getSequence(),
						k -> new ArrayList<EvRunnableComponent<? extends QueryRecord>>() ).add( (EvRunnableComponent<? extends QueryRecord>)c );
			}
		}

		Collection<List<EvRunnableComponent<? extends QueryRecord>>> runComponents = sorted.values();
		for ( List<EvRunnableComponent<? extends QueryRecord>> group: runComponents )
		for ( EvRunnableComponent<? extends QueryRecord> rc: group ) {
			rc.setStop();
			LogUtil.debug( clazz, "Asked to stop ", rc.getName(), null );
		}

		// Interrupt blocked components:

		try {
			// setStop alone does not wake threads blocked waiting for events; the interrupt makes
			// them throw InterruptedException and exit their loops.
			m_componentThreadGroup.interrupt();
		}
		catch( Exception ex ) {
			LogUtil.warn( clazz, "While trying to interrupt component threads", ex );
		}
	}

	/**
	 * Returns an map of the Event Server's components and their
	 * reported progress indicators.<br/>
	 * Higher values mean that the Event Server is presumed to be
	 * further along the way toward achieving some goal.<br/>
	 * The same scale is not necessarily used across all components.
	 * @return Map, keyed by <code>String</code> component name,
	 * w/ <code>Long</code> magnitude of progress indicator
	 */
	public Map<String,Long> getProgressIndicators()
	{
		// Sized for every component with load factor 1.0, so it holds them all without resizing.
		Map<String,Long> result = new HashMap<String, Long>( m_components.size(), 1.0f );
		for ( EvComponent<? extends QueryRecord> c : m_components.values() )
		{
			if ( c.supportsProgressMonitoring() )
			{
				result.put( c.getName(), c.getProgressIndicator() );
			}
		}

		return result;
	}
}
