package com.cisco.smx.eventing.engine;

import com.cisco.smx.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Hands out event ids from an in-memory block whose upper bound is written to the properties file,
 * so a restart resumes at or above the last persisted bound instead of reusing ids.
 */
public class EventIdGenerator {

	public static long DEFAULT_START_EVENT_ID = 1;
	public static long DEFAULT_BLOCK_SIZE = 10000;
	public static long DEFAULT_THRESHOLD = 2000;
	public static String DEFAULT_PATH = "./collector.properties";
    public static String STARTID_PROP_KEY = "eventing.eventIdGenerator.eventId";

	private long startId = DEFAULT_START_EVENT_ID;
	private long blockSize = DEFAULT_BLOCK_SIZE;
	private long threshold = DEFAULT_THRESHOLD;
	private String path = DEFAULT_PATH;
	private long m_nextId = DEFAULT_START_EVENT_ID;
	private long m_maxId = 0;
	private Properties m_props = null;

	private static final Class<EventIdGenerator> LGR = EventIdGenerator.class;

    public EventIdGenerator() {
        m_props = new Properties();
    }

    public void initialize() {
        // Resume from the id stored in the properties file, if there is one
        FileInputStream is = null;
        try{
            LogUtil.debug(LGR.getName(), "Init: Reading from " + path, null);
            File f = new File(path);
            if(f.exists()){
                is = new FileInputStream(f);
                m_props.load(is);
                // A missing key resumes at 1; a non-numeric value throws NumberFormatException,
                // which neither catch clause handles.
                startId = Long.parseLong(m_props.getProperty(STARTID_PROP_KEY, "1"));
                LogUtil.debug(LGR.getName(), "Init: Starting EvId from " + startId , null);
            }
        } catch (FileNotFoundException nfe) {
            LogUtil.warn(LGR, "Init: File with evId not found. Perhaps running the first time", null);
        } catch(IOException ioe){
            LogUtil.warn(LGR, "Init: IOException while reading evId file ", ioe);
        }finally{
            if(is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.warn(LGR, "Init: Failed while closing the file input stream ", e);
                }
        }
        m_nextId = startId;
        // The bound starts equal to the resume point, so the following block fetch persists
        // startId plus one block, e.g. 1 becomes 1001 with a block size of 1000.
        m_maxId = m_nextId;
        getNextIdBlock();
    }

    /**
     * This method is not threadsafe.
     * @return unique id
     */
    public long getId() {
        // Refills while fewer than threshold ids remain below the bound, so a crash skips at most
        // one block.
        if (m_maxId - m_nextId < threshold) getNextIdBlock();
        return m_nextId++;
    }

    /**
     * This value can be expected to be unique only when there is only one thread
     * running.
     *
     * @return Approximate next unique value
     */
    public long peekId() {
        return m_nextId;
    }

    /**
     * Raises the bound by blockSize and persists it before any id in the new range is handed out;
     * a failed write is only logged.
     */
    private void getNextIdBlock() {
        m_maxId += blockSize;
        m_props.setProperty(STARTID_PROP_KEY, Long.toString(m_maxId));
        FileOutputStream fos = null;
        try {
            // Store the new start number for the next fresh start
            fos = new FileOutputStream(path);
            // Rewrites every property loaded by initialize, not just the event id key.
            m_props.store(fos,null);
        } catch (IOException ioe) {
            LogUtil.error(LGR, "Collector.EvIdGenerator: Failed to save configuration file.", ioe);
        }finally{
            if(null != fos){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
	 * @return the startId
	 */
	public long getStartId() {
		return startId;
	}

	/**
	 * @param startId
	 *            the startId to set
	 */
	public void setStartId(long startId) {
		this.startId = startId;
	}

	/**
	 * @return the blockSize
	 */
	public long getBlockSize() {
		return blockSize;
	}

	/**
	 * @param blockSize
	 *            the blockSize to set
	 */
	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * @return the threshold
	 */
	public long getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold
	 *            the threshold to set
	 */
	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param p
	 *            the path to set
	 */
	public void setPath(String p) {
		this.path = p;
	}

}
