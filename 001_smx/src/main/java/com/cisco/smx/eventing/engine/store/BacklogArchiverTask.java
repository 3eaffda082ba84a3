package com.cisco.smx.eventing.engine.store;

import com.cisco.smx.common.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

/**
 * Periodically looks for backlog partitions that are ready to be archived
 */
public class BacklogArchiverTask extends TimerTask
{
    private static final String _clazz = BacklogArchiverTask.class.getName();
    private Store _store;

    public BacklogArchiverTask(Store store)
    {
        _store = store;
    }

    @Override
    public void run()
    {
        // Each run walks every day directory except the latest partition, so the partition still
        // being written is not offered for archiving by date listing.
        LogUtil.info(_clazz, "Looking for partitions in ", _store.get_name(), " to be archived",
                null);

        List<String> dayDirectories = _store.getDates(false); // No need to get
                                                              // latest partition
        File storeRoot = new File(_store.getLocation());

        for (String dayDirectory : dayDirectories)
        {
            List<Partition> partitions = _store.getPartitionInADay(dayDirectory);
            File dateDir = new File(storeRoot, dayDirectory);

            for (Partition timePartition : partitions)
            {
                Partition.BacklogArchiveFileState state =
                        timePartition.getBacklogArchiveFileState();

                String fullPath = timePartition.getFullPath();
                File timeDir = new File(fullPath);

                if (state == Partition.BacklogArchiveFileState.PARTITION_CLOSED)
                {
                    // getRecCount returns Integer.MIN_VALUE when the count is missing or
                    // unparsable, so only an explicit zero count leads to purging; such partitions
                    // are archived instead.
                    if (timePartition.getRecCount() == 0)
                    {
                        LogUtil.info(_clazz, "Marking empty partition to be purged: ", fullPath,
                                null);
                        // This is an empty partition that should be purged
                        // No need for archiving to happen
                        _store.getPartitionQuarantine().deleteDate(dateDir, timeDir);
                    }
                    else
                    {
                        // This partition is closed and ready for archiving
                        markPartitionForArchival(dateDir, timeDir, state);
                    }
                }
                else if (state == Partition.BacklogArchiveFileState.NONE)
                {
                    // In this state, check if this is a old partition.
                    // Old partitions can be identified by the fact that the
                    // current partition (recently active)
                    // has a partitionTimeStamp that is more recent than this
                    // one.
                    Partition activePartition = _store.getCurrentPartitionWriter();
                    // A NONE partition older than the active writer's partition is archived even
                    // if it was never closed; the partition with the same timestamp as the writer
                    // is left alone.
                    if (activePartition.getPartitionTimeStamp() > timePartition
                            .getPartitionTimeStamp())
                    {
                        // This is older than the active partition, which is an
                        // indication
                        // that this partition should be archived (although it
                        // may not be closed)
                        markPartitionForArchival(dateDir, timeDir, state);
                    }
                }
                else
                {
                    // ARCHIVE_AVAILABLE partitions need no further work and are only traced.
                    LogUtil.trace(_clazz, "Partition ", fullPath, " is in state ", state, null);
                }
            }
        }
    }

    /**
     * Called once per run for each eligible partition, so the pending check is what keeps repeated
     * runs from queueing the same directory twice.
     */
    void markPartitionForArchival(File dateDir, File timeDir,
            Partition.BacklogArchiveFileState partitionState)
    {
        if (!_store.getPartitionQuarantine().isTimeDirPendingArchival(timeDir))
        {
            _store.getPartitionQuarantine().archiveDate(dateDir, timeDir);
            // The state only picks the log wording: PARTITION_CLOSED reads "closed", anything else
            // "incomplete".
            String adjective = (partitionState == Partition.BacklogArchiveFileState.PARTITION_CLOSED)
                    ? "closed" : "incomplete";
            LogUtil.info(_clazz, "Marking ", adjective, " partition to be archived: ",
                    timeDir.getPath(), null);
        }
        else
        {
            LogUtil.debug(_clazz, "Parition already has a pending archive request: ",
                    timeDir.getPath(), null);
        }
    }
}
