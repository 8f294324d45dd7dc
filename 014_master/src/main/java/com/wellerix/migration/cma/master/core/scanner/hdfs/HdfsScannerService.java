/*
 * Prepares HDFS scan tasks for a managed cluster, submits them together as one scheduled job, and
 * applies snapshot create, rename and delete actions to HDFS and to the stored snapshot records.
 * createScanTask resolves the cluster and any stored parent location and marks the cluster's HBase
 * root directory as a folder to skip. publishHdfsScanJob then drops tasks at or under skipped
 * folders, stamps the rest with one shared job key and hands them to HdfsScannerExecutorJob
 * through a published StartJob event. cudHdfsSnapshot runs under the cluster's Hadoop login, opens
 * a file system from the configuration held by the base class, and changes HDFS before it updates
 * the stored record.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.scanner.BaseStorageScanner;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsScannerTask;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsSnapshotTask;
import com.wellerix.migration.cma.master.core.scanner.hdfs.processor.HdfsScannerExecutorJob;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.ipc.RemoteException;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class HdfsScannerService extends BaseStorageScanner {

    /**
     * Name pattern for scan jobs; the %s receives a random UUID, so each published job gets its
     * own name of the form HdfsScan-<uuid>.
     */
    private static final String COMMAND_EXECUTION_KEY_FORM_SCAN = "HdfsScan-%s";

    public static final String HDFS_SCAN_PATH = "hdfs_scan_path";
    public static final String HDFS_SCANNING_MODE_TYPE = "hdfs_scanning_mode_type";
    public static final String HDFS_SCAN_DEPTH = "hdfs_scan_depth";

    private final HdfsLocationProvider hdfsLocationProvider;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final HdfsSnapshotProvider hdfsSnapshotProvider;

    public HdfsScannerService(HdfsLocationProvider hdfsLocationProvider,
                              ClusterProvider clusterProvider,
                              ApplicationEventPublisher applicationEventPublisher,
                              ApplicationProperties applicationProperties,
                              KerberosConfigProvider kerberosConfigProvider,
                              HdfsSnapshotProvider hdfsSnapshotProvider) {
        // The base class keeps the cluster provider used by createScanTask and supplies the Hadoop
        // login and configuration helpers used by cudHdfsSnapshot.
        super(applicationProperties, clusterProvider, kerberosConfigProvider);
        this.hdfsLocationProvider = hdfsLocationProvider;
        this.applicationEventPublisher = applicationEventPublisher;
        this.hdfsSnapshotProvider = hdfsSnapshotProvider;
    }

    /**
     * Only builds the task; nothing is scheduled until a list of tasks is passed to
     * publishHdfsScanJob.
     */
    public HdfsScannerTask createScanTask(final ManagedClusterPK managedClusterPK, final String parentPath,
                                          final int scanFolderDept, final HadoopAuthConfig hadoopAuthConfig, final FSScanningModeType fsScanningModeType) {
        Cluster cluster = clusterProvider.getCluster(managedClusterPK.getServerId(), managedClusterPK.getClusterId());
        final List<HdfsLocation> parentHdfsLocation =
                hdfsLocationProvider.collectHdfsLocationsByPaths(managedClusterPK, Collections.singletonList(parentPath));
        // A parent path that has no stored location yet yields a null parent id, and when several
        // locations come back only the first one is used.
        Long parentHdfsLocationId = parentHdfsLocation.isEmpty() ? null : parentHdfsLocation.get(0).getId();

        // publishHdfsScanJob drops any task whose path equals one of these folders or lies beneath
        // one.
        List<String> systemFolders = new ArrayList<>();
        // skip scanning HDFS locations that are under the root HBase directory
        systemFolders.add(cluster.getHbaseRootDir());

        // Only the server and cluster ids of the managed key are copied into the plain ClusterPK
        // carried by the task.
        ClusterPK clusterId = ClusterPK.builder()
                .serverId(managedClusterPK.getServerId())
                .clusterId(managedClusterPK.getClusterId())
                .build();

        return HdfsScannerTask.builder()
                .foldersToFilterOut(systemFolders)
                .hadoopAuthConfig(hadoopAuthConfig)
                .fsScanningModeType(fsScanningModeType)
                .parentHdfsLocationId(parentHdfsLocationId)
                .scanFolderDepth(scanFolderDept)
                .clusterId(clusterId)
                .path(parentPath).build();
    }

    /**
     * Runs in a transaction and returns the key of the single job that carries all surviving
     * tasks, or null with nothing published when filtering leaves no task, including when the
     * input list is empty.
     */
    @Transactional
    public JobKey publishHdfsScanJob(List<HdfsScannerTask> hdfsScannerTasks, String parentJobKeyName,
                                     ClusterCommandExecutionKey clusterCommandExecutionKey) {
        String key = COMMAND_EXECUTION_KEY_FORM_SCAN.formatted(UUID.randomUUID().toString());
        // The caller's parent job key name becomes the Quartz group, so jobs started for the same
        // parent share a group.
        JobKey jobKey = JobKey.jobKey(key, parentJobKeyName);
        // Filter example with foldersToFilterOut ['/hbase']: '/hbase' and '/hbase/data' are
        // dropped, but '/hbase2' is kept because the prefix check appends '/'. A task with a null
        // filter list is always kept.
        hdfsScannerTasks = hdfsScannerTasks.stream().filter(hdfsScannerTask -> {
                    List<String> foldersToFilterOut = hdfsScannerTask.getFoldersToFilterOut();
                    // skip scanning HDFS locations that are under filtered folders
                    return foldersToFilterOut == null ||
                            (!foldersToFilterOut.contains(hdfsScannerTask.getPath()) &&
                                    foldersToFilterOut.stream().noneMatch(
                                            filterFolder -> hdfsScannerTask.getPath().startsWith(filterFolder + "/"))
                            );
                })
                .peek(hdfsScannerTask -> {
                    // A parent name already set on the task is preserved; only unset ones take
                    // this job's group.
                    if (hdfsScannerTask.getParentJobKeyName() == null) {
                        hdfsScannerTask.setParentJobKeyName(jobKey.getGroup());
                    }
                    // Every surviving task is changed in place to point at the job that will run
                    // it, so the same objects placed in the data map carry this key.
                    hdfsScannerTask.setJobKey(jobKey);
                }).toList();
        if(hdfsScannerTasks.isEmpty()){
            return null;
        }
        // The filtered task list and the execution key reach the job through its Quartz data map.
        JobDataMap dataMap = new JobDataMap();
        dataMap.put("hdfsScannerTasks", hdfsScannerTasks);
        dataMap.put("clusterCommandExecutionKey", clusterCommandExecutionKey);
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .jobKey(jobKey)
                .jobDataMap(dataMap)
                .jobClass(HdfsScannerExecutorJob.class).build();
        // Scheduling goes through a Spring application event instead of a direct call; the event
        // source is the filtered task list.
        this.applicationEventPublisher.publishEvent(
                StartJob.builder()
                        .jobDescriptor(jobDescriptor)
                        .source(hdfsScannerTasks)
                        .build()
        );
        return jobKey;
    }

    /**
     * Returns the current Hadoop configuration instance for the specified authentication configuration.
     * 
     * @param hadoopAuthConfig Hadoop authentication configuration
     * @return the current Hadoop configuration instance
     */
    public Configuration getHadoopConfigInstance(HadoopAuthConfig hadoopAuthConfig) {
        // Looks the configuration up by the auth config in the base class's hadoopConfigurations;
        // nothing is created here.
        return hadoopConfigurations.get(hadoopAuthConfig);
    }

    /**
     * Applies one snapshot change event, chosen by its action type, to HDFS and then to the stored
     * snapshot. InterruptedException reaches the caller unchanged, while any other exception
     * escaping the login block becomes an ApiException naming the action and snapshot, e.g.
     * "Failed to execute snapshot DELETE operation on 'daily': ...".
     */
    @Transactional
    public void cudHdfsSnapshot(HdfsSnapshotTask hdfsSnapshotTask, ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog) throws InterruptedException {
        HdfsSnapshot hdfsSnapshot = hdfsSnapshotTask.getHdfsSnapshot();
        SnapshotChangeEvent snapshotChangeEvent = hdfsSnapshotTask.getSnapshotChangeEvent();

        try {
            // The auth config is derived from the task's managed cluster id, and the same object
            // then selects the Hadoop configuration inside the login.
            final HadoopAuthConfig hadoopAuthConfig = createHadoopConfig(hdfsSnapshotTask.getManagedClusterId());
            // All HDFS calls below run inside loginAndDoAs under the identity of that auth config.
            loginAndDoAs(hadoopAuthConfig, () -> {
                // try-with-resources closes the file system once the action finishes or fails.
                try (FileSystem fs = FileSystem.get(getHadoopConfigInstance(hadoopAuthConfig))) {

                    // Snapshot calls exist only on DistributedFileSystem, so any other file system
                    // is rejected before HDFS or the stored snapshot is touched.
                    if (!(fs instanceof DistributedFileSystem hadoopFs)) {
                        String errorMsg = "FileSystem is not a DistributedFileSystem. HDFS snapshot operations require DistributedFileSystem.";
                        log.error(errorMsg);
                        throw new UnsupportedOperationException(errorMsg);
                    }

                    // All three actions address the snapshot through the snapshottable directory
                    // it belongs to plus the snapshot name, not through a snapshot path.
                    String snapshottablePath = hdfsSnapshot.getSnapshottableHdfsLocation().getPath();
                    switch (snapshotChangeEvent.getActionType()) {
                        case CREATE:
                            hadoopFs.createSnapshot(new Path(snapshottablePath), hdfsSnapshot.getName());
                            // Creation time and creator are set only after HDFS has accepted the
                            // snapshot, and the whole snapshot is then saved along with its
                            // completed change event.
                            hdfsSnapshot.setCreatedTime(LocalDateTime.now());
                            hdfsSnapshot.setCreatedBy("CMA");
                            // Assume we always have an existing one
                            hdfsSnapshot.getSnapshotChangeEvent(snapshotChangeEvent.getId()).setCompletedAt(LocalDateTime.now());
                            hdfsSnapshotProvider.updateSnapshots(List.of(hdfsSnapshot));

                            commandExecutionLog.append("Snapshot '%s' created successfully.%n".formatted(hdfsSnapshot.getName()), null);
                            break;
                        case MODIFY:
                            // The old name is captured before the entity is renamed, since both
                            // the HDFS rename and the log line need it.
                            String oldName = hdfsSnapshot.getName();
                            hadoopFs.renameSnapshot(new Path(snapshottablePath), oldName, snapshotChangeEvent.getPayloadEntity().getName());
                            hdfsSnapshot.setName(snapshotChangeEvent.getPayloadEntity().getName());
                            // Assume we always have an existing one
                            hdfsSnapshot.getSnapshotChangeEvent(snapshotChangeEvent.getId()).setCompletedAt(LocalDateTime.now());
                            hdfsSnapshotProvider.updateSnapshots(List.of(hdfsSnapshot));

                            commandExecutionLog.append("Snapshot '%s' renamed to '%s' successfully.%n".formatted(oldName, snapshotChangeEvent.getPayloadEntity().getName()), null);
                            break;
                        case DELETE:
                            // The missing-snapshot case is recognised only by matching text in the
                            // RemoteException message; other failures, including non-remote ones,
                            // leave the stored record in place.
                            try {
                                hadoopFs.deleteSnapshot(new Path(snapshottablePath), hdfsSnapshot.getName());
                            } catch (RemoteException e) {
                                // If the snapshot is missing in HDFS, warn and proceed to remove it from CMA
                                if (e.getMessage().contains("the snapshot does not exist")) {
                                    log.warn("Snapshot '{}' not found in HDFS when trying to delete. It might have been already deleted. Proceeding to remove it from CMA database. Original error: {}", hdfsSnapshot.getName(), e.getMessage());
                                } else {
                                    // Re-throw if it's some other remote exception
                                    throw e;
                                }
                            }
                            // Reached both after a successful HDFS delete and after the tolerated
                            // missing-snapshot case, so the stored record is removed by id either
                            // way.
                            hdfsSnapshotProvider.deleteSnapshot(hdfsSnapshot.getId());
                            commandExecutionLog.append("Snapshot '%s' deleted successfully.%n".formatted(hdfsSnapshot.getName()), null);
                            break;
                        // Any other action type fails before HDFS or the stored snapshot is
                        // changed.
                        default:
                            throw new UnsupportedOperationException("Unsupported snapshot action type: " + snapshotChangeEvent.getActionType());
                    }
                    // returning the result is forced by the lambda but it's not used here
                    return List.of();
                }
            });
        } catch (InterruptedException e) {
            // Re-throw InterruptedException to the caller
            throw e;
        } catch (Exception e) {
            String errorMsg = "Failed to execute snapshot %s operation on '%s': %s".formatted(snapshotChangeEvent.getActionType(), hdfsSnapshot.getName(), e.getMessage());
            throw new ApiException(errorMsg, e);
        }
    }
}
