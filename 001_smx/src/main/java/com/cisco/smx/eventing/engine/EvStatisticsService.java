/*
 * Collects event-server statistics on a shared daemon timer and writes them to a dedicated log
 * file. When enabled, the constructor sets up the file logger and schedules two tasks after a 3 s
 * delay. UpdateValues runs every updatePeriod: it refreshes the stats of the event system, the
 * shared buffer and each registered component, computes overall, instantaneous and recent EPS from
 * the buffer's incoming count, and writes a brief summary when debug logging is on.
 * PrintDetailedStatsTask runs every statsInterval and writes per-reader stats. The event system
 * and components must be set before the first update runs, since run uses them without null
 * checks.
 */
package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.HeapStatus;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.component.EvEventReader;
import com.cisco.smx.eventing.engine.component.EvRunnableComponent;
import com.cisco.smx.eventing.engine.sharedbuffer.SharedBuffer;
import com.cisco.smx.eventing.engine.stats.EvComponentStatistics;
import com.cisco.smx.eventing.engine.stats.EvQueueStatistics;
import com.cisco.smx.eventing.engine.stats.EvStatisticsContainer;
import com.cisco.smx.eventing.engine.stats.EvSystemStatistics;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class EvStatisticsService {

    /**
     * Optional; when null, the update and the brief summary skip every buffer and EPS figure.
     */
    private SharedBuffer<QueryRecord> sharedBuffer;

    private EvEventSystem evEventSystem;

    private UpdateValues updateTimerTask;

    private PrintDetailedStatsTask detailedStatsTask;

    /**
     * Static, so all instances share one timer; shutdown cancels only this instance's tasks, so
     * the timer stays usable for later instances.
     */
    private static Timer timer = new Timer(true /* shall be a daemon thread */);

    private long updatePeriod;

    private long statsInterval;

    private EvStatisticsContainer sharedBufferStats;

    private EvStatisticsContainer systemStats;

    private EvStatisticsContainer syslogParserStats;

    /**
     * Rebuilt on each update, so it always holds the figures of the latest run.
     */
    private String componentStatStr = "";

    private NumberFormat nf;

    /**
     * Iterated by each update without a null check, so it must be set before the first run.
     */
    private ConcurrentHashMap<String, EvRunnableComponent<? extends QueryRecord>> mComponents = null;

    private Logger statsLogger;
    static final String clazz = EvStatisticsService.class.getName();

    public EvStatisticsService(boolean enabled, long updatePeriod, String logFilePattern,
            int maxLogFileSize, int maxLogFiles, long statsInterval) throws IOException {

        // When disabled, nothing is scheduled and the logger and number format stay unset.
        if (enabled) {
            this.updatePeriod = updatePeriod;
            this.statsInterval = statsInterval;
            nf = NumberFormat.getInstance();
            // Component EPS is shown with at most one fraction digit, e.g. 12.34 as 12.3.
            nf.setMaximumFractionDigits(1);
            statsLogger = LogUtil.getLogger("EventServerStatistics");
            // Stops records from also reaching parent handlers, so the stats go only to the file.
            statsLogger.setUseParentHandlers(false);
            // Rotates across maxLogFiles files of up to maxLogFileSize bytes each, appending to
            // existing files.
            statsLogger.addHandler(new FileHandler(logFilePattern, maxLogFileSize, maxLogFiles,
                    true /* sets append to true */));
            startTimerTask();
        }
    }

    public SharedBuffer<QueryRecord> getSharedBuffer() {
        return sharedBuffer;
    }

    public void setSharedBuffer(SharedBuffer<QueryRecord> sharedBuffer) {
        this.sharedBuffer = sharedBuffer;
    }

    public EvEventSystem getEvEventSystem() {
        return evEventSystem;
    }

    public void setEvEventSystem(EvEventSystem evEventSystem) {
        this.evEventSystem = evEventSystem;
    }

    public void setComponents(ConcurrentHashMap<String, EvRunnableComponent<? extends QueryRecord>> components) {
        mComponents = components;
    }

    public class UpdateValues extends TimerTask {
        /**
         * Baseline count 0 and the creation time make eps the average since this task was created.
         */
        public long initialCount = 0;
        public long instInitialCount = 0;
        private long initialTime = new Date().getTime();
        private long instInitialTime = new Date().getTime();
        private long eps = 0;
        private long instEps = 0;

        /**
         * Each point spans at least one second, so a full history covers at least ten minutes.
         */
        private static final int MAX_HISTORIC_DATA_POINTS = 600;

        /**
         * One sample: events seen over a span of milliseconds; increment and decrement keep a
         * running total in step with the history.
         */
        private class DataPoint {
            protected long mEventCount;
            protected long mDurationInMilliseconds;

            DataPoint(long eventCount, long durationInMilliseconds) {
                mEventCount = eventCount;
                mDurationInMilliseconds = durationInMilliseconds;
            }

            long getEventCount() {
                return mEventCount;
            }

            long getDuration() {
                return mDurationInMilliseconds;
            }

            void increment(DataPoint dp) {
                mEventCount += dp.mEventCount;
                mDurationInMilliseconds += dp.mDurationInMilliseconds;
            }

            void decrement(DataPoint dp) {
                mEventCount -= dp.mEventCount;
                mDurationInMilliseconds -= dp.mDurationInMilliseconds;
            }
        }

        /**
         * Newest points are added at the front, so the oldest sit at the back for eviction.
         */
        private ArrayDeque<DataPoint> mHistory = new ArrayDeque<DataPoint>(
                MAX_HISTORIC_DATA_POINTS);
        /**
         * Sum of all points in mHistory, kept current so recent EPS needs no loop over the
         * history.
         */
        private DataPoint mHistoryTotals = new DataPoint(0, 0);

        @Override
        public void run() {

            // take the current time for the same values to be used by all the components
            long currTime = System.currentTimeMillis();

            // Every stat update in this run uses the same time stamp, so all figures line up.
            evEventSystem.updateStats(currTime);
            systemStats = evEventSystem.getStatistics();

            if (sharedBuffer != null) {

                sharedBuffer.updateStats(currTime);

                sharedBufferStats = sharedBuffer.getStatistics();

                // EPS is computed from the incoming event count of the SharedBuffer
                EvComponentStatistics sbCompStat = (EvComponentStatistics) sharedBuffer
                        .getStatistics(EvComponentStatistics.class);
                long rollingAverageEPS = calculateEPS(sbCompStat.getEventCountIn());
                EvSystemStatistics sysStat = (EvSystemStatistics) systemStats
                        .getStatistics(EvSystemStatistics.class);
                sysStat.setInstantaneousEps(instEps);
                sysStat.addTotalInstEps(instEps);
                sysStat.setRollingAvgEps(rollingAverageEPS);
                // Recent EPS averages the history totals: e.g. 4500 events over 3000 ms gives
                // 1500.
                sysStat.setRecentEps(
                        (mHistoryTotals.getEventCount() * 1000) / mHistoryTotals.getDuration(),
                        mHistoryTotals.getDuration());
            }

            // Each component refreshes its own stats and EPS, and one line per component is
            // appended to the text that getBriefStats prints.
            Iterator<String> compNames = mComponents.keySet().iterator();
            componentStatStr = "";

            while (compNames.hasNext()) {
                String compName = compNames.next();
                EvRunnableComponent<? extends QueryRecord> compo = mComponents.get(compName);
                compo.updateStats(currTime);
                compo.calculateEPS();
                componentStatStr += compName + " EPS : " + nf.format(compo.getEvEps()) + "\n";
            }

            // The brief summary is written only when this class's logger allows debug.
            if (LogUtil.getLogger(clazz).isLoggable(LogUtil.DEBUG))
                logBriefStats();
        }

        /**
         * Returns the average since creation and, at most once per second, also refreshes instEps
         * and records a history point. Example: count 5000 with the last sample at 3000 taken 2000
         * ms earlier gives instEps 1000. Equal times return the cached eps to avoid dividing by
         * zero.
         */
        private long calculateEPS(long count) {
            long now = new Date().getTime();
            if (now == initialTime) {
                return eps;
            }
            // Inside a second of the last sample, instEps keeps its previous value, which run
            // still reports.
            if (now >= instInitialTime + 1000) {
                long countDelta = count - instInitialCount;
                long timeDelta = now - instInitialTime;
                instEps = (countDelta * 1000) / timeDelta;
                instInitialTime = now;
                instInitialCount = count;
                addHistoricDataPoint(countDelta, timeDelta);
            }
            eps = ((count - initialCount) * 1000) / (now - initialTime);
            return eps;
        }

        private void addHistoricDataPoint(long eventCount, long duration) {
            // Once full, the oldest point is evicted and subtracted, so the totals stay equal to
            // the sum of the history.
            if (mHistory.size() == MAX_HISTORIC_DATA_POINTS) {
                mHistoryTotals.decrement(mHistory.removeLast());
            }
            DataPoint dp = new DataPoint(eventCount, duration);
            mHistory.addFirst(dp);
            mHistoryTotals.increment(dp);
        }
    }



    /**
     * Writes the detailed per-reader stats each statsInterval.
     */
    private class PrintDetailedStatsTask extends TimerTask
    {
        @Override
        public void run() {
            logDetailedStats();
        }
    };

    private void writeToStatFile(String s) {
        // A null string is ignored; an empty one is still written.
        if (s != null)
            statsLogger.info(s);
    }

    public void logBriefStats() {
        writeToStatFile(getBriefStats());
    }

    public void logDetailedStats() {
        writeToStatFile(getDetailedReaderStats());
    }

    /**
     * Reads the figures stored by the latest update run; without a shared buffer, only the
     * component EPS lines appear.
     */
    public String getBriefStats() {
        HeapStatus heap_status = HeapStatus.getHeapStatus();
        // 2^20 bytes per MB.
        double oneMeg = 1048576.0;

        StringBuilder sb = new StringBuilder("\n");
        if (sharedBuffer != null) // Only display the following if there is a sharedBuffer
        {
            sb.append("THROTTLE: ");
            sb.append(getThrottlingState());
            sb.append(" IN: ");
            sb.append(getSharedBufferEventInCount());
            sb.append(" USED:");
            sb.append(getSharedBufferedPercentageUsed());
            sb.append("%");
            sb.append(" INST EPS : ");
            sb.append(getInstantaneousEps());
            sb.append(" ROLLING EPS: ");
            sb.append(getRollingAverageEps());
            sb.append("\nRECENT EPS: ");
            sb.append(getRecentEps());
            sb.append(" during the past ");
            sb.append(Util.formatMilliseconds(getRecentEpsDuration()));
            sb.append("\n");
            DecimalFormat df = new DecimalFormat("#.##");
            sb.append("Max heap memory: ");
            double max_memory = heap_status.maxMemory() / oneMeg;
            sb.append(df.format(max_memory));
            sb.append(" MB\n");
            sb.append("Total heap memory: ");
            double total_memory = heap_status.totalMemory() / oneMeg;
            sb.append(df.format(total_memory));
            sb.append(" MB\n");
            sb.append("Available heap memory: ");
            double available_memory = heap_status.freeMemory() / oneMeg;
            sb.append(df.format(available_memory));
            sb.append(" MB\n");
            sb.append("Used heap memory: ");
            // Used heap is total minus free.
            sb.append(df.format(total_memory - available_memory));
            sb.append(" MB\n");
            sb.append(" Percentage of heap memory used: ");
            sb.append(df.format(heap_status.percentOfMemoryUsed()));
            sb.append("\n");
        }
        sb.append(componentStatStr);

        return sb.toString();
    }

    public String getDetailedReaderStats() {
        // Takes readers from the EvEventSystem singleton, not from the evEventSystem field; an
        // empty list yields an empty string.
        List<EvEventReader<? extends QueryRecord>> comps = EvEventSystem.getInstance()
                .getReaderComponents();
        StringBuilder sb = new StringBuilder ("");
        if (comps.size() > 0) {
            sb.append("\nDetailed Stats : \n");
            for (EvEventReader<? extends QueryRecord> reader : comps) {
                sb.append("  ").append(reader.getName()).append(": ").append(reader
                        .getStatistics().getDisplayString());
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Both tasks first run 3000 ms after scheduling; with Timer.schedule a late run pushes later
     * runs back, and a period of zero or less makes schedule throw IllegalArgumentException.
     */
    public void startTimerTask() {
        updateTimerTask = new UpdateValues();
        // Run update timer task every updatePeriod milliseconds and collect statistics
        timer.schedule(updateTimerTask, 3000, updatePeriod);

        detailedStatsTask = new PrintDetailedStatsTask();
        timer.schedule(detailedStatsTask, 3000, statsInterval);
    }


    public int getSharedBufferSize() {
        return sharedBuffer.getNumberOfBlocks();
    }

    public int getSharedBufferedPercentageUsed() {
        EvQueueStatistics qStats = (EvQueueStatistics) sharedBufferStats
                .getStatistics(EvQueueStatistics.class);
        // Multiplying before dividing keeps small ratios from truncating to 0, e.g. 250 of 1000
        // gives 25.
        return 100 * qStats.getQueueSize() / qStats.getQueueMaxSize();
    }

    public long getSharedBufferEventInCount() {
        return ((EvComponentStatistics) sharedBufferStats
                .getStatistics(EvComponentStatistics.class)).getEventCountIn();
    }

    public long getRollingAverageEps() {
        return ((EvSystemStatistics) systemStats.getStatistics(EvSystemStatistics.class))
                .getRollingAvgEps();
    }

    public long getInstantaneousEps() {
        return ((EvSystemStatistics) systemStats.getStatistics(EvSystemStatistics.class))
                .getInstantaneousEps();
    }

    public long getRecentEps() {
        return ((EvSystemStatistics) systemStats.getStatistics(EvSystemStatistics.class))
                .getRecentEps();
    }

    public long getRecentEpsDuration() {
        return ((EvSystemStatistics) systemStats.getStatistics(EvSystemStatistics.class))
                .getRecentEpsDuration();
    }

    public long getSysLogParserEventCount() {
        return ((EvComponentStatistics) syslogParserStats
                .getStatistics(EvComponentStatistics.class)).getEventCountOut();
    }

    public long getSysLogParserEventDropCount() {
        return ((EvComponentStatistics) syslogParserStats
                .getStatistics(EvComponentStatistics.class)).getEventDropCount();
    }

    public String getThrottlingState() {
        return ((EvQueueStatistics) sharedBufferStats.getStatistics(EvQueueStatistics.class))
                .getThrottleLevel().name();
    }


    public int getReaderLagPercent(EvEventReader<QueryRecord> reader) {
        return ((EvComponentStatistics) reader.getStatistics(EvComponentStatistics.class))
                .getLagPercentage();
    }

    public long getReaderEvCountIn(EvEventReader<QueryRecord> reader) {
        return ((EvComponentStatistics) reader.getStatistics(EvComponentStatistics.class))
                .getEventCountIn();
    }

    public EvSystemStatistics getEventSystemStatistics() {
        return ((EvSystemStatistics) evEventSystem.getStatistics(EvSystemStatistics.class));
    }

    /**
     * Cache of computed short names keyed by the full name.
     */
    private static Map<String, String> shortNames = new HashMap<String, String>();

    /**
     * Keeps the first character plus every later uppercase letter or digit, e.g. "SyslogParser1"
     * becomes "SP1"; null and empty input are returned as is, and results are cached.
     */
    public static String getShortName(String s) {
        if (s == null || s.length() < 1) {
            return s;
        }
        String ret = shortNames.get(s);
        if (ret == null) {
            StringBuilder name = new StringBuilder();
            name.append(s.charAt(0));
            for (int i = 1; i < s.length(); ++i) {
                char ch = s.charAt(i);
                if (Character.isUpperCase(ch) || Character.isDigit(ch)) {
                    name.append(s.charAt(i));
                }
            }
            ret = name.toString();
            shortNames.put(s, ret);
        }
        return ret;
    }


    public static Timer getTimer() {
        return timer;
    }
    
    /**
     * Cancels only this instance's tasks, then purge drops cancelled tasks from the shared timer's
     * queue.
     */
    public void shutdown(){
        if (updateTimerTask != null){
            updateTimerTask.cancel();
        }
        if (detailedStatsTask != null){
            detailedStatsTask.cancel();
        }
        if (timer != null){
            timer.purge();
        }
    }
}
