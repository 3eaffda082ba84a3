/*
 * Spreads records across a fixed set of indexer threads, each fed by its own bounded queue.
 * addRecord hands records to the queues in turn. commit and close place one marker on every queue,
 * so each thread sees the marker after the records queued before it. The constructor starts the
 * threads and publishes their index directories as the indexDirs property.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PartitionMultiThreadWriter extends PartitionWriter {

	public static final int NO_OF_INDEXERS = 2;
    public static final int INDEXING_BUFFER_SIZE = 2048;
    
    private static final Class<PartitionMultiThreadWriter> clazz = PartitionMultiThreadWriter.class;

    protected BlockingQueue<EventWrapper>[] _evQ;
    protected IndexerThread[] _indexerThreads;
    protected boolean _run;
    protected int _evQToInsert = 0;
    protected final int _noOfIndexers;
    boolean _useCompression;

    protected PartitionMultiThreadWriter(Store store, String eventName, String applicationName, boolean useCompression) {
        super(store, eventName, applicationName);
    	_useCompression = useCompression;
        _noOfIndexers = NO_OF_INDEXERS;
        // Raw array of generic queues. Each slot holds up to INDEXING_BUFFER_SIZE wrappers, and
        // put blocks once a slot is full, which holds the caller to the indexers' pace.
        _evQ = new ArrayBlockingQueue[_noOfIndexers];
        _indexerThreads = new IndexerThread[_noOfIndexers];
        _evQToInsert = 0;
        for( int i=0; i<_noOfIndexers; i++) {
            _evQ[i] = new ArrayBlockingQueue<EventWrapper>( INDEXING_BUFFER_SIZE );
            _indexerThreads[i] = new IndexerThread(this, "" + i, _evQ[i], "IndexerThread_" + i);
            _indexerThreads[i].start();
        }
        // Joins each thread's index directory with commas; for example, directories d0 and d1 give
        // "d0,d1".
        StringBuilder sb = new StringBuilder();
        for (IndexerThread it : _indexerThreads)  {
            if( sb.length() > 0 ) {
                sb.append(",");
            }
            sb.append(it.getIndexDir());
        }
        setProperty("indexDirs", sb.toString());
    }

    @Override
    protected void addRecord(QueryRecord record) throws IOException {
        EventWrapper evWrapper = new EventWrapper( EventWrapper.DataType.RECORD, record );
        _count++;
        try {
            _evQ[ _evQToInsert ].put(evWrapper);
            // Round robin: with two indexers the target goes 0, 1, 0, 1, so records alternate
            // between the queues.
            _evQToInsert = ++_evQToInsert % _noOfIndexers;
        } catch (InterruptedException e) {
            LogUtil.error(clazz.getName(), "Indexer InterruptedException", e);
        }
    }

    @Override
    public void commit() throws IOException {
        EventWrapper evContainer = new EventWrapper( EventWrapper.DataType.COMMIT, null );
        try {
            for( BlockingQueue<EventWrapper> q: _evQ ) {
                // The same COMMIT wrapper goes on every queue. An interrupt ends the loop, so the
                // later queues may not receive it.
                q.put(evContainer);
            }
        } catch (InterruptedException e) {
            LogUtil.error(clazz.getName(), "Indexer InterruptedException", e);
        }
    }

    @Override
    protected boolean initialized() {
        return ( null != _indexerThreads );
    }

    @Override
    public synchronized void close() {
        try {
            // The parent close runs first. Then each queue gets a CLOSE marker behind whatever it
            // already holds.
            super.close();

            EventWrapper evContainer = new EventWrapper( EventWrapper.DataType.CLOSE, null );
            for( BlockingQueue<EventWrapper> q: _evQ ) {
                q.put(evContainer);
            }
        } catch ( Exception e ) {
            LogUtil.error(clazz.getName(), "error when closing partition ", e);
        }
    }
}
