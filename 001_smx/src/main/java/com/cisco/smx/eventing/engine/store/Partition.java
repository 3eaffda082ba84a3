/*
 * Represents one store partition, the directory location/date/name, whose metadata lives in a
 * partition.properties file inside it. Every getter re-reads that file, and every setter reads the
 * whole file, changes it and writes it back, so no state is cached apart from the paths and the
 * timestamp. The timestamp is parsed from the date and name once, at construction. closePartition
 * records the event ID and receive-time range. For a backlog partition it also sets the archive
 * state to PARTITION_CLOSED, the state BacklogArchiverTask looks for. loadEPS separately decodes
 * the binary "eps" file in the same directory.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.CompressionType;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.Util;
import com.cisco.smx.eventing.engine.common.DeviceInventory;
import com.google.gson.JsonParseException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * provides a partition in the overall store
 * 
 * eventcount and data size only available after closePartition is called.
 * certain optimizations for filter can only be set after closePartition is
 * called
 */
public class Partition
{

    /**
     * Stored in the properties file by enum name. A partition with no such property reads as NONE.
     */
    public static enum BacklogArchiveFileState { NONE, PARTITION_CLOSED, ARCHIVE_AVAILABLE }

    /*
     * eps data structure
     */
    public static class EPS
    {
        public long _timestamp;
        public int _highPriorityEPS;
        public int _totalEPS;

        /**
         * The parameter order (total, then high priority) differs from the field order; loadEPS
         * relies on this order when it decodes a record.
         */
        public EPS( long timestamp, int totalEPS, int hpEPS )
        {
            _timestamp = timestamp;
            _highPriorityEPS = hpEPS;
            _totalEPS = totalEPS;
        }

    }

    private final String _location;
    private final String _date;
    private final String _name;
    /**
     * Built as location/date/name, so two instances for the same directory are equal and hash
     * alike.
     */
    private final String _fullPath;
    private final String _propertyFileName;
    private final long mPartitionTimeStamp;

    /**
     * A directory counts as a partition only if it contains this file as a regular file; see
     * isPartition.
     */
    static final String PROPERTY_FILE = "partition.properties";
    public static final String CREATION_TIME = "createdAt";
    public static final String DATE = "date";
    public static final String REC_COUNT = "recCount";
    // per minute eps
    public static final String TS_PREFIX = "ts_";
    // overall eps
    public static final String TS_OVERALL = "overall";
    public static final String COMPRESSED = "compressed";

    public static final String STARTEVENTID = "startEventID";
    public static final String ENDEVENTID = "endEventID";
    public static final String INDEX_DIRS = "indexDirs";
    public static final String EARLIEST_RECEIVE_TIME = "earliestReceivedTime";
    public static final String LATEST_RECEIVE_TIME = "latestReceivedTime";

    /**
     * Backlog archiver parameters
     */
    public static final String IS_BACKLOG_PARTITION = "isBacklogPartition";
    /**
     * Written as PARTITION_CLOSED by closePartition for backlog partitions, or set directly by
     * setBacklogArchiveFileState.
     */
    public static final String BACKLOG_ARCHIVE_FILE_STATE = "backlogArchiveFileState";

    /**
     * attribute indicating the content of this partition
     */
    public static final String IS_SYSTEM_EVENT_ONLY_PARTITION = "systemEventsOnly";

    /**
     * attribute indicating whether and if so how the partition has been
     * filtered
     */
    public static final String FILTERED_BY_PROPS = "filteredByProp";

    /**
     * Sub-folder to store the index database
     */
    public static final String FOLDER_INDEX = "index";

    public static final String FOLDER_DATA = "data";
    public static final String DATA_FIELD = "data";
    public static final Integer DATA_FIELD_ID = 0;

    public static final String EV_DOC_NUM_ID = "evDocID";
    /**
     * Works out to 8 * 1000 * 1024 = 8,192,000 bytes, slightly less than 8 MiB (8,388,608).
     */
    public static final int MAX_DATA_BUFFER = 8 * 1000 * 1024; // 8M
    public static final String OBJECT_TYPE = "OBJECT_TYPE";

    static final String clazz = Partition.class.getName();

    public Partition( String location, String date, String name )
    {
        _location = location;
        _date = date;
        _name = name;
        // For example, location L, date D and name N give L/D/N, and the property file is
        // L/D/N/partition.properties.
        _fullPath = _location + File.separator + _date + File.separator + _name;
        _propertyFileName = _fullPath + File.separator + PROPERTY_FILE;

        // determine partition time stamp
        long timestamp = -1;
        try
        {
            // The date and name are joined with a space and parsed by Util. On a ParseException
            // the timestamp stays -1, and the fallback below substitutes the construction time.
            // That makes such a partition compare as recent rather than old in the archiver's
            // timestamp check.
            timestamp = Util.getTimestampFromDate( getDate() + " " + getName() );
        } catch ( ParseException ex )
        {
            LogUtil.error( clazz, "Cannot convert partition name to timestamp : \"" + getDate()
                    + " " + getName() + "\" : " + ex.getMessage() );
        }
        // Fall back to the current time for partitions whose name cannot be
        // converted to a timestamp.
        mPartitionTimeStamp = (timestamp < 0) ? System.currentTimeMillis() : timestamp;
    }

    public String getName()
    {
        return _name;
    }

    public String getDate()
    {
        return _date;
    }

    public String getLocation()
    {
        return _location;
    }

    public String getFullPath()
    {
        return _fullPath;
    }

    public String toString()
    {
        return getFullPath();
    }

    protected String getPropFileName()
    {
        return _propertyFileName;
    }

    /**
     * Final, so subclasses keep path-based identity.
     */
    @Override
    public final boolean equals( Object other )
    {
        if ( other == null )
        {
            return false;
        }
        if ( other == this )
        {
            return true;
        }
        else if ( other instanceof Partition )
        {
            return ( (Partition) other ).getFullPath().equals( getFullPath() );
        }

        return false;
    }

    @Override
    public final int hashCode()
    {
        return getFullPath().hashCode();
    }

    /**
     * Decodes the eps file as fixed 16-byte records: an 8-byte timestamp, then a 4-byte total EPS
     * and a 4-byte high-priority EPS, all big-endian as ByteBuffer defaults. Reading continues
     * until readFully hits end of file. A 40-byte file therefore yields 2 entries, and its
     * trailing 8 bytes are dropped. If the file is missing or unreadable, the error is logged and
     * the entries read so far are returned, which may be an empty list.
     */
    public List<EPS> loadEPS()
    {
        String epsFilename = getFullPath() + File.separator + "eps";
        ArrayList<EPS> eps = new ArrayList<EPS>();
        byte[] buf = new byte[16];
        DataInputStream epsFile = null;
        try
        {
            epsFile = new DataInputStream( new FileInputStream( epsFilename ) );
            while ( true )
            {
                epsFile.readFully( buf );
                ByteBuffer bb = ByteBuffer.wrap( buf );
                eps.add( new EPS( bb.getLong(), bb.getInt(), bb.getInt() ) );
            }
        } catch ( EOFException eof )
        {
            // End of file is the normal way out of the loop. The finally block still closes the
            // stream.
            return eps;
        } catch ( Exception ex )
        {
            LogUtil.fatal( clazz, "Error while reading EPS file.", ex );
        } finally
        {
            try
            {
                if ( epsFile != null )
                {
                    epsFile.close();
                }
            } catch ( IOException e1 )
            {
                LogUtil.fatal( clazz, "Failed while closing EPS file", e1 );
            }
        }

        return eps;
    }

    /**
     * Never returns null. A missing file gives an empty set. A load error is logged and returns
     * whatever was loaded before the failure. Errors on close are swallowed.
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        FileInputStream in = null;
        File file = new File( getPropFileName() );
        if ( !file.exists() )
        {
            return props;
        }

        try
        {
            in = new FileInputStream( getPropFileName() );
            props.load( in );

        }
        catch ( Exception e )
        {

            LogUtil.fatal( clazz, "cannot load partition properties", e );
        }
        finally
        {
            try
            {
                if ( in != null )
                {
                    in.close();
                }
            }
            catch ( Exception e )
            {
                ;
            }
        }
        return props;
    }

    /**
     * checks to see if the specified directory is a partition
     * 
     * @param location
     * @param date
     * @param name
     * @return true if directory is a partition, false otherwise
     */
    public static boolean isPartition( String location, String date, String name )
    {
        File file = new File( location + File.separator + date + File.separator + name );

        if ( file.exists() && file.isDirectory() )
        {
            File pFile = new File( file, PROPERTY_FILE );
            return pFile.exists() && pFile.isFile();
        }

        return false;
    }

    /**
     * Overwrites the whole file with the given set, so callers must pass the full property set and
     * not only the changed keys. A null argument writes nothing.
     */
    public void saveProperties( Properties props )
    {
        FileOutputStream out = null;
        if ( props != null )
        {
            try
            {
                out = new FileOutputStream( getPropFileName() );
                props.store( out, "partition properties" );
            }
            catch ( Exception e )
            {

                LogUtil.fatal( clazz, "error when save partition props ", e );
            }
            finally
            {
                try
                {
                    if ( out != null )
                    {
                        out.close();
                    }
                }
                catch ( Exception e )
                {
                    ;
                }
            }
        }
        return;
    }

    /**
     * A null name or value is silently ignored, because Properties rejects nulls.
     */
    public void setProperty( String propName, String propValue )
    {
        if ( propName == null || propValue == null )
        {
            return;
        }

        Properties props = this.getProperties();

        props.setProperty( propName, propValue );

        this.saveProperties( props );
    }

    /**
     * Writes the count as a decimal string; getRecCount parses it back.
     */
    protected void setRecCount( int recCount )
    {
        Properties props = this.getProperties();
        props.setProperty( REC_COUNT, String.valueOf( recCount ) );
        this.saveProperties( props );
    }

    /**
     * Entries in newProps replace existing keys of the same name, and all other keys are kept.
     */
    public void setProperties( Properties newProps )
    {
        if ( newProps == null )
        {
            return;
        }

        Properties props = this.getProperties();
        props.putAll( newProps );
        this.saveProperties( props );
    }

    /**
     * Writes the file only if something beyond the start ID changed or the partition is a backlog
     * partition. For example, closePartition(5, null, null, null) on a non-backlog partition
     * persists nothing, not even the start ID.
     */
    protected void closePartition( Long startID, Long endID, Long earliestTime,
            Long latestTime )
    {

        Properties props = this.getProperties();
        boolean needToSave = false;

        // store the new IDs "overriding" the existing ones (if any)
        if ( startID != null )
        {
            // the start ID alone does not require saving
            props.setProperty( STARTEVENTID, startID.toString() );
        }

        if ( endID != null )
        {
            // if the end ID is non-null, we have at least one valid event
            props.setProperty( ENDEVENTID, endID.toString() );
            needToSave = true;
        }

        if ( earliestTime != null )
        {
            props.setProperty( EARLIEST_RECEIVE_TIME, earliestTime.toString() );
            needToSave = true;
        }

        if ( latestTime != null )
        {
            // this means we have valid events
            props.setProperty( LATEST_RECEIVE_TIME, latestTime.toString() );
            needToSave = true;
        }

        // If a partition is being closed, and it is a backlog partition, it is
        // now in a state where archiving can occur
        if ( Boolean.parseBoolean( props.getProperty( IS_BACKLOG_PARTITION ) ) )
        {
            // This overwrites whatever archive state was stored before, for every close of a
            // backlog partition.
            props.setProperty( BACKLOG_ARCHIVE_FILE_STATE,
                    BacklogArchiveFileState.PARTITION_CLOSED.toString() );
            needToSave = true;
        }

        if ( needToSave == true )
        {
            this.saveProperties( props );
        }
    }

    public boolean isCompressed()
    {
        Properties props = this.getProperties();

        // Only "true", in any case, gives true; an absent key reads as false.
        return Boolean.parseBoolean( props.getProperty( COMPRESSED ) );
    }

    public boolean isBacklogPartition()
    {
        String value = this.getProperties().getProperty( IS_BACKLOG_PARTITION );
        return Boolean.parseBoolean( value );
    }

    public boolean isSystemEventOnlyPartition()
    {
        String value = this.getProperties().getProperty( IS_SYSTEM_EVENT_ONLY_PARTITION );
        return Boolean.parseBoolean( value );
    }

    /**
     * An absent key gives NONE. A stored value that is not an enum name makes valueOf throw
     * IllegalArgumentException to the caller.
     */
    public BacklogArchiveFileState getBacklogArchiveFileState()
    {
        String value = this.getProperties().getProperty( BACKLOG_ARCHIVE_FILE_STATE );
        if ( value != null )
        {
            return BacklogArchiveFileState.valueOf( value );
        }
        return BacklogArchiveFileState.NONE;
    }

    public void setBacklogArchiveFileState( BacklogArchiveFileState state )
    {
        Properties props = this.getProperties();

        // A null state throws NullPointerException here, before anything is written.
        props.setProperty( BACKLOG_ARCHIVE_FILE_STATE, state.toString() );

        this.saveProperties( props );
    }

    /**
     * Returns the timestamp for this partition, based on the name.
     * 
     * @return the partition timestamp
     */
    public long getPartitionTimeStamp()
    {
        return mPartitionTimeStamp;
    }

    /**
     * Returns Integer.MIN_VALUE when the count is absent or unparsable, which is distinct from 0.
     * So BacklogArchiverTask purges a closed partition as empty only when a count of 0 was
     * actually stored.
     */
    public int getRecCount()
    {
        int ret = Integer.MIN_VALUE;

        Properties props = this.getProperties();

        if ( props != null )
        {
            String val = props.getProperty( REC_COUNT );
            if ( val != null )
            {
                try
                {
                    ret = Integer.parseInt( val );
                }
                catch ( NumberFormatException nfe )
                {
                    LogUtil.error( clazz, "Could not parse partition record count", nfe );
                }
            }
        }

        return ret;
    }

    /**
     * Return the partition's meta-data: both custom fields and their ids in the
     * store-specific field catalog
     * 
     * @return the meta-data, or null if none is available
     */
    public PartitionStaticMetaData getPartitionStaticMetaData()
    {
        Properties props = this.getProperties();

        return props != null ? Partition.getPartitionStaticMetaData( props ) : null;
    }

    /**
     * Return the partition's meta-data: both custom fields and their ids in the
     * store-specific field catalog
     * 
     * @return the meta-data, or null if none is available
     */
    static PartitionStaticMetaData getPartitionStaticMetaData( Properties partitionProperties )
    {
        // The metadata is kept as JSON under the "partitionMetaData" key. If that JSON fails to
        // parse, the error is logged with the partition's DATE property and null is returned.
        String json = partitionProperties.getProperty( "partitionMetaData" );

        if ( json != null )
        {
            try
            {
                return PartitionMetaDataHandler.constructPartitionMetaDataFromJson( json );
            }
            catch ( JsonParseException jpe )
            {
                String partitionDate = partitionProperties.getProperty( DATE );
                LogUtil.error( clazz, "Error parsing partition static meta-data in partition "
                        + partitionDate + ": " + jpe.getMessage() );
            }
        }

        return null;
    }

    /**
     * Return the partition's Field Catalog Version
     * 
     * @param partitionProperties
     * @return null in case there is no version information
     */
    public static Integer getFieldCatalogVersion( Properties partitionProperties )
    {
        // Returns null both when there is no metadata and when the version cannot be turned into
        // an Integer.
        Integer fieldCatalogVersion = null;
        PartitionStaticMetaData metaData = Partition.getPartitionStaticMetaData( partitionProperties );
        if ( metaData != null )
        {
            try
            {
                fieldCatalogVersion =
                        Integer.valueOf( metaData.getEvFieldCatalogVersion() );
            }
            catch ( NumberFormatException e )
            {
                return null;
            }
        }
        return fieldCatalogVersion;
    }

    /**
     * Builds a string that represents the flat-like archive filename
     * 
     * @param isSystemEventPartition
     * @param compressionType
     * @return the archive filename
     */
    public String buildArchiveFilename( boolean isSystemEventPartition,
            CompressionType compressionType )
    {
        // Produces <s|e>_<local device uid>_<date>_<name><suffix>. For example, a system-event
        // partition with date D and name N gives "s_" + uid + "_D_N" followed by the compression
        // type's tar suffix.
        StringBuilder sb = new StringBuilder( 128 );
        sb.append( isSystemEventPartition ? 's' : 'e' ); // type of archive. e
                                                         // == eventdata. s ==
                                                         // system events
        sb.append( '_' );
        sb.append( DeviceInventory.getInstance().getLocalDeviceUid() ); // deviceGuid
        sb.append( '_' );
        sb.append( getDate() ); // date directory
        sb.append( '_' );
        sb.append( getName() ); // timestamp on the partition
        sb.append( compressionType.getLinuxTarFilenameSuffix() );

        return sb.toString();
    }

}
