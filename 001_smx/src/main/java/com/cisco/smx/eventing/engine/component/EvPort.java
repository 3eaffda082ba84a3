package com.cisco.smx.eventing.engine.component;

import com.cisco.smx.common.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A port of a component. Ports are linked in pairs by connectPorts: a PUSH/OUT port hands events to
 * the owner of its connected PUSH/IN port, a PULL/IN port reads from the owner of its connected
 * PULL/OUT port. An input port may be connected to many ports (the shared buffer's input has many
 * producers).
 */
public class EvPort<T> {

	public enum Type {
		PULL, PUSH
	}

	public enum Direction {
		IN, OUT
	}

	private static final String clazz = EvPort.class.getName();

	private final EvComponent<T> owner;
	private final int index;
	private final String name;
	private final Type type;
	private final Direction direction;
	/**
	 * Copy-on-write, so getConnectedPort and push can run while other threads connect or
	 * disconnect.
	 */
	private final List<EvPort<T>> connectedPorts = new CopyOnWriteArrayList<EvPort<T>>();

	public EvPort(EvComponent<T> owner, int index, String name, Type type, Direction dir) {
		this.owner = owner;
		this.index = index;
		this.name = name;
		this.type = type;
		this.direction = dir;
	}

	public EvComponent<T> getOwner() {
		return owner;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * @return the i-th connected port, or null if there is none
	 */
	public EvPort<T> getConnectedPort(int i) {
		// Null for an unconnected port, which push and getEvent treat as nothing to do.
		return i < connectedPorts.size() ? connectedPorts.get(i) : null;
	}

	/**
	 * Links both ports to each other.
	 * 
	 * @return null on success, else the reason why the ports cannot be connected
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String connectPorts(EvPort<?> a, EvPort<?> b) {
		if (a == null || b == null) {
			return "a port is null";
		}
		// Only an IN port can be joined to an OUT port, and only when both have the same type.
		// Duplicates are not checked: connecting a pair twice links it twice.
		if (a.direction == b.direction) {
			return "ports " + a.name + " and " + b.name + " have the same direction " + a.direction;
		}
		if (a.type != b.type) {
			return "port " + a.name + " is " + a.type + " but port " + b.name + " is " + b.type;
		}
		((List) a.connectedPorts).add(b);
		((List) b.connectedPorts).add(a);
		return null;
	}

	public static void disconnectPorts(EvPort<?> a, EvPort<?> b) {
		// Removes one link in each direction; both arguments must be non-null.
		a.connectedPorts.remove(b);
		b.connectedPorts.remove(a);
	}

	/**
	 * Hands the item to the owner of the first connected port.
	 */
	public boolean push(T item) throws InterruptedException {
		// Only the first connected port gets the item. Its own index is passed along so its owner
		// knows which input the item came in on.
		EvPort<T> c = getConnectedPort(0);
		if (c == null) {
			LogUtil.warn(clazz, "Port ", name, " is not connected; event dropped", null);
			return false;
		}
		return c.getOwner().takeEvent(item, c.getIndex());
	}

	public boolean tryPush(T item, long timeout, TimeUnit unit) throws InterruptedException {
		EvPort<T> c = getConnectedPort(0);
		if (c == null) {
			LogUtil.warn(clazz, "Port ", name, " is not connected; event dropped", null);
			return false;
		}
		return c.getOwner().takeEvent(item, c.getIndex(), timeout, unit);
	}
}
