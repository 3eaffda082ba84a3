package com.cisco.smx.eventing.engine.component;

import java.util.List;

/**
 * A component holding an indexed list of ports.
 */
public interface EvPortContainer<T> {

	/**
	 * The ports are then addressed by index through getPort.
	 */
	void createPorts(int num_ports);

	int getNumPorts();

	EvPort<T> getPort(int port_index);

	List<EvPort<T>> getPorts();

	void setPorts(List<EvPort<T>> ports);
}
