/*
 * Finds the HDFS directories that allow snapshots on a managed cluster, stores them as locations,
 * then stores the snapshots of each stored location. performCommand builds an execution key from
 * the execution id. It then calls getSnapshottables, which loads the cluster, logs in with the
 * cluster's Hadoop auth config and does all HDFS work inside that login block. In that block it
 * reads the snapshottable listing, drops the HBase root and anything under it, saves the rest and
 * saves the snapshots found for each saved location. The progress executor is built lazily from
 * the key, so the key must be set before any status update. Prototype scope gives each request for
 * this bean its own instance, so the key and executor fields belong to a single execution.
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

@Component
@Scope("prototype")
@DependsOnDatabaseInitialization
@RequiredArgsConstructor
public class HdfsGetSnapshotsClusterCommand implements ClusterJavaCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(HdfsGetSnapshotsClusterCommand.class);

    private final HdfsScannerService hdfsScannerService;

    private final ClusterCommandExecutorFactory clusterCommandExecutorFactory;

    private final HdfsLocationProvider hdfsLocationProvider;

    private final ClusterProvider clusterProvider;

    private final HdfsSnapshotProvider snapshotProvider;

    /**
     * Set during a run rather than injected: the executor is created on first use from the key
     * below.
     */
    private ClusterCommandExecutor clusterCommandExecutor;
    private ClusterCommandExecutionKey clusterCommandExecutionKey;
    /**
     * Root directory that is joined with the execution id to form the execution key.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    @Override
    @Transactional
    public JobKey performCommand(CommandExecution clusterCommandExecution) throws CommandExecutionException {
        // Only a cluster execution carries the managed cluster id needed here; any other execution
        // type is rejected.
        if (clusterCommandExecution instanceof ClusterCommandExecution executionInstance) {
            this.clusterCommandExecutionKey = new ClusterCommandExecutionKey(cmaRootDir, executionInstance.getId());
            getSnapshottables(executionInstance.getManagedClusterId());
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + clusterCommandExecution.getClass().getName());
        }
        // Returns no job key, because the scan runs inside this call instead of being published as
        // a job.
        return null;
    }

    private void getSnapshottables(ManagedClusterPK managedClusterId) throws CommandExecutionException {
        Cluster cluster = clusterProvider.getCluster(managedClusterId.getServerId(), managedClusterId.getClusterId());
        // Holds only the HBase root directory; listed folders equal to it or below it are left out
        // of the saved result.
        List<String> systemFolders = new ArrayList<>();
        systemFolders.add(cluster.getHbaseRootDir());
        try {
            HadoopAuthConfig hadoopAuthConfig = hdfsScannerService.createHadoopConfig(managedClusterId);
            // The lambda runs as the logged-in Hadoop user; its returned empty list is not used.
            hdfsScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
                List<SnapshottableDirectoryStatus> hdfsSnapshotFolders = new ArrayList<>();
                FileSystem fs = FileSystem.get(hdfsScannerService.getHadoopConfigInstance(hadoopAuthConfig));
                // Snapshot listing exists only on DistributedFileSystem; with any other file
                // system a warning is logged and no status update is sent.
                if (fs instanceof DistributedFileSystem hadoopFs) {
                    SnapshottableDirectoryStatus[] directoryStatuses = hadoopFs.getSnapshottableDirListing();
                    // A null listing is treated as no folders, so an empty result is still saved
                    // and COMPLETED is reported with a count of 0.
                    if (directoryStatuses != null) {
                        hdfsSnapshotFolders = List.of(directoryStatuses);
                    }
                    ClusterPK clusterPK = new ClusterPK(managedClusterId.getServerId(), managedClusterId.getClusterId());
                    HdfsSnapshottableResult hdfsScanSnapshotResult = HdfsSnapshottableResult.builder()
                            .clusterId(clusterPK)
                            .scannedHdfsLocations(HdfsSnapshotMapper.snapshottableDirectoryStatusToHdfsLocations(hdfsSnapshotFolders, clusterPK).stream()
                                    .filter(scannedFolder -> !systemFolders.contains(scannedFolder.getPath()) &&
                                            systemFolders.stream().noneMatch(sysFolder -> scannedFolder.getPath().startsWith(sysFolder + "/")))
                                    .toList())
                            .build();
                    // The saved locations carry the database ids that their snapshots are linked
                    // to below.
                    List<HdfsLocation> savedHdfsLocation = hdfsLocationProvider.saveHdfsLocations(hdfsScanSnapshotResult);
                    for (HdfsLocation snapshottableLocation : savedHdfsLocation) {
                        List<HdfsSnapshot> snapshots = getSnapshots(hadoopFs, snapshottableLocation.getId(), snapshottableLocation.getPath());
                        // Nothing is written for a location that has no snapshots or whose listing
                        // failed.
                        if (!snapshots.isEmpty()) {
                            snapshotProvider.saveSnapshots(snapshottableLocation.getId(), snapshots);
                        }
                    }
                    // The count reported is the number of saved snapshottable locations, not the
                    // number of snapshots.
                    getClusterCommandExecutor()
                            .updateClusterCommand("End scanning snapshottable folders, found %s snapshottable folders%n".formatted(savedHdfsLocation.size()),
                                    ClusterCommandExecutionState.COMPLETED);
                } else {
                    LOGGER.warn("FileSystem is not a DistributedFileSystem.");
                }
                return List.of();
            });
        } catch (InterruptedException e) {
            getClusterCommandExecutor()
                    .updateClusterCommand("Aborted to get snapshottable folders: %s%n".formatted(e.getMessage()), ClusterCommandExecutionState.CANCELED);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure, including one thrown inside the login block, is wrapped with its
            // cause; the message ends with a line break from %n.
            throw new CommandExecutionException("Failed to get snapshottable folders: %s%n".formatted(e.getMessage()), e);
        }
    }

    /**
     * An IOException while listing is logged and gives an empty list, so one unreadable directory
     * does not stop the other locations.
     */
    private List<HdfsSnapshot> getSnapshots(DistributedFileSystem hadoopFs, Long snapshottableLocationId, String snapshottableLocationPath) {
        List<HdfsSnapshot> snapshots = new ArrayList<>();
        try {
            SnapshotStatus[] snapshotStatuses = hadoopFs.getSnapshotListing(new Path(snapshottableLocationPath));
            if (snapshotStatuses != null) {
                for (SnapshotStatus snapshotStatus : snapshotStatuses) {
                    // The snapshot name is the last path component of the snapshot's full path.
                    String snapshotName = snapshotStatus.getFullPath().getName();
                    // The snapshot directory's modification time is used as the creation time and
                    // converted with the JVM default zone; for example, epoch millis 0 under UTC
                    // becomes 1970-01-01T00:00.
                    LocalDateTime createdTime = LocalDateTime.ofInstant(
                            Instant.ofEpochMilli(snapshotStatus.getDirStatus().getModificationTime()), ZoneId.systemDefault());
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
     * Synchronized so that concurrent callers create at most one executor; performCommand must
     * already have set the key, otherwise the factory receives null.
     */
    private synchronized ClusterCommandExecutor getClusterCommandExecutor() {
        if (clusterCommandExecutor == null) {
            this.clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(this.clusterCommandExecutionKey);
        }
        return clusterCommandExecutor;
    }
}
