/*
 * Admits client query tasks into a shared map up to a fixed count, hands each admitted task to the
 * subclass's execute, and removes tasks through unmanageTask, which calls finishTask. A background
 * thread started in the constructor scans the same map about once a second. It softens the results
 * of idle tasks and unmanages tasks idle for too long. Each access to the map synchronizes on the
 * map itself. setStop ends that thread and shuts down the executor shared with subclasses.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.engine.component.EvComponent;
import com.cisco.smx.eventing.event.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ClientRequestManager extends EvComponent<Event>
{
    private Map<String, ClientTask> tasks = new HashMap<String, ClientTask>();
    private Thread idleKiller = null;
    private IdleKiller idleKillerRunnable = null;
    /**
     * Both defaults are replaced by the constructor; maxTask caps how many tasks the map holds at
     * once.
     */
    private int maxTask = 1;
    private int maxBufferSize = 500;
    /**
     * Five-thread pool open to subclasses; setStop shuts it down with shutdownNow, after which new
     * submissions are rejected.
     */
    protected ExecutorService executorService = Executors.newFixedThreadPool(5);

    public ClientRequestManager(String name, int maxTask, int maxBufferSize){
    	super(name);
        this.maxTask = maxTask;
        this.maxBufferSize = maxBufferSize;
        // Idle limit of 60000 ms: a task untouched for more than 60 s is softened, and one
        // untouched for more than 120 s is unmanaged.
        idleKillerRunnable = new IdleKiller(this, 60000);
        idleKiller = new Thread(idleKillerRunnable);
        idleKiller.start();
    }

    public int getMaxBufferSize(){
        return maxBufferSize;
    }
    
    protected abstract void execute(ClientTask task);

    public abstract Future<?> executeQuery(ClientTask task);

    protected abstract void finishTask(ClientTask task);

    /* Start the task, and return the task ID, return null if not successful */
    public String manageTask(ClientTask task)
    {
    	boolean added = false;
        // Touched before insertion so the idle scan cannot see a zero access time, which would
        // make the task look idle since the epoch and get it killed at once.
        task.touchAccessTime();
        synchronized (tasks) {
            if (tasks.size() < maxTask) {
                // Clamps the buffer to the manager limit; for example, a request for 1000 with a
                // limit of 500 runs with 500.
                if (task.getBufferSize() > getMaxBufferSize()) {
                    task.setBufferSize(getMaxBufferSize());
                }
                tasks.put(task.getID(), task);
                added = true;
            }
        }
        // execute runs outside the lock, so a long subclass call does not block other callers or
        // the idle scan.
        if (added) {
            execute(task);
            return (task.getID());
        } else {
            return null;
        }
    }

    public void setStop()
    {
        // The flag ends the loop at its next check, and the interrupt cuts short the one-second
        // sleep so run leaves through its catch.
        idleKillerRunnable.stopped = true;
        idleKiller.interrupt();
        executorService.shutdownNow();
    }

    public void unmanageTask(String id)
    {
        // finishTask is called while the map lock is held, including when the idle thread
        // unmanages a task.
        synchronized (tasks) {
            if (tasks.containsKey(id)) {
                ClientTask task = tasks.remove(id);
                if (task != null) {
                    finishTask(task);
                }
            }
        }
    }

    public ClientTask getTask(String id)
    {
		ClientTask t = null;
        synchronized (tasks) {
				t = tasks.get(id);
        }
		return t;
    }

    private class IdleKiller implements Runnable
    {
        private int maxIdleTime = 0;
        private ClientRequestManager manager;
	private boolean stopped = false;

        public IdleKiller(ClientRequestManager manager, int maxIdleTime)
        {
            this.manager = manager;
            this.maxIdleTime = maxIdleTime;
        }

        @Override
        public void run()
        {
            while (!stopped) {
                synchronized (tasks) {
                    Set<String> keys = tasks.keySet();
                    List<String> deadTasks = new ArrayList<String>();
                    long now = System.currentTimeMillis();
                    for (String key : keys) {
                        ClientTask t = tasks.get(key);
                        long lastTouched = now - t.getAccessTime();
                        // Example with the 60000 ms limit: 90 s idle softens the task's results
                        // and 130 s idle kills it. Exactly 60 s or exactly 120 s matches neither
                        // branch on that pass.
                        if (lastTouched > maxIdleTime && lastTouched < 2 * maxIdleTime) {
                            t.softenResourceReference();
                        } else if (lastTouched > 2 * maxIdleTime) {
                            LogUtil.getLogger().info(
                                    "Killing long running query: " + key);
                            deadTasks.add(key);
                        }
                    }
                    // Removal waits until the key loop ends because removing entries while
                    // iterating the key set would break the iteration. The lock is reentrant, so
                    // unmanageTask can take it again here.
                    for (String dead_key : deadTasks) {
                        manager.unmanageTask(dead_key);
                    }
                }
                try {
					if (!stopped)
						Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.logException(e);
                    break;
                }
            }
        }
    }

}
