package com.cisco.smx.reporting;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.store.Partition;
import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.reporting.query.QueryRunner;
import com.cisco.smx.reporting.query.ReportQueryRunner;
import com.cisco.smx.reporting.query.SummarizePagenateQuery;
import com.cisco.smx.reporting.store.ReportStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import model.Model;

public abstract class BucketRotator extends TimerTask {
	final static protected String ROTATION_PROPERTIES = "rotation.properties";
	final static protected String ROTATION_PROPERTIES_HEANDER = "Auto generated rotation status file. Do NOT edit manually.";
	final static protected String LAST_PARTITION = "last_partition";
	protected boolean _started = false;
	protected Timer _timer;
	protected boolean _stop = false;

	protected List<ReportStore> _stores;
	// list of intervals - i['n'] is a multiple of i[n - 1]
	protected List<Long> _intervals;
	// adjustment to interval in 'n' in milliseconds
	protected List<Long> _delays;
	protected List<Long> _rollupCounters = new ArrayList<Long>();
	protected ReportEngineManager _manager;
	protected boolean _autoGC;
	String clazz = BucketRotator.class.getName();

	public BucketRotator() {
		_timer = new Timer();
	}

	public abstract void rotate(ReportEngineManager manager, Store inputStore);

	public abstract void rollup(ReportStore fromStore, ReportStore toStore,
			long interval, long timeStamp);

	void checkRollup(final long currTime) {
		Thread worker = new Thread() {
			@Override
			public void run() {
				synchronized (_rollupCounters) {
				for (int i = 0; i < _rollupCounters.size(); i++) {
					_rollupCounters.set(i, _rollupCounters.get(i) - 1);
					if (LogUtil.isLoggable(clazz, Level.FINEST)) {
						LogUtil.trace(clazz,
								"ROLLUP-Remaining Rollup count for i -", i,
								" is - ", _rollupCounters.get(i), null);
					}
					if (_rollupCounters.get(i) <= 0) {
						rollup(_stores.get(i), _stores.get(i + 1),
								_intervals.get(i + 1), currTime);
						_rollupCounters.set(i, new Long(_intervals.get(i + 1)
								/ _intervals.get(0)));
					}
				}
				}
			}
		};
		worker.start();
	}

	// shortest sleep accepted before the next rotation
	public static final long MIN_SLEEP_TIME = 60 * 1000;
	protected Model.ReportConfiguration.Engine_type supportedEngType = null;

	public void run() {
		long nextTime = System.currentTimeMillis();
		long sleeptime;

		while (!_stop) {
			try {
				_stores.get(0).rotatePartition(
						nextTime - _stores.get(0).getInterval());
				rotate(_manager, _stores.get(0));
				checkRollup(nextTime);

				nextTime = getNextScheduledTime(System.currentTimeMillis(),
						_intervals.get(0), _delays.get(0));
				sleeptime = nextTime - System.currentTimeMillis();
				while (sleeptime < MIN_SLEEP_TIME) {
					LogUtil.warn(clazz,
							"ROLLUP-Sleep time is less than 1 min-",
							sleeptime, null);
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						if (LogUtil.isLoggable(clazz, Level.FINEST)) {
							LogUtil.trace(clazz,
									"BucketRotator sleep error");
						}
					}
					nextTime = getNextScheduledTime(
							System.currentTimeMillis(), _intervals.get(0),
							_delays.get(0));
					sleeptime = nextTime - System.currentTimeMillis();
				}

				if (LogUtil.isLoggable(clazz, Level.FINEST)) {
					LogUtil.trace(clazz, "Rotating "
							+ supportedEngType + " bucket in: ", sleeptime,
							" at: ", new Date(nextTime), null);
				}
				try {
					Thread.sleep(sleeptime);
				} catch (InterruptedException e) {
					if (LogUtil.isLoggable(clazz, Level.FINEST)) {
						LogUtil.trace(clazz,
								"BucketRotator sleep error");
					}
				}
			} catch (Exception ex) {
				LogUtil.error(clazz, "Exception caught: ",
						ex);
			}
		}
	}

	protected long getNextScheduledTime(long currentTime, long interval,
			long delay) {
		long timesSinceEpoch = currentTime / interval;
		return ((timesSinceEpoch + 1) * interval + delay);
	}

	public void startRotation() {
		if (!_started) {
			_started = scheduleFirstRun();
		}
	}

	protected boolean scheduleFirstRun() {
		long nextTime = getNextScheduledTime(System.currentTimeMillis(),
				_intervals.get(0), _delays.get(0));
		if (nextTime != 0) {
			if (LogUtil.isLoggable(clazz, Level.FINEST)) {
				LogUtil.trace(clazz, "Rotating ",
						supportedEngType, " bucket next at:", new Date(
								nextTime), null);
			}
			_timer.schedule(this, new Date(nextTime));

			for (int i = 1; i < _intervals.size(); i++) {
				long nextRollupTime = getNextScheduledTime(
						System.currentTimeMillis(), _intervals.get(i),
						_delays.get(i));
				_rollupCounters.add((nextRollupTime - nextTime) / _intervals.get(0) + 1);
			}
			return true;
		} else {
			return false;
		}
	}

	protected void cleanUp(Store store, long endTime, long interval) {
		List<String> days = store.getDates(endTime - interval, endTime);
		for (String day : days) {
			List<Partition> partitions = store.getPartitionInADay(day);
			for (Partition partition : partitions) {
				try {
					if (partition.getPartitionTimeStamp() < endTime) {
						store.getSystemCommand().rmDir(
								partition.getFullPath());
					}
				} catch (Exception e) {
					// ignore clean up failure
				}
			}
		}
	}

	protected void setRotationStatus(Store store, long endTime) {
		Properties props = new Properties();
		File file = new File(store.getLocation() + File.separator
				+ ROTATION_PROPERTIES);

		OutputStream propsOutStream = null;
		try {
			file.createNewFile();
			props.setProperty(LAST_PARTITION, String.valueOf(endTime));
			propsOutStream = new FileOutputStream(file);
			props.store(propsOutStream, ROTATION_PROPERTIES_HEANDER);
		} catch (Exception e) {
			LogUtil.error(clazz,
					"Unable to write rotation status to store "
							+ store.getLocation(), e);
		} finally {
			if (propsOutStream != null) {
				try {
					propsOutStream.close();
				} catch (IOException ignored) {

				}
				propsOutStream = null;
			}
			file = null;
			props = null;
		}
	}

	class RollupTask implements Runnable {
		private ReportStore _fromStore;
		private ReportStore _toStore;
		private long _interval;
		private long _endTime;

		public RollupTask(final ReportStore fromStore, final ReportStore toStore,
				final long interval, final long endTime) {
			_fromStore = fromStore;
			_toStore = toStore;
			_interval = interval;
			_endTime = endTime;
		}

		public void run() {
			rollup(_fromStore, _toStore, _interval, _endTime);
		}
	}

	class CleanUpTask implements Runnable {
		private Store _store;
		long _endTime;
		long _interval;

		public CleanUpTask(final Store store, final long endTime, final long interval) {
			_store = store;
			_endTime = endTime;
			_interval = interval;
		}

		public void run() {
			cleanUp(_store, _endTime, _interval);
		}
	}
	
	
	public void clearStore(){
		for (Store store: _stores){
			store.clearStore();
		}
	}

	public void stop() {
		_stop = true;
		_timer.cancel();
	}

	public void startRecovery() {
		Thread worker = new Thread() {
			@Override
			public void run() {
				recover(_stores, System.currentTimeMillis());
			}
		};
		worker.start();
	}

	public void recover(List<ReportStore> stores, long endTime) {
		if (stores == null || stores.size() <= 1) {
			return;
		}

		InputStream propsInputStream = null;
		for (int i = 1; i < stores.size(); i++) {
			try {
				Properties props = new Properties();
				File file = new File(stores.get(i).getLocation()
						+ File.separator + ROTATION_PROPERTIES);

				long startTime = 0;
				if (file.exists()) {
					propsInputStream = new FileInputStream(file);
					props.load(propsInputStream);
					String ts = props.getProperty(LAST_PARTITION);
					if (ts != null) {
						try {
							startTime = Long.parseLong(ts);
						} catch (Exception e) {
							LogUtil.warn(clazz,
									"Invalid entry detected in file ",
									file.getCanonicalPath(), ": ", ts, e);
						}
					}
				}
				// no status file: continue after the last partition of this store
				if (startTime == 0) {
					List<String> dates = stores.get(i).getDates(true);
					if (dates.size() > 0) {
						List<Partition> partitions = stores.get(i)
								.getPartitionInADay(
										dates.get(dates.size() - 1));
						if (partitions.size() > 0) {
							Partition p = partitions.get(partitions.size() - 1);
							startTime = p.getPartitionTimeStamp()
									+ stores.get(i).getInterval();
						}
					}
				}
				
				// otherwise start from the first partition of the previous store
				if (startTime == 0) {
					List<String> dates = stores.get(i-1).getDates(true);
					for (String date: dates) {
						List<Partition> partitions = stores.get(i-1)
								.getPartitionInADay(
										date);
						// find first one
						if (null != partitions && partitions.size() > 0) {
							startTime = partitions.get(0).getPartitionTimeStamp();
						}
						
						if (startTime != 0) {
							break;
						}
					}
				}

				if (startTime == 0) {
					// still 0, nothing to recover
					LogUtil.info(clazz, "Store ", stores
							.get(i), " is up to date.", null);
					continue;
				} else {
					// or move to the next rollup interval edge
					startTime = getNextScheduledTime(startTime, stores
							.get(i).getInterval(), 0);
				}

				while (startTime < endTime) {
					rollup(stores.get(i - 1), stores.get(i), stores.get(i)
							.getInterval(), startTime);
					LogUtil.info(clazz,
							"Recovered store "
									+ stores.get(i).getLocation()
									+ "/"
									+ Util
											.getDateFromTimestamp(startTime
													- stores.get(i)
															.getInterval())
									+ "/"
									+ Util.getTimeFromTimestamp(startTime
											- stores.get(i).getInterval()));
					startTime += stores.get(i).getInterval();
				}
			} catch (IOException e) {
				LogUtil.warn(clazz,
						"Error loading rotation property file for ", stores
								.get(i).getLocation(), e);
			} finally {
				if (propsInputStream != null) {
					try {
						propsInputStream.close();
					} catch (IOException e) {

					}
					propsInputStream = null;
				}
			}
		}
	}

	public ReportStore getStore(int index) {
		if (_stores == null) {
			return null;
		}

		return _stores.get(index);
	}

	public long getRotationInterval() {
		return _intervals.get(0);
	}

	public Model.ReportConfiguration.Engine_type getSupportedEngineType() {
		return supportedEngType;
	}
	
	public SummarizePagenateQuery runQuery(final SummarizePagenateQuery query, ReportStore store) {
		// run the query against the given store and wait for it to finish
		final QueryRunner reportQueryRunner = new ReportQueryRunner(query,
				new ReportStore[] { store });
		reportQueryRunner.start();

		while (true) {
			try {
				reportQueryRunner.join();
				break;
			} catch (InterruptedException e) {
				LogUtil.warn(clazz, "Query for ", store.getLocation(), " inturrupted. ",
						"Resume waiting ...", null);
			}
		}
		
		return query;
	}
}
