/*
 * Runs a cluster command synchronously. It lists the HDFS directories on which snapshots are
 * allowed, stores them as locations, then lists and stores the snapshots found under each stored
 * location. performCommand records the execution key, and getSnapshottables then logs in through
 * the scanner service and does all file-system work inside that privileged action. Directories
 * equal to or below the cluster's HBase root dir are dropped before saving. The execution key must
 * be set before getClusterCommandExecutor is first called, because the executor is built lazily
 * from that key and then reused for status updates.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.processor;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshottableResult;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsScannerService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsSnapshotMapper;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.hdfs.protocol.SnapshotStatus;
import org.apache.hadoop.hdfs.protocol.SnapshottableDirectoryStatus;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each command run its own instance, so the per-run key and the cached
 * executor fields are not shared between runs.
 */
@Component
@Scope("prototype")
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class HdfsGetSnapshotsClusterCommand implements ClusterJavaCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(HdfsGetSnapshotsClusterCommand.class);
    private final HdfsScannerService hdfsScannerService;
    private final ClusterCommandExecutorFactory clusterCommandExecutorFactory;
    private final HdfsLocationProvider hdfsLocationProvider;
    private final ClusterProvider clusterProvider;
    private final HdfsSnapshotProvider snapshotProvider;
    /**
     * Per-run state: the key is set in performCommand, and this executor is created from it on
     * first use.
     */
    private ClusterCommandExecutor clusterCommandExecutor;
    private ClusterCommandExecutionKey clusterCommandExecutionKey;
    @Value("${cma.home}")
    private String cmaRootDir;

    /**
     * Saving the locations and saving their snapshots happen inside the one transaction opened for
     * this call.
     */
    @Transactional
    @Override
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // Only cluster-bound executions carry the managed cluster id this command needs; any other
        // execution type fails with CommandExecutionException.
        if (clusterCommandExecution instanceof ClusterCommandExecution executionInstance) {
            this.clusterCommandExecutionKey = new ClusterCommandExecutionKey(cmaRootDir, executionInstance.getId());
            getSnapshottables(executionInstance.getManagedClusterId());
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " +
                    clusterCommandExecution.getClass().getName());
        }
        // the work is done synchronously, so no job is scheduled
        return null;
    }

    private void getSnapshottables(ManagedClusterPK managedClusterId) throws CommandExecutionException {
        Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());
        // The HBase root dir is the only system folder; its snapshottable directories are excluded
        // from the results.
        List<String> systemFolders = new ArrayList<>();
        systemFolders.add(cluster.getHbaseRootDir());
        try {
            HadoopAuthConfig hadoopAuthConfig = hdfsScannerService.createHadoopConfig(managedClusterId);
            hdfsScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
                List<SnapshottableDirectoryStatus> hdfsSnapshotFolders = new ArrayList<>();
                FileSystem fs = FileSystem.get(hdfsScannerService.getHadoopConfigInstance(hadoopAuthConfig));
                // The snapshot listing calls exist only on DistributedFileSystem. For any other
                // file system only a warning is logged, nothing is saved, and the command state is
                // left untouched.
                if (fs instanceof DistributedFileSystem hadoopFs) {
                    SnapshottableDirectoryStatus[] directoryStatuses = hadoopFs.getSnapshottableDirListing();
                    // A null listing is treated as no snapshottable folders, so an empty result is
                    // still saved and the command completes with a count of 0.
                    if (directoryStatuses != null) {
                        hdfsSnapshotFolders = List.of(directoryStatuses);
                    }
                    ClusterPK clusterPK = new ClusterPK(managedClusterId.getServerId(), managedClusterId.getClusterId());
                    // The filter drops a folder equal to a system folder or below it. With root
                    // /hbase, both /hbase and /hbase/data are dropped, but /hbase2 is kept,
                    // because the prefix test appends "/" first.
                    HdfsSnapshottableResult hdfsScanSnapshotResult = HdfsSnapshottableResult.builder()
                            .clusterId(clusterPK)
                            .scannedHdfsLocations(HdfsSnapshotMapper.snapshottableDirectoryStatusToHdfsLocations(hdfsSnapshotFolders, clusterPK).stream().filter(scannedFolder ->
                                    !systemFolders.contains(scannedFolder.getPath()) &&
                                            systemFolders.stream().noneMatch(sysFolder -> scannedFolder.getPath().startsWith(sysFolder + "/"))).toList()).build();
                    // Snapshots are stored against the ids of the saved locations, so the
                    // locations must be saved first.
                    List<HdfsLocation> savedHdfsLocation = hdfsLocationProvider.saveHdfsLocations(hdfsScanSnapshotResult);
                    for (HdfsLocation snapshottableLocation: savedHdfsLocation) {
                        List<HdfsSnapshot> snapshots = getSnapshots(hadoopFs, snapshottableLocation.getId(), snapshottableLocation.getPath());
                        // Directories with no snapshots, or whose listing failed, produce no
                        // snapshot save call.
                        if (!snapshots.isEmpty()) {
                            snapshotProvider.saveSnapshots(snapshottableLocation.getId(), snapshots);
                        }
                    }
                    // The reported count is the number of saved snapshottable locations, not the
                    // number of snapshots.
                    getClusterCommandExecutor().updateClusterCommand("End scanning snapshottable folders, found %s snapshottable folders%n".formatted(savedHdfsLocation.size()), ClusterCommandExecutionState.COMPLETED);
                } else {
                    LOGGER.warn("FileSystem is not a DistributedFileSystem.");
                }
                // The action's return value is not used by this caller.
                return List.of();
            });
        } catch (InterruptedException e) {
            // An interruption marks the command CANCELED and restores the thread's interrupt flag
            // instead of failing. Every other exception is wrapped in CommandExecutionException
            // with its cause.
            getClusterCommandExecutor().updateClusterCommand("Aborted to get snapshottable folders: %s%n".formatted(e.getMessage()), ClusterCommandExecutionState.CANCELED);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            throw new CommandExecutionException("Failed to get snapshottable folders: %s%n".formatted(e.getMessage()), e);
        }
    }

    /**
     * Builds one HdfsSnapshot per listed snapshot of the given directory, linked to the location
     * id. An IOException from the listing is logged and yields an empty list, so one unreadable
     * directory does not stop the others.
     */
    private List<HdfsSnapshot> getSnapshots(DistributedFileSystem hadoopFs, Long snapshottableLocationId, String snapshottableLocationPath) {
        List<HdfsSnapshot> snapshots = new ArrayList<>();
        try {
            SnapshotStatus[] snapshotStatuses = hadoopFs.getSnapshotListing(new Path(snapshottableLocationPath));

            if (snapshotStatuses != null) {
                for (SnapshotStatus snapshotStatus : snapshotStatuses) {
                    // The snapshot name is the last segment of the snapshot's full path.
                    String snapshotName = snapshotStatus.getFullPath().getName();
                    // The snapshot directory's modification time, in epoch milliseconds, is used
                    // as the creation time and converted to local time in the JVM's default zone.
                    LocalDateTime createdTime = LocalDateTime.ofInstant(
                            Instant.ofEpochMilli(snapshotStatus.getDirStatus().getModificationTime()),
                            ZoneId.systemDefault()
                    );
                    HdfsSnapshot snapshot = HdfsSnapshot.builder()
                            .snapshottableFsLocationId(snapshottableLocationId)
                            .name(snapshotName)
                            .createdBy(snapshotStatus.getDirStatus().getOwner())
                            .createdTime(createdTime)
                            .build();
                    snapshots.add(snapshot);
                }
            }
            LOGGER.debug("Found {} snapshot folders in directory: {}", snapshots.size(), snapshottableLocationPath);
        } catch (IOException e) {
            LOGGER.warn("Failed to list snapshot folders for directory {}: {}", snapshottableLocationPath, e.getMessage(), e);
        }
        return snapshots;
    }

    /**
     * Lazily creates the executor from clusterCommandExecutionKey and reuses it afterwards. It is
     * synchronized because it may be reached from inside the privileged action as well as from the
     * catch block.
     */
    private synchronized ClusterCommandExecutor getClusterCommandExecutor() {
        if (clusterCommandExecutor == null) {
            clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterCommandExecutionKey);
        }
        return clusterCommandExecutor;
    }

}
