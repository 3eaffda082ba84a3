/*
 * Runs partition removal and archival jobs in a background thread. Callers queue Task entries with
 * deleteDate or archiveDate, and run takes them in arrival order. Each task either deletes a time
 * directory or packs it into a tar archive that replaces its event data. The query methods let
 * other code check whether a directory or date is already queued for an action; a task stops
 * showing up there once run has taken it from the list.
 */
package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.CompressionType;
import com.cisco.smx.common.util.LogUtil;
import com.cisco.smx.common.util.TarFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

//-- Class declaration
public class PartitionQuarantine extends Thread {
	public enum ActionType {
		REMOVE,
		ARCHIVE
	}
	private static final String _clazz = PartitionQuarantine.class.getName();
	/**
	 * One queued job: the action, plus the day directory and time directory that name the
	 * partition.
	 */
	public class Task {
		ActionType _type;
		File _day;
		File _time;
		public Task( ActionType type, File day, File time ) {
			_type = type;
			_day = day;
			_time = time;
		}
	}

	//-- Variable declarations
	private List<Task> _tasks = 
				Collections.synchronizedList(new LinkedList<Task>());

	/**
	 * Volatile, so a setStop call from another thread is seen by run. The loop exits after its
	 * current task or sleep.
	 */
	private volatile boolean _running = true;
	private Store _store;


	//-- Constructor
	public PartitionQuarantine( Store store ) {
		_store = store;
	}

	//-- Class methods
	public void setStop() {
		_running = false;
	}

	boolean isTimeDirInTaskListForAction(File fullPath, ActionType action) {
		if (fullPath==null) return false;

		// Iterating a synchronized list needs its lock held by hand, or a concurrent add can break
		// the loop.
		synchronized( _tasks ) {
			for( Task t : _tasks ) {
				if( t._type == action && t._time.equals(fullPath) )
					return true;
			}
		}
		return false;
	}

	public boolean isDateInDeletion( String date) {
		if (date==null) return false;
		if (date.length()==0) return false;

		synchronized( _tasks ) {
			for( Task t : _tasks ) {
				// Compares only the day directory's name, so any queued removal within that day
				// counts.
				if( t._type == ActionType.REMOVE && t._day.getName().equals(date))
					return true;
			}
		}
		return false;
	}

	public boolean isTimeDirPendingDeletion(File fullPath  ) {
		return isTimeDirInTaskListForAction(fullPath, ActionType.REMOVE);
	}	

	public boolean isTimeDirPendingArchival(File fullPath  ) {
		return isTimeDirInTaskListForAction(fullPath, ActionType.ARCHIVE);
	}	

	public void deleteDate( File day, File time ) {
		_tasks.add( new Task(ActionType.REMOVE, day, time ));
	}

	public void archiveDate( File day, File time ) {
		_tasks.add( new Task(ActionType.ARCHIVE, day, time ));
	}

	void removeFile(String filename)
	{
		try {
			File f = new File(filename);
			if (f.exists())
			{
				if(!f.delete())
					LogUtil.info(_clazz, "Could not delete ", filename, null);
			}
		} catch (Exception ex) {
		    LogUtil.info(_clazz, "Could not remove ", filename, " : ",ex.getMessage(), null );
		}		
	}
	// wipe the event data from a backlog partition once its archive file has been created,
	// keeping only the partition properties
	protected void wipeEventDataFromPartitionDirectory(String partitionPath) {
		File partitionDir = new File(partitionPath);
		if (partitionDir.exists() && partitionDir.isDirectory()) {
			// cannot delete the partition properties because it's reatouched and set to archive available
			// by the caller and we don't want to delete the file on the first tar command
			String[] contents = partitionDir.list( new FilenameFilter() {
			    @Override
			    public boolean accept(File dir, String name) {
			        // always ignore the partition.properties file
			    	return !name.equals("partition.properties");
			    }
			});		
			
			//delete the remaining files and directories of the partition
			for( String name: contents)
			{
				String fullPathname = partitionPath+File.separatorChar+name;
				LogUtil.trace(_clazz, "Attempting to remove ", fullPathname, null);
				File f = new File(fullPathname);
				if (f.isDirectory()) {
					_store.getSystemCommand().rmDir(fullPathname);
				}
				else {
					this.removeFile(fullPathname);
				}
			}
			
		} else {
			throw new IllegalArgumentException("Invalid file directory " + partitionPath);		
		}
	}
	
	//-- Execution methods
	void doArchive(Task task) {
		if( task._type == ActionType.ARCHIVE ) {
			CompressionType compression = Store.ARCHIVE_FILE_COMPRESSION_TYPE;
			Partition partition = new Partition( _store.getLocation(), task._day.getName(), task._time.getName() );
			// The archive is first written in the day directory, outside the time directory being
			// packed.
			String archiveFilename = 
					task._day.getPath() + File.separatorChar +
					partition.buildArchiveFilename(_store.isForSystemEventsOnly(), compression);

			File archiveFile = new File(archiveFilename);
			// A leftover archive from an earlier run is removed first. If that removal fails, the
			// tar step still runs.
			if (archiveFile.exists()) {
				if( archiveFile.delete() ) {
					LogUtil.debug(_clazz, "Existing archive file ", archiveFilename,
							" has been deleted", null );
				} else {
					LogUtil.warn(_clazz, "Existing archive file ", archiveFilename,
							" could not be deleted", null );
				}
			}

			try {
				TarFileUtils.createArchive(task._time.getPath(), archiveFilename, compression);
				// Order matters here. Event data is wiped only after the archive exists, and the
				// archive is moved in after the wipe so it is not deleted along with the other
				// files.
				wipeEventDataFromPartitionDirectory(task._time.getPath());

				LogUtil.debug(_clazz, "Moving ", archiveFilename, " to ", task._time.getPath(), null);
				_store.getSystemCommand().moveFile(archiveFilename, task._time.getPath());
			} catch (IOException ex) {
				LogUtil.warn(_clazz, "Failed to create archive file ", archiveFilename,
								" for event backlog partition ", task._time.getPath(), ex );
				// On an IOException the partial archive is removed and the partition state is left
				// unchanged. ARCHIVE_AVAILABLE is set only when tar, wipe and move all finish
				// without an exception.
				this.removeFile(archiveFilename);
				return;
			}

			partition.setBacklogArchiveFileState(Partition.BacklogArchiveFileState.ARCHIVE_AVAILABLE);

			LogUtil.info(_clazz, "Archive file ", archiveFilename,
							" successfully created for partition: ", task._time.getPath(), null );

		}		
	}

	void doRemove(Task task) {
		if( task._type == ActionType.REMOVE ) {
			_store.getSystemCommand().rmDir(task._time.getPath());
		}
	}
	

	//-- Thread methods
	@Override
	public void run() {
		while( _running ) {
			try {
				Task task;
				try{
					// remove(0) on an empty list throws, and that serves as the idle signal: the
					// thread sleeps two seconds and checks again.
					task = _tasks.remove(0);
				} catch( IndexOutOfBoundsException e ) {
					sleep(2000);
					continue;
				}

				switch( task._type ) {
					case REMOVE:
						doRemove( task );
						break;

					case ARCHIVE:
						doArchive( task );
						break;
				}
			} catch( Exception e) {				
				LogUtil.error(_clazz, "error executing partition task", e);
			}
		}
	}
}
