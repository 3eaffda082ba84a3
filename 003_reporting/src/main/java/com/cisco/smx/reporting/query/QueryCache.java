/*
 * Caches finished query results by task ID. It keeps at most maxTotal entries, with at most
 * maxInMemory of them loaded in memory and the rest held in a querycache directory under the store
 * location. Eviction picks the least recently used entry by last-touch time, either among all
 * entries or among the loaded ones. Reads first reload an on-disk entry, pushing another out of
 * memory if needed. All public methods synchronize on the cache, so map updates and disk work
 * happen one call at a time.
 */
package com.cisco.smx.reporting.query;

import com.cisco.smx.eventing.engine.store.Store;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class QueryCache {

    enum CacheSearchType {
        IN_MEMORY,
        ALL
    }

    /**
     * total is the full record count for the task; records holds only the requested page.
     */
    public static class CachedRecords {
        public int total;
        public List<QueryRecord> records;
    }

    private final int maxInMemory;
    private final int maxTotal;
    private final Store store;
    private final HashMap<String, TaskResults> tasks;
    private final String cacheDir;

    public QueryCache(Store store, int maxInMemory, int maxTotal) {
        this.store = store;
        this.maxInMemory = maxInMemory;
        this.maxTotal = maxTotal;
        // Initial capacity maxTotal with load factor 1.0 means the map never rehashes while it
        // holds at most maxTotal entries, a limit that cacheResult enforces.
        this.tasks = new HashMap<String, TaskResults>(maxTotal, 1.0f);
        this.cacheDir = store.getLocation() + File.separator
                + "querycache";
        // Deletes anything already in the directory, so the cache always starts empty.
        this.cleanupDisk();
    }

    public synchronized void cacheResult(String taskID, 
                                         List<QueryRecord> results) {
        if (results == null) {
            return;
        }
        // Results are cached once per task; a second call with the same ID keeps the first
        // results.
        if (tasks.containsKey(taskID)) {
            return;
        }

        // Example with limits 2 and 10: adding an 11th task first deletes the least recently used
        // entry, including its disk files.
        if (tasks.size() >= maxTotal) {
            String id = getLeastRecentlyUsedTaskID(CacheSearchType.ALL);
            removeTaskResult(id);
        }
        
        // Then, if 2 entries are already loaded, the least recently used loaded entry is moved out
        // of memory.
        if (getTotalInMemory() >= maxInMemory) {
            String id = getLeastRecentlyUsedTaskID(CacheSearchType.IN_MEMORY);
            tasks.get(id).removeFromMemory();
        }
        
        tasks.put(taskID, new TaskResults(taskID, cacheDir, results));
    }

    public synchronized CachedRecords getResults(String taskID,
                                                 List<PagenateQuery.SortByField> sortFields,
                                                 int start, int count) {
        if (!tasks.containsKey(taskID)) {
            return null;
        }
        
        makeSureInMemory(taskID);
        // Checked again because loading may not succeed; the caller then gets null, the same as
        // for an unknown ID.
        if (!tasks.get(taskID).isInMemory()) {
            return null;
        }
        
        CachedRecords ret = new CachedRecords();
        ret.total = tasks.get(taskID).getTotalRecCount();
        // The sort fields are passed through to the entry along with the page bounds.
        ret.records = tasks.get(taskID).getResults(start, count, sortFields);
        return ret;
    }

    public synchronized CachedRecords getResults(String taskID,
                                                 int start, 
                                                 int count) {
        if (!tasks.containsKey(taskID)) {
            return null;
        }
        
        makeSureInMemory(taskID);
        if (!tasks.get(taskID).isInMemory()) {
            return null;
        }
        
        CachedRecords ret = new CachedRecords();
        ret.total = tasks.get(taskID).getTotalRecCount();
        // Same steps as the sorted overload, but the entry is asked for the page without sort
        // fields.
        ret.records = tasks.get(taskID).getResults(start, count);
        return ret;
    }

    private void cleanupDisk() {
        // clean up everything in cacheDir
        store.getSystemCommand().rmDir(cacheDir);
        // ensure cacheDir exists
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void cleanupResultFromDisk(String taskID) {
        // clean up files associate with taskID
    	if(taskID == null || taskID.length() == 0){
    		return;
    	}
        store.getSystemCommand().rmDir(cacheDir + File.separator + taskID);
    }

    private void makeSureInMemory(String taskID) {
        // return immediately if already in memory
        if (tasks.get(taskID).isInMemory()) {
            return;
        }
       
        // unload a task in memory if maxInMemory exceeded
        if (getTotalInMemory() >= maxInMemory) {
            String id = getLeastRecentlyUsedTaskID(CacheSearchType.IN_MEMORY);
            tasks.get(id).removeFromMemory();
        }
        
        // load it from disk into memory
        tasks.get(taskID).loadToMemory();
    }

    private void removeTaskResult(String taskID) {
        // A null ID from an empty scan fails this check, so nothing is removed.
        if (tasks.containsKey(taskID)) {
            cleanupResultFromDisk(taskID);
            tasks.remove(taskID);
        }
    }

    private String getLeastRecentlyUsedTaskID(CacheSearchType searchType) {
        TaskResults oldest = null;
        for (TaskResults tr : tasks.values()) {
            if ((searchType == CacheSearchType.IN_MEMORY && 
                 tr.isInMemory()) || 
                 searchType == CacheSearchType.ALL) {
                // Strict comparison keeps the first entry met on a tie, in HashMap iteration
                // order.
                if (oldest == null || 
                    tr.getLastTouch() < oldest.getLastTouch()) {
                    oldest = tr;
                }
            }
        }
        // Null when no entry qualifies, such as an empty cache, or no loaded entry for IN_MEMORY.
        return oldest != null ? oldest.getTaskID() : null;
    }

    /**
     * Counts by a full scan on each call, so the cost grows with the number of entries, which is
     * at most maxTotal.
     */
    private int getTotalInMemory() {
        int totalInMem = 0;
        for (TaskResults tr : tasks.values()) {
            if (tr.isInMemory()) {
                totalInMem += 1;
            }
        }
        return totalInMem;
    }

}
