/*
 * Runs one index writer on its own thread, fed by a blocking queue of wrapped events. The
 * constructor builds a PartitionFlatWriter through its index-directory constructor, so this writer
 * opens only its own index subfolder and leaves the partition's eps file and record count to the
 * multi-thread writer. The run loop takes one wrapper at a time and dispatches it by type: RECORD
 * adds a document, COMMIT commits, and CLOSE closes the writer and ends the loop. Callers must
 * enqueue a CLOSE wrapper to stop the thread.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;

import java.util.concurrent.BlockingQueue;

public class IndexerThread
        extends Thread
{

    /**
     * Prefix for this indexer's folder under the partition, so an index named "1" is written to
     * "idx1".
     */
    public static final String INDEX_SUB_DIR = "idx";
    private static final Class<IndexerThread> clazz = IndexerThread.class;

    protected boolean _run;
    protected BlockingQueue<EventWrapper> _q;
    protected PartitionFlatWriter _indexer = null;
    private String _idxName;

    IndexerThread(PartitionMultiThreadWriter storeWriter, String name,
            BlockingQueue<EventWrapper> q, String threadName)
    {
        super(threadName);
        _idxName = name;
        _q = q;
        _run = true;

        // The writer does not open its Lucene index yet; that happens lazily on the first
        // addRecord.
        _indexer = new PartitionFlatWriter(storeWriter.getStore(), storeWriter.getDate(),
                storeWriter.getName(), getIndexDir(), storeWriter._useCompression);

    }

    public String getIndexDir()
    {
        return INDEX_SUB_DIR + _idxName;
    }

    @Override
    public void run()
    {
        EventWrapper evWrapper = null;

        while (_run)
        {
            try
            {

                // Blocks until an event arrives. An interrupt while waiting is caught below like
                // any other exception, and the loop then goes back to waiting.
                evWrapper = _q.take();

                process(evWrapper);
            }
            catch (Exception ex)
            {
                // A failing event is logged and dropped, and the thread keeps taking events.
                LogUtil.error(clazz.getName(),
                        "Indexer " + _idxName + " failed while indexing.", ex);

            }

        }

    }

    /**
     * Events of any other type are ignored without logging.
     */
    private void process(EventWrapper evWrapper)
            throws Exception
    {

        if (evWrapper.type == EventWrapper.DataType.RECORD)
        {
            if (_indexer != null)
            {
                _indexer.addRecord(evWrapper.record);
            }

        }
        else if (evWrapper.type == EventWrapper.DataType.COMMIT)
        {
            if (_indexer != null)
            {
                _indexer.commit();
            }
        }
        else if (evWrapper.type == EventWrapper.DataType.CLOSE)
        {
            if (_indexer != null)
            {
                _indexer.close();
            }
            // Ends the run loop after this event, so nothing still in the queue is taken.
            _run = false;

        }

    }

}
