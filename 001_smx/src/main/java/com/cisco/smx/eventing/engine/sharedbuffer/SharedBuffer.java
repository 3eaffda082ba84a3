package com.cisco.smx.eventing.engine.sharedbuffer;

import com.cisco.smx.common.util.HeapStatus;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvEPSComponent;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvFilterComponent;
import com.cisco.smx.eventing.engine.component.EvPort;
import com.cisco.smx.eventing.engine.component.EvPullFilterComponent;
import com.cisco.smx.eventing.engine.component.EvSystem;
import com.cisco.smx.eventing.engine.stats.EvQueueStatistics;
import com.cisco.smx.eventing.event.Event;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared buffer made of a linked list of blocks. Each block carries a set of flags marking the output ports that still
 * have to read it; a block is no longer counted once all of its flags are cleared. The buffer grows by adding blocks
 * while the block limit and the free heap allow it. Any number of real-time output ports may be attached.
 */

public class SharedBuffer<T> extends EvEPSComponent<T> {
	public static int PORT_INPUT = 0;// shared buffer has one input port

	// Constant Values to determine how much space is available
	// for the shared buffer to grow.
	static long WORST_CASE_BYTES_PER_EVENT = 2048;// should be very conservative

	static long SAFETY_SPACE = 4096000;

	/* Milliseconds a PUSH thread should yield if it is out of buffer space */
	static long OUT_OF_SPACE_YIELD_MILLISECONDS = 250;

	/**
	 * The number (if any) of real-time readers to std output buffer
	 */

	protected int numberOfRealTimeReaders = 0;

	protected int number_of_fixed_ports = 0;

	/**
	 * Maximum number of blocks.
	 */
	protected int maxNumberOfBlocks;

	protected int blockSize;

	/**
	 * Number of blocks currently in use.
	 */
	protected AtomicInteger numberOfBlocks = new AtomicInteger(2);

	/**
	 * The current write block.
	 */
	protected volatile SharedBufferBlock<T> writeBlock;

	/**
	 * The current write location in the write block.
	 */
	protected volatile int writeIndex;

	/**
	 * A bit-mask indicating which output ports are active.
	 */
	protected BitSet readersMask;

	/**
	 * Registered readers by output port number.
	 */
	protected HashMap<Integer, EvEventReader<T>> readerMap = new HashMap<Integer, EvEventReader<T>>();

	// 0 -> 100 integer stores the percentage full of the shared buffer
	protected int percentUsed = 0;

	protected Object maskLock = new Object();
	protected Object moveWriteLock = new Object();

	/**
	 * EvSystem in which this component belongs to.
	 */

	protected EvSystem system = null;

	protected SharedBufferOutputPort<T>[] output_ports;

	protected EvQueueStatistics qStats;

	protected static final String clazz = SharedBuffer.class.getName();

	protected int minFreeMemoryPercentage;

	protected HeapStatus heapStatus = HeapStatus.getHeapStatus();

	/**
	 * Create a new Shared Buffer with given number of output ports.
	 * 
	 * @param name                    Name for the SharedBuffer
	 * @param maxBlocks               maximum number of blocks.
	 * @param size                    block size (number of events per block).
	 * @param numberOfRealTimeReaders Number of output ports.
	 * @param minFreeMemoryPercentage minimum percentage of free heap required to add a block.
	 */
	public SharedBuffer(String name, int maxBlocks, int size, int numberOfRealTimeReaders, int minFreeMemoryPercentage) {
		super(name);
		if (maxBlocks < 2)
			maxBlocks = 2;

		maxNumberOfBlocks = maxBlocks;
		blockSize = size;

		writeBlock = new SharedBufferBlock<T>(blockSize, null);
		numberOfBlocks = new AtomicInteger(1);
		writeIndex = 0;

		this.minFreeMemoryPercentage = minFreeMemoryPercentage;
		this.numberOfRealTimeReaders = numberOfRealTimeReaders;

		readersMask = new BitSet();
	}

	/**
	 * Fetch an event from the buffer. If the read block and write block are the same block and their indexes are the
	 * same then this method returns null.
	 * 
	 * @param port_number
	 *            the output port index
	 * @return the event object or null.
	 */
	@Override
	public T giveEvent(int port_number) {
		T retVal = null;

		SharedBufferOutputPort<T> sbPort = getOutputPort(port_number);
		if (sbPort != null) {
			// A port whose read position has caught up with the write position has nothing to
			// read, so its lag is reported as zero.
			if (sbPort.readBlock == writeBlock) {
				if (sbPort.readIndex >= writeIndex) {
					(readerMap.get(port_number)).setLag(0);
					return null;
				}
			}

			retVal = sbPort.readBlock.getObject(sbPort.readIndex);

			sbPort.readIndex++;

			// Check if it is the end of the block
			if (sbPort.readIndex >= blockSize) { // its the end of the block go to next.
				// Clearing the flag and testing for an empty set must happen as one step under
				// maskLock, so that only the last reader to leave the block decrements
				// numberOfBlocks.
				synchronized (maskLock) {
					sbPort.readBlock.clearFlag(port_number);
					if (sbPort.readBlock.getFlags().isEmpty()) {
						numberOfBlocks.decrementAndGet();
					}
				}
				sbPort.readBlock = sbPort.readBlock.next;
				sbPort.readIndex = 0;
				(readerMap.get(port_number)).compStats.setLagPercentage(getLag(sbPort));
			}
		} else {
			LogUtil.warn(clazz, "Tried to read from port number ", port_number, " which is not a valid output port.", null);
		}
		return retVal;
	}
	
	/**
	 * Returns the share of blocks, as a percentage, between the port's read block and the write
	 * block. Example: the read block is 3 blocks behind writeBlock and 10 blocks are in use; lag
	 * ends as 2 (the last i assigned), giving 2*100/10 = 20.
	 */
	protected int getLag(SharedBufferOutputPort<T> port) {
		int lag = 0;
		SharedBufferBlock<T> block = port.readBlock;
		for (int i = 0; block != writeBlock; block = block.next, ++i)
			lag = i;
		// Guards the division against a block count that has fallen to zero.
		if (numberOfBlocks.get() == 0) 
			return 0;
		else
			return (lag * 100)/numberOfBlocks.get();
	}

	@Override
	public T giveEvent(int port_number, long timeout, TimeUnit unit) throws InterruptedException {
		T retVal = null;
		long start = System.currentTimeMillis();
		do {
			retVal = giveEvent(port_number);
		} while (retVal == null && (timeout < 0 || (System.currentTimeMillis() - start) <=  unit.toMillis(timeout)));
		return retVal;
	}

	/**
	 * Put an event into the shared buffer for distribution.
	 * 
	 * @param event
	 *            Event to store.
	 * @param port_num
	 *            The input port number the event arrives on.
	 * @return returns true if no error occurred during push operation.
	 */
	@Override
	public boolean takeEvent(T event, int port_num) {
		if (port_num == PORT_INPUT) {
			// The last slot of a block is filled in the else branch below, together with moving on
			// to the next block, so the fast path stops one slot short of blockSize.
			if (writeIndex < blockSize - 1) {
				boolean stored = writeBlock.storeEvent(writeIndex, event);
				writeIndex++;
				if(!stored){
					LogUtil.error(clazz, "storeEvent failed. writeIndex="+(writeIndex-1)+ " Ev="+event);
				}
			} else {// next Block must be used or must be created

				// The next block has to exist before the last slot is written, because the
				// readers' flags are attached and the write pointer moves immediately afterwards.
				if (!canAddAnotherBlock()) {
					LogUtil.warn(clazz, getName(), " is delaying due to memory limitations and caught reader: ",
							readersMask, null);

					// The writer polls every OUT_OF_SPACE_YIELD_MILLISECONDS until a block can be
					// added, asking for a GC between attempts; an interrupt gives up and drops the
					// event.
					while (true) {
						try {
							Thread.sleep(OUT_OF_SPACE_YIELD_MILLISECONDS);
						} catch (InterruptedException ex) {
							LogUtil.info(clazz, "Interrupted while waiting for shared buffer space");
							return false;
						}
						if (this.canAddAnotherBlock()) {
							addBlock();
							LogUtil.info(clazz, getName(), " write continues", null);
							break;
						} else {
							LogUtil.info(clazz, "Requesting that garbage collection should be run now");
							Runtime.getRuntime().gc();
						}
					}
				} else {
					addBlock();
				}

				// writeIndex is blockSize - 1 here, so this writes the last slot of the current
				// block.
				writeBlock.storeEvent(writeIndex, event);
				// associate readerMask with this block
				synchronized (maskLock) {
					writeBlock.setFlags(readersMask);
					if (readersMask.isEmpty()) {
						numberOfBlocks.decrementAndGet();
					}
				}
				// writeBlock and writeIndex change together under moveWriteLock, so a reader does
				// not see the new block with the old index.
				synchronized (moveWriteLock) {
					writeBlock = writeBlock.next;
					writeIndex = 0;
				}
			}
			return true;
		}
		return false;
	}
	

	/**
	 * Register a new EvEventReader at this SharedBuffer on the first free output port and activate it.
	 * 
	 * @param reader the reader to register
	 * @return true if the reader was connected to an output port
	 */
	public synchronized boolean registerReader(EvEventReader<T> reader) {
		int outPortNumber = getAvailablePort();
		if (outPortNumber < 0) { // No ports available
			LogUtil.debug(clazz, "No output port is currently available for reader ", reader.name, null);
			return false; // No port
		}

		SharedBufferOutputPort<T> sbPort = getOutputPort(outPortNumber);
		EvPort<T> inputPort = reader.<T>getPort(EvEventReader.Port.PORT_IN.ordinal());
		String message = EvPort.connectPorts(sbPort, inputPort);
		if (message != null) {
			LogUtil.error(clazz, "Registering reader failed because " + message);
			return false; // Could not register reader - inform caller
		}
		LogUtil.debug(clazz, "Port ", outPortNumber, " registered to reader ", reader.name, null);
		readerMap.put(outPortNumber, reader);
		reader.setConnectedPort(outPortNumber);
		this.activateReader(reader);

		return true;
	}

	public synchronized void activateReader(EvEventReader<T> reader) {
		int portIndex = reader.getConnectedPort();

		if (!isValidOutputPortIndex(portIndex)) {
			throw new IndexOutOfBoundsException("Tried to activate an EvEventReader with an invalid port assignment");
		}

		SharedBufferOutputPort<T> sbPort = (SharedBufferOutputPort<T>) ports.get(portIndex);

		synchronized (maskLock) {
			// Activating a port that is already set has no effect, so the read position of an
			// active reader is never reset.
			if (!readersMask.get(portIndex)) {
				readersMask.set(portIndex);
				// A newly activated reader starts at the current write position and does not see
				// events written before it.
				sbPort.readBlock = writeBlock;
				sbPort.readIndex = writeIndex;

				sbPort.readBlock.getFlags().set(portIndex);

				if (LogUtil.isLoggable(clazz, LogUtil.DEBUG)) {
					String msg = "Reader " + reader.name + " is active on output port " + portIndex;
					LogUtil.debug(clazz, msg);
				}
			}
		}
	}

	public synchronized void deactivateReader(EvEventReader<T> reader) {
		int portIndex = reader.getConnectedPort();

		if (!isValidOutputPortIndex(portIndex)) {
			throw new IndexOutOfBoundsException("Tried to deactivate an EvEventReader with an invalid port assignment");
		}

		boolean currentlyActive;

		synchronized (maskLock) {
			currentlyActive = this.readersMask.get(portIndex);
			this.readersMask.clear(portIndex);
		}

		if (currentlyActive == true) {

			SharedBufferOutputPort<T> sbPort = (SharedBufferOutputPort<T>) ports.get(portIndex);

			// Work forward to writeBlock and clear each bit for the given
			// port. If an output block is empty then
			// remove it from the chain.

			while (sbPort.readBlock != writeBlock) {
				// A block finished after the mask was cleared has no flag for this port, and the
				// writer has already uncounted it.
				boolean flagged = sbPort.readBlock.getFlags().get(portIndex);
				sbPort.readBlock.clearFlag(portIndex);

				SharedBufferBlock<T> nextReadBlock = sbPort.readBlock.next;

				if (flagged && sbPort.readBlock.getFlags().isEmpty()) {
					// Instead of fully deleting the block, remove reference to the next.
					// Set this reference to null
					// so that if there is another thread accessing this block
					// it will get a NullReference... Instead of going into the wild
					// and getting a referece to the wrong block...

					sbPort.readBlock.next = null;
					numberOfBlocks.decrementAndGet();
				}
				sbPort.readBlock = nextReadBlock;
			}
			// A deactivated port keeps no reference to the chain.
			sbPort.readBlock = null;

			if (LogUtil.isLoggable(clazz, LogUtil.DEBUG)) {
				String msg = "Reader " + reader.name + " is inactive on output port " + portIndex;
				LogUtil.debug(clazz, msg);
			}
		}
	}
	
	public boolean canAddAnotherBlock() {
		int blocksInUse = numberOfBlocks.get();
		long freeMemory = heapStatus.freeMemory();
		LogUtil.debug(clazz, blocksInUse, " blocks currently in use. Max allowed is ", maxNumberOfBlocks,
				". Free memory is currently = " + freeMemory, null);
		// Three checks must all pass: the block limit, the minimum share of free heap, and the
		// absolute number of free bytes.
		if (blocksInUse < maxNumberOfBlocks) {
			int percentageFree = 100 - (int)heapStatus.percentOfMemoryUsed();
			if(percentageFree >= minFreeMemoryPercentage) {
				// The estimate allows for the block itself, WORST_CASE_BYTES_PER_EVENT per event
				// and SAFETY_SPACE. Example: blockSize 1000 gives 1000 + 2048000 + 4096000 =
				// 6145000 bytes.
				long minimumNeeded = blockSize + (blockSize * WORST_CASE_BYTES_PER_EVENT) + SAFETY_SPACE;
				LogUtil.debug(clazz, "Free memory = ", freeMemory, " bytes. Minimum needed for another block = ",
						minimumNeeded, null);
				if (freeMemory >= minimumNeeded) {
					return true;
				} else {
					LogUtil.info(clazz, freeMemory, " heap bytes free, but ",
							minimumNeeded, " bytes are required to allocate another block", null);
				}
			} else {
				LogUtil.info(clazz, percentageFree, "% of the heap is free, but ",
						minFreeMemoryPercentage, "% is required to allocate another block", null);
			}
		}
		return false;
	}

	/**
	 * Find a port that is currently unused
	 * 
	 * @return the port index or -1
	 */
	int getAvailablePort() {
		// Search for a port without a registered reader, starting at index
		// number_of_fixed_ports.

		for (int i = number_of_fixed_ports; i < getNumPorts(); i++) {
			if (!readerMap.containsKey(i)) {
				return i;
			}
		}
		return -1;
	}// End of getAvailablePort

	public synchronized boolean unregisterReader(EvEventReader<T> reader) {
		int connectedPort = reader.getConnectedPort();

		if (!isValidOutputPortIndex(connectedPort)) {
			LogUtil.warn(clazz, "Tried to unregister an invalid output port number ", connectedPort, ".", null);
			return false;
		}
		Integer portNum = connectedPort;
		EvEventReader<T> registeredReader = readerMap.get(portNum);
		if (registeredReader == null) {
			LogUtil.warn(clazz, "Cannot unregister reader " + reader.name + ". Port " + connectedPort
					+ " is not connected.");
			return false;
		}
		if (!registeredReader.equals(reader)) {
			LogUtil.warn(clazz, "Cannot unregister reader " + reader.name + ". It is not currently registered.");
			return false;
		}

		SharedBufferOutputPort<T> sbPort = (SharedBufferOutputPort<T>) ports
				.get(connectedPort);
		EvPort.disconnectPorts(sbPort, reader.getPort(EvEventReader.Port.PORT_IN.ordinal()));
		readerMap.remove(portNum);
		// Deactivation comes after removal from readerMap, and both run inside this synchronized
		// method, so the port cannot be handed out again in between.
		this.deactivateReader(reader);
		return true;
	}

	protected void addBlock() {
		// The new block is linked after writeBlock and starts with an empty flag set until the
		// writer fills it.
		SharedBufferBlock<T> newBlock = new SharedBufferBlock<T>(blockSize, writeBlock);
		synchronized (moveWriteLock) {
			writeBlock.next = newBlock;
			numberOfBlocks.incrementAndGet();
		}
	}// End of addBlock().

	/**
	 * Sets the EvSystem this engine component is part of.
	 */
	public void setSystem(EvSystem system) {
		this.system = system;
	}

	/**
	 * Returns the EvSystem this engine component is part of.
	 */
	public EvSystem getSystem() {
		return system;
	}

	/**
	 * Gets the maximum number of blocks.
	 * 
	 * @return the maximum number of blocks
	 */
	public int getMaxNumberOfBlocks() {
		return maxNumberOfBlocks;
	}// End of getMaxNumberOfBlocks

	public void setMaxNumberOfBlocks(int maxBlocks) {
		maxNumberOfBlocks = maxBlocks;
		LogUtil.info(clazz, "Max number of blocks updated to " + maxBlocks);
	}

	/**
	 * Gets the number of blocks currently in use.
	 * 
	 * @return the number of blocks in use
	 */
	public int getNumberOfBlocks() {
		return numberOfBlocks.get();
	}// End of getNumberOfBlocks

	/**
	 * Get the output port based on given index.
	 * 
	 * @param portIndex
	 * @return the output port, or null if the index is not a valid output port
	 */
	public SharedBufferOutputPort<T> getOutputPort(int portIndex) {
		if (isValidOutputPortIndex(portIndex)) {
			return (SharedBufferOutputPort<T>) this.getPort(portIndex);
		}
		return null;
	}

	/**
	 * Utility method to determine if a port is an output port. Only valid for output ports !
	 * 
	 * @param portIndex
	 *            a port index
	 * @return true iff the port index is valid AND is an output port
	 */
	public boolean isValidOutputPortIndex(int portIndex) {
		// Port 0 is the single input port, so output ports start at index 1.
		return portIndex > PORT_INPUT && portIndex < getNumPorts();
	}// End of isValidOutputPortIndex().

	/**
	 * Set ports on this component. One output port is appended after the fixed ports for each real-time reader.
	 */
	@Override
	public void setPorts(List<EvPort<T>> portList) {
		// Create output ports

		number_of_fixed_ports = portList.size(); // portList is a list of initialized fixed ports when this method gets called.
		// One output port is appended for each real-time reader.
		int max_number_of_ports = number_of_fixed_ports + numberOfRealTimeReaders;
		for (int i = number_of_fixed_ports; i < max_number_of_ports; i++) {
			portList.add(new SharedBufferOutputPort<T>(this, i, "Output Port " + i));
		}

		super.setPorts(portList);
	}

	/**
	 * Initialize the SharedBuffer. At this point all components have been linked. Registers an EvEventReader for each
	 * connected output port, looking through a pull filter component if one sits in between.
	 */
	public void initialize() {

		ListIterator<EvPort<T>> it = getPorts().listIterator();
		while (it.hasNext()) {
			int i = it.nextIndex();
			EvPort<T> p = it.next();

			if (!(p instanceof SharedBufferOutputPort))
				continue;

			SharedBufferOutputPort<T> sbo = (SharedBufferOutputPort<T>) p;

			EvPort<T> cp = sbo.getConnectedPort(0);
			if (null != cp) {
				// if next component is a filter - make sure its covered.
				EvPullFilterComponent fc = null;

				// When a pull filter sits in between, the reader is the component on the filter's
				// output side, and that filter is handed to the reader.
				if (cp.getOwner() instanceof EvPullFilterComponent) {
					fc = (EvPullFilterComponent) cp.getOwner();

					EvPort<Event> pp = fc.getPort(EvFilterComponent.PORT_OUTPUT);
					cp = (EvPort<T>) pp.getConnectedPort(0);
				}

				EvEventReader<T> reader = (EvEventReader<T>) cp.getOwner();
				// give the reader its filter component
				if (fc != null)
					reader.setFilterComponent(fc);
				readerMap.put(i, reader);

				synchronized (maskLock) {
					readersMask.set(i);
					reader.setConnectedPort(i);

					LogUtil.info(clazz, "Registered new reader: ", reader.name, " (" + readersMask + ")", null);

					// The reader starts at the current write position, as in activateReader.
					sbo.readBlock = writeBlock;
					sbo.readIndex = writeIndex;
				}
			}// end of port connect check
		}// End of port iterator..
	}// End of initialize()

	@Override
	public void initStats() {
		super.initStats();
		qStats = new EvQueueStatistics();
		qStats.setQueueMaxSize(maxNumberOfBlocks);
		statsContainer.addStatistics(qStats);
	}

	@Override
	public void updateStats(long updateTime) {
		super.updateStats(updateTime);
		qStats.setQueueSize(numberOfBlocks.get());
		qStats.setQueueMaxSize(maxNumberOfBlocks);
	}
	/**
	 * Replaces the source of heap status information.
	 * @param heapStatus
	 */
	void setHeapStatus(HeapStatus heapStatus) {
		this.heapStatus = heapStatus;
	}
}
