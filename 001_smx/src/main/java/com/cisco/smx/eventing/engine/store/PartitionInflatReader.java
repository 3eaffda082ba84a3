package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.eventing.event.QueryRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.zip.InflaterInputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

/*
 * This reader facilitates storage where each document typically has a number of records
 * stored compressed - this reader will inflate the content and then serve up
 * the correct record from the inflated content
 */
public class PartitionInflatReader extends PartitionReader {

	/**
	 * Searcher and reader over the partition's "data" subdirectory. They are opened lazily by
	 * initDataDoc on the first segment load.
	 */
	private IndexSearcher _is = null;
	 private IndexReader _ir = null;
	 /**
	  * Id of the data document currently inflated into _buffer; -1 means none is loaded yet.
	  */
	 private int _curDoc = -1;
	 /**
	  * Holds one data document's inflated content. Reading stops when it is full, so larger
	  * content is cut off.
	  */
	 private byte[] _buffer = new byte[10240000];
	 private ArrayList<Long> _offsetLength = new ArrayList<>(); // offset, length packed in one 64bit number

	public PartitionInflatReader(Store store, String eventType, String name) {
		super(store, eventType, name);
	}

	public PartitionInflatReader(String indexDir, QueryRecord.Type eventType, String applicationNameSpace, String applicationName)
	{
		super(indexDir, eventType, applicationNameSpace, applicationName);
	}
	
	@Override
	protected byte[] getDataByteArray(Document doc) {
		// The record's data field holds a single long: the data document id and the record number
		// within that document. The data document's content is inflated into the buffer
		// unless it is already loaded, and the record is copied out of the buffer.
		IndexableField dataField = doc.getField("data");
		if (dataField == null)
		{
			if (LogUtil.getLogger().isLoggable(Level.SEVERE))
				LogUtil.getLogger().severe("doc decode: not data field in record");
			return null;
		}
		String val = dataField.stringValue();
		long lval = Long.parseLong(val);
		
		// break apart lval into two parts, the top 32 will be doc id and bottom 32 record number
		int docId = (int)(lval>>32);
		int recNum =(int) (lval & 0xFFFFFFFF);
	    
	    // Records of the same data document reuse the inflated buffer, so reading them grouped by
	    // docId avoids inflating again.
	    if (_curDoc != docId) {
	    	// clear the list and buffer and load up the full document's data
	    	LogUtil.getLogger().info("old doc = " + _curDoc + " new doc = " + docId);

	    	if (!loadSegment(docId))
	    	{
	    		LogUtil.getLogger().severe("Could not load segment for " + docId);
	    		return null;
	    	}
	    }
	    
	    if (recNum >= _offsetLength.size())
	    {
	    	LogUtil.getLogger().severe("recNum " + recNum + " array " + _offsetLength.size());
	    	return null;
	    }
	    long ol = _offsetLength.get(recNum);
	    // Entries are built in loadSegment as (length << 32) + offset, where offset points just
	    // past the 4-byte length prefix. The full 32-bit length half is used here.
	    int offset = (int)(ol & 0xFFFFFFFF);
	    int len =(int) (ol>>32);
	    
	    byte[] data = new byte[len];
	    System.arraycopy(_buffer, offset, data,0,len);
	    return data;
	}
	
	/**
	 * Big-endian read of four bytes starting at offset; the first byte keeps its sign.
	 */
	public static final int byteArrayToInt(byte [] b, int offset) {
	    return (b[offset] << 24)
	            + ((b[offset+1] & 0xFF) << 16)
	            + ((b[offset+2] & 0xFF) << 8)
	            + (b[offset+3] & 0xFF);
	}

	/**
	 * Returns false if no document matches or it has no data field. _offsetLength is already
	 * cleared by then, while _buffer and _curDoc keep their earlier values.
	 */
	private boolean loadSegment(int docNum) {
		initDataDoc();
		
		Term term = new Term("evDocID", String.valueOf(docNum));
		Query q = new TermQuery(term);
		_offsetLength.clear();
		int dataInBuffer;
	    // Find the document and load the object
		try {
			TopDocs tDocs = _is.search(q, 1);
			if (tDocs == null || tDocs.scoreDocs.length == 0)
				return false;
			
	        int docId = tDocs.scoreDocs[0].doc;
			Document doc = _is.doc(docId);
		    if (doc == null)
				return false;
		    IndexableField dataField = doc.getField("data");
		    if (dataField == null)
		    	return false;
		    
		    byte [] compressedData = dataField.binaryValue().bytes;

		    // decompress the bytes
		    InflaterInputStream decompresser = new InflaterInputStream( new ByteArrayInputStream(compressedData, 0, compressedData.length) );
		    
            dataInBuffer = 0;
            int max = _buffer.length;
            try {
            	while (true)
            	{
            		if (decompresser.available() == 0 || max == 0)
            			break;
            		int len = decompresser.read(_buffer, dataInBuffer, max);
                    if (len == -1)
                      break;
                    dataInBuffer += len;
                    max -= len;
            	}

              } catch (Exception e) {
                LogUtil.logException(e);
              } finally {
                decompresser.close();
              }

		    // read through the data and record each entry's offset and length
            int i = 0;
            long len = 0, val;
            // Content is a sequence of entries, each a 4-byte length followed by that many bytes.
            // Example: a 100-byte entry at position 0 is recorded as offset 4 and length 100, and
            // the next entry starts at 104.
            while (i < dataInBuffer)
            {
            	len = byteArrayToInt(_buffer, i);
            	val = ((len << 32)+ (i + 4));
            	_offsetLength.add(val);
            	i += len + 4;
            }		
            // Set only after a full scan, so a failed load is tried again for the next record.
            _curDoc = docNum;
            return true;
		} catch (IOException e) {
			LogUtil.logException(e);
		}
		
		return false;
	}

	private void initDataDoc() {
		 if (_is == null)
		 {
				try {
					 FSDirectory fd = FSDirectory.open(Paths.get(getFullPath()+ File.separator + "data"));
					 _ir = DirectoryReader.open(fd);
				     _is = new IndexSearcher(_ir);
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }

	}
	
	@Override
	protected void close() throws Exception {
		
		if (_ir != null)
			_ir.close();

	}
}
