package com.cisco.smx.reporting.monitor.server.datacollection;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.device.DeviceUtils;
import com.cisco.smx.reporting.monitor.common.HPMDeviceSchedulerInterface;
import com.cisco.smx.reporting.monitor.server.common.HPMCommunicationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.Model;

/**
 * This is the scheduler which handles the trigger for each device and spawns
 * commands for each device that is required. It maintains a list of scheduled
 * devices so that can be triggered at regular intervals
 */
public class HPMDeviceScheduler implements HPMDeviceSchedulerInterface {

	HPMDeviceMonitor deviceMonitor = null;
	ScheduledThreadPoolExecutor schedulerExecutor = null;
	private static int NUMBER_SCHEDULER_THREADS = 20;

	private static HPMDeviceScheduler hpmScheduler = new HPMDeviceScheduler();

	private HashMap<Long, Future> simpleTaskRegister = new HashMap<Long, Future>();
	private HashMap<Long, Future> compoundTaskRegister = new HashMap<Long, Future>();

	private static Integer FOVER_CLI_COMMAND = 5020;

	private static Class<?> clazz = HPMDeviceScheduler.class;
	
	static {
		NUMBER_SCHEDULER_THREADS = HPMCommunicationProperties
				.getHPMSchedulerCount();
	}

	private HPMDeviceScheduler() {
		deviceMonitor = HPMDeviceMonitor.getHPMDeviceMonitor();
		schedulerExecutor = new ScheduledThreadPoolExecutor(
				NUMBER_SCHEDULER_THREADS);
	}

	public static HPMDeviceSchedulerInterface getHPMDeviceScheduler() {
		return hpmScheduler;
	}

	/**
	 * This method schedules a command sequence to be executed against a device.
	 * The task is run on the shared scheduler pool at a fixed rate.
	 * 
	 * @param device
	 *            device for which schedule is required
	 * @param commandList
	 *            commands that need to be run for the device. The sequence of
	 *            the command list will determine the sequence in which the
	 *            commands are executed
	 * @param lazyCommandList
	 *            commands that are only added every lazySkipCount poll cycles
	 * @param repeatInterval
	 *            the frequency for polling the device
	 * @param lazySkipCount
	 *            the frequency in terms of poll cycles after which lazy
	 *            commands are called
	 */
	public void scheduleDeviceForCommands(final Model.Device device, final List<Integer> commandList,
			final List<Integer> lazyCommandList, final long repeatInterval,
			final int lazySkipCount) {

		// Each scheduled device gets its own task object, so pollCycleCount is per device and kept
		// across runs.
		Runnable task = new Runnable() {

			Model.Device deviceObj = device;

			List<Integer> commandListObj = commandList;
			List<Integer> lazyCommandListObj = lazyCommandList;
			int lazySkipCountObj = lazySkipCount;

			int pollCycleCount = 0;

			public void run() {
				// make a modifiable copy for manipulation as underlying commmand list given by caller may be immutable
				List<Integer> pollCommandList = new ArrayList<Integer>(commandListObj.size());
				pollCommandList.addAll(commandListObj);
				if (lazyCommandListObj != null && lazyCommandListObj.size() > 0) {
					// lazySkipCount must be positive when lazy commands are given: zero makes the
					// modulo throw, which stops this fixed-rate task. With 3, lazy commands go
					// with started cycles 0, 3, 6 and so on.
					pollCycleCount = pollCycleCount % lazySkipCountObj;
					if (pollCycleCount == 0) {
						pollCommandList.addAll(lazyCommandListObj);
					}
				}

				// failover CLI is polled only for logical devices and HA standby devices
				if(!((DeviceUtils.isLogicalDevice(device)) || DeviceUtils.isDeviceHAStandby(device))){

					// FOVER_CLI_COMMAND is an Integer, so this calls remove(Object) and drops the
					// first matching id; an int would remove by index.
					pollCommandList.remove(FOVER_CLI_COMMAND);
				}

				// Returns false while the previous cycle is still running. That run is skipped and
				// does not count toward the lazy cadence.
				boolean status = deviceMonitor.startCommandListForDevice(
						deviceObj, pollCommandList);
				LogUtil.debug(clazz.getName(),
						" scheduled device for device ["
								+ deviceObj.getHostname() + "] for commands ["
								+ pollCommandList + "] for pollCycle "
								+ pollCycleCount + " was " + status);
				if (status == true)
					pollCycleCount += 1;
			}

		};

		// First run is immediate, then every repeatInterval ms. Runs of one task never overlap,
		// and an exception from run stops later runs.
		ScheduledFuture future = schedulerExecutor.scheduleAtFixedRate(task, 0,
				repeatInterval, TimeUnit.MILLISECONDS);

		simpleTaskRegister.put(device.getUid(), future);

	}

	/**
	 * This method schedules a command sequence to be executed against a compound
	 * device. After the given delay time, a fixed rate schedule is initiated for that 
	 * compound device.
	 * 
	 * @param device
	 *            compound device for which schedule is required
	 * @param commandList
	 *            commands that need to be run for the device. The sequence of
	 *            the command list will determine the sequence in which the
	 *            commands are executed
	 * @param lazyCommandList
	 *            commands that are only added every lazySkipCount poll cycles
	 * @param repeatInterval
	 *            the frequency for polling the device
	 * @param lazySkipCount
	 *            the frequency in terms of poll cycles after which lazy
	 *            commands are called
	 * @param delay
	 * 			  the initial delay given after which the schedule gets created
	 */
	public void scheduleCompoundDeviceForCommands(final Model.Device device, final List<Integer> commandList,
			final List<Integer> lazyCommandList, final long repeatInterval,
			final int lazySkipCount, long delay) {

		Runnable task = new Runnable() {
			int pollCycleCount = 0;
			Model.Device deviceObj = device;

			List<Integer> commandListObj = commandList;
			List<Integer> lazyCommandListObj = lazyCommandList;
			int lazySkipCountObj = lazySkipCount;
		

			public void run() {
				
				List<Integer> pollCommandList = null;

				// Lazy commands are added when pollCycleCount is a multiple of lazySkipCount, in a
				// new list so the caller's list is not changed.
				if (lazyCommandListObj != null && lazyCommandListObj.size() > 0
						&& pollCycleCount % lazySkipCountObj == 0) {
					pollCommandList = new ArrayList<Integer>();
					pollCommandList.addAll(commandListObj);
					pollCommandList.addAll(lazyCommandListObj);
				} else {
					pollCommandList = commandListObj;
				}
				boolean status = false;
				LogUtil.debug(clazz.getName(),
						" scheduled device for device ["
								+ deviceObj.getHostname() + "] for commands ["
								+ pollCommandList + "] for pollCycle "
								+ pollCycleCount + " was " + status);
				if (status == true)
					pollCycleCount += 1;
			}

		};
		
		// The first run waits delay ms.
		ScheduledFuture future = schedulerExecutor.scheduleAtFixedRate(task, delay,
				repeatInterval, TimeUnit.MILLISECONDS);

		compoundTaskRegister.put(device.getUid(), future);

	}

	/**
	 * Shuts down the scheduler and the poll queue handler
	 */
	public void shutDown() {
		LogUtil.debug(clazz.getName(), "started shutdown");
		// shutdownNow interrupts running poll tasks and drops pending runs before the
		// communication engine is shut down.
		schedulerExecutor.shutdownNow();
		deviceMonitor.shutdown();
	}

	public boolean isTerminated() {
		return schedulerExecutor.isTerminated() && deviceMonitor.isTerminated();
	}

	@Override
	public synchronized void removeDevice(long deviceId) {
		//Assumption is that devices that are removed do not have actively driving commands.
		// commands issued will time out and that is fine. If used later to remove active devices
		// the inflight commands need to be removed.

		Future future = simpleTaskRegister.get(deviceId);

		if (future != null) {
			// false lets a run already in progress finish; purge then drops the cancelled task
			// from the executor queue.
			future.cancel(false);
			schedulerExecutor.purge();
			LogUtil.debug(clazz.getName(), "removed device " + deviceId);
		}

	}
	
	@Override
	public synchronized void removeCompoundDevice(Model.Device device) {
		//Assumption is that devices that are removed do not have actively driving commands.
		// commands issued will time out and that is fine. If used later to remove active devices
		// the inflight commands need to be removed.

		Future future = compoundTaskRegister.get(device.getUid());

		if (future != null) {
			future.cancel(false);
			schedulerExecutor.purge();
			LogUtil.debug(clazz.getName(), "removed compound device " + device.getHostname());
		}

	}

}
