/*
 * Reads a partition that was written as flat Lucene documents. Construction and document iteration
 * are handled by PartitionReader. This subclass only takes the stored payload bytes from each
 * document's "data" field, and it holds no resources of its own to release.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;

import java.util.logging.Level;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

/**
 * reader for a partition
 */

public class PartitionFlatReader
        extends PartitionReader
{

    public PartitionFlatReader(Store store, String date, String name)
    {
        super(store, date, name);
    }

    public PartitionFlatReader(String location, QueryRecord.Type type, String date,
            String name)
    {
        super(location, type, date, name);
    }

    /**
     * Returns null, after logging at SEVERE, when the document has no "data" field. Otherwise it
     * returns the backing array of the stored binary value.
     */
    protected byte[] getDataByteArray(Document doc)
    {
        IndexableField dataField = doc.getField(Partition.DATA_FIELD);
        if (dataField == null)
        {
            if (LogUtil.getLogger().isLoggable(Level.SEVERE))
            {
                LogUtil.getLogger().severe("doc decode: not data field in record");

            }

            return null;
        }

        return dataField.binaryValue().bytes;
    }

    protected void close()
    {
        // nothing to do
    }

}
