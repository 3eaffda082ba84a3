package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.LimitTokenCountAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * provides a writer to a partition
 */
public class PartitionFlatWriter
        extends PartitionWriter
{
    /**
     * Whether compression is used
     */
    private boolean _useCompression;

    /**
     * Writes the index that holds the stored data
     */
    private IndexWriter _indexWriter = null;
    private static final String LGR = PartitionFlatWriter.class.getName();

    /**
     * Initializes the content provider structures
     * 
     * @param store: The store that contains the partition
     * @param date: The date at which this partition has been opened (start)
     * @param name: The name of the partition
     */
    protected PartitionFlatWriter(Store store, String date, String name, boolean useCompression)
    {
        super(store, date, name);
        _useCompression = useCompression;
        _indexDir = Partition.FOLDER_INDEX;
        _sharesPartition = false;
    }

    /**
     * Relative to the partition path; the default constructor uses Partition.FOLDER_INDEX, index
     * threads use their own sub directory.
     */
    private final String _indexDir;

    /**
     * True for an index thread's writer: its partition's eps file and recCount belong to the
     * multi-thread writer, so initialize() and close() leave them alone.
     */
    private final boolean _sharesPartition;

    protected PartitionFlatWriter(Store store, String date, String name, String indexDir,
            boolean useCompression)
    {
        super(store, date, name);
        _useCompression = useCompression;
        _indexDir = indexDir;
        _sharesPartition = true;
    }

    protected synchronized void addRecord(QueryRecord record)
            throws IOException
    {

        // The index is opened lazily on the first record, so partitions that never receive a
        // record create no index directory.
        if (!initialized())
        {
            initialize();
        }

        // A null record still triggers initialization but is not counted.
        if (record == null)
        {
            return;
        }

        // The count is raised before conversion, so records whose conversion fails are still
        // counted.
        ++_count;

        Document doc = record.convertToDocument();

        if (doc == null)
        {
            LogUtil.debug(LGR,
                    "Could not convert record into document due to some" +
                    "problem. " +
                    "Can not process this record.");
            return;
        }

        _indexWriter.addDocument(doc);
    }

    /**
     * Returns the relative directory in which the index is located.
     * 
     * @return The directory
     */
    protected String getIndexDir()
    {
        return _indexDir;
    }

    public synchronized void commit()
            throws IOException
    {

        // A commit before any record arrives does nothing, since the writer is not yet open.
        if (_indexWriter != null)
        {
            LogUtil.debug(LGR, "commited rec count = " + _count);
            _indexWriter.commit();
        }
    }

    @Override
    protected boolean initialized()
    {
        return _indexWriter != null;
    }

    @Override
    protected void initialize()
            throws IOException
    {

        if (initialized())
        {
            return;
        }
        if (!_sharesPartition)
        {
            super.initialize();
        }

        // Open the index directory

        String fullPath = getFullPath() + File.separator + _indexDir;

        FSDirectory tmpfd = FSDirectory.open(Paths.get(fullPath));

        // The limit token count analyzer is used to interpret the payload as a
        // single big "token".
        // Lucene requires that we use an analyzer anyways. However, in this
        // system an event is not a
        // complex query record but a simple payload, so the analyzer can be
        // simplified

        LimitTokenCountAnalyzer analyzer = new LimitTokenCountAnalyzer(new WhitespaceAnalyzer(), 1);
        IndexWriterConfig config = new IndexWriterConfig(analyzer);

        // Max size of the in-memory index before flushing to disk

        config.setRAMBufferSizeMB(128);
        _indexWriter = new IndexWriter(tmpfd, config);
    }

    @Override
    public synchronized void close()
    {
        try
        {
            // If close is reached before initialize, _indexWriter is null and the exception is
            // caught and logged as a warning.
            if (!_sharesPartition)
            {
                super.close();
            }

            // Make sure we finish writting the index
            _indexWriter.close();

            // We set these values to null in order to release the resources they hold to the GC.

            _indexWriter = null;
        }
        catch (Exception e)
        {
            LogUtil.warn(LGR, "Exception while closing partition in " + getFullPath() + ": " +
                    e.getMessage(), e);
        }
    }

    public static Version getLuceneVersion()
    {
        return Version.LUCENE_5_5_0;
    }
}
