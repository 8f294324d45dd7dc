package com.wellerix.migration.cma.agent.core.scanner.ozone;

import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerTask;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneSnapshotTask;
import com.wellerix.migration.cma.agent.core.scanner.ozone.processor.OzoneScannerExecutorJob;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceMapper;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.scanner.BaseStorageScanner;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.hdds.conf.OzoneConfiguration;
import org.apache.hadoop.ipc.RemoteException;
import org.apache.hadoop.ozone.client.ObjectStore;
import org.apache.hadoop.ozone.client.OzoneBucket;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneSnapshot;
import org.apache.hadoop.ozone.client.OzoneVolume;
import org.apache.hadoop.ozone.om.exceptions.OMException;
import org.apache.hadoop.ozone.om.helpers.OzoneFileStatus;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Scans Ozone through the cluster's Hadoop authentication config. It builds and publishes scan
 * jobs, lists volumes, buckets and snapshots, and mirrors them into CMA namespaces. It applies
 * snapshot create, rename and delete requests to Ozone before recording them in CMA.
 */
@Slf4j @Service
public class OzoneScannerService extends BaseStorageScanner {

    private final ApplicationEventPublisher applicationEventPublisher;
    private final VolumeNamespaceProvider volumeNamespaceProvider;
    private final OzoneLocationProvider ozoneLocationProvider;
    private final BucketNamespaceProvider bucketNamespaceProvider;
    private final OzoneSnapshotProvider ozoneSnapshotProvider;

    public OzoneScannerService(ClusterProvider clusterProvider,
                               ApplicationEventPublisher applicationEventPublisher,
                               ApplicationProperties applicationProperties,
                               VolumeNamespaceProvider volumeNamespaceProvider,
                               BucketNamespaceProvider bucketNamespaceProvider,
                               OzoneLocationProvider ozoneLocationProvider,
                               KerberosConfigProvider kerberosConfigProvider,
                               OzoneSnapshotProvider ozoneSnapshotProvider) {

        super(applicationProperties, clusterProvider, kerberosConfigProvider);
        this.applicationEventPublisher = applicationEventPublisher;
        this.volumeNamespaceProvider = volumeNamespaceProvider;
        this.ozoneLocationProvider = ozoneLocationProvider;
        this.bucketNamespaceProvider = bucketNamespaceProvider;
        this.ozoneSnapshotProvider = ozoneSnapshotProvider;
    }

    /**
     * Builds a {@link OzoneScannerTask} for the specified cluster and scan parameters.
     * The method extracts configuration parameters, prepares system folders to exclude from scanning,
     * and constructs a task object containing the scan configuration.
     *
     * @param managedClusterPK The primary key identifying the managed cluster to be scanned
     * @param params A map of scan parameters. Supported keys:
     *               <ul>
     *                 <li>"ozone_scan_depth": Maximum directory depth to scan (default: -1 for unlimited)</li>
     *                 <li>"ozone_scanning_mode_type": FS scanning mode (default: ALL)</li>
     *               </ul>
     *
     * @return A fully configured OzoneScannerTask ready for execution
     */
    public OzoneScannerTask createScanTask(ManagedClusterPK managedClusterPK, Map<String, String> params, HadoopAuthConfig hadoopAuthConfig) {

        final Cluster cluster = clusterProvider.getCluster(managedClusterPK.getServerId(),
                managedClusterPK.getClusterId());
        // A missing key gives -1, the default for unlimited depth, and a non-numeric value throws
        // NumberFormatException. An unknown mode name makes valueOf throw
        // IllegalArgumentException, since enum names must match exactly.
        final int scanFolderDept = Integer.parseInt(params.getOrDefault("ozone_scan_depth", "-1"));
        final FSScanningModeType fsScanningModeType = FSScanningModeType.valueOf(
                params.getOrDefault("ozone_scanning_mode_type", FSScanningModeType.ALL.name()));

        // The HBase root dir is kept out of scans: publishOzoneScanJob drops any task whose path
        // is this folder or lies below it.
        final List<String> systemFolders = new ArrayList<>();
        systemFolders.add(cluster.getHbaseRootDir());

        ClusterPK clusterPK = ClusterPK.builder()
                .serverId(managedClusterPK.getServerId())
                .clusterId(managedClusterPK.getClusterId())
                .build();

        return OzoneScannerTask.builder().foldersToFilterOut(systemFolders).hadoopAuthConfig(hadoopAuthConfig)
                .fsScanningModeType(fsScanningModeType)
                .scanFolderDepth(scanFolderDept)
                .clusterId(clusterPK)
                .build();
    }

    /**
     * Publishes a OZONE scan job represented by an {@link OzoneScannerExecutorJob} and created for the given OZONE scanner tasks.
     *
     * @param ozoneScannerTasks List of object representing the OZONE scanner tasks
     * @param parentJobKeyName String representing the parent job key name
     * @param clusterCommandExecutionKey key uniquely identifying the cluster command execution that will then update
     *                                   its status on each finished job
     * @return JobKey of the job that executes scans by the given OZONE scanner tasks
     */
    @Transactional
    public JobKey publishOzoneScanJob(List<OzoneScannerTask> ozoneScannerTasks, String parentJobKeyName,
                                      ClusterCommandExecutionKey clusterCommandExecutionKey) {
        // A random UUID gives each published job its own name inside the parent group, so repeated
        // calls do not collide on the job key.
        String key = "OzoneScan-%s".formatted(UUID.randomUUID().toString());
        JobKey jobKey = JobKey.jobKey(key, parentJobKeyName);

        ozoneScannerTasks = ozoneScannerTasks.stream()
                .filter(ozoneScannerTask -> {
                    List<String> foldersToFilterOut = ozoneScannerTask.getFoldersToFilterOut();
                    // Matching against the filter plus "/" keeps prefix siblings. With filter
                    // "/hbase", both "/hbase" and "/hbase/data" are dropped, but "/hbase2" stays.
                    // A null filter list keeps the task.
                    return foldersToFilterOut == null || (!foldersToFilterOut.contains(ozoneScannerTask.getPath()) &&
                            foldersToFilterOut.stream()
                                    .noneMatch(filterFolder -> ozoneScannerTask.getPath().startsWith(filterFolder + "/")));
                })
                .peek(ozoneScannerTask -> {
                    // Tasks are changed in place. A task keeps its own parent job name if it has
                    // one, otherwise it takes the group, and every surviving task gets this job
                    // key.
                    if (ozoneScannerTask.getParentJobKeyName() == null) {
                        ozoneScannerTask.setParentJobKeyName(jobKey.getGroup());
                    }
                    ozoneScannerTask.setJobKey(jobKey);
                })
                .toList();

        // When every task was filtered out, or none were given, nothing is published and null is
        // returned, so callers must check for null before using the key.
        if (ozoneScannerTasks.isEmpty()) {
            return null;
        }

        JobDataMap dataMap = new JobDataMap();
        // The filtered list, not the original argument, is what goes into the job data.
        dataMap.put("ozoneScannerTasks", ozoneScannerTasks);
        dataMap.put("clusterCommandExecutionKey", clusterCommandExecutionKey);
        JobDescriptor jobDescriptor = JobDescriptor
                .builder()
                .jobKey(jobKey)
                .jobDataMap(dataMap)
                .jobClass(OzoneScannerExecutorJob.class)
                .build();

        // Scheduling is requested through a StartJob application event rather than directly, with
        // the filtered task list as the event source.
        applicationEventPublisher.publishEvent(StartJob
                .builder()
                .jobDescriptor(jobDescriptor)
                .source(ozoneScannerTasks)
                .build());

        return jobKey;
    }

    /**
     * Lists the volumes of the OZONE cluster.
     *
     * @return A list of {@link OzoneVolume} objects
     * @throws IOException on OZONE client errors
     */
    public List<OzoneVolume> getVolumes(String volumePrefix, OzoneClient ozoneClient) throws IOException {
        List<OzoneVolume> ozoneVolumes = new ArrayList<>();
        // "ALL" is a sentinel that becomes a null prefix, which lists every volume. The iterator
        // is drained here, so the whole listing is fetched before returning.
        ozoneClient.getObjectStore().listVolumes("ALL".equals(volumePrefix) ? null : volumePrefix).forEachRemaining(ozoneVolumes::add);
        return ozoneVolumes;
    }

    /**
     * Lists the buckets of the cluster.
     *
     * @return A list of {@link OzoneBucket} objects
     * @throws IOException on Ozone client errors
     */
    public List<OzoneBucket> getBuckets(String bucketPrefix, String volumeName, OzoneClient ozoneClient) throws IOException {
        List<OzoneBucket> ozoneBuckets = new ArrayList<>();
        OzoneVolume ozoneVolume = ozoneClient.getObjectStore().getVolume(volumeName);
        // Uses the same "ALL" sentinel as for volumes, scoped to the volume looked up above.
        ozoneVolume.listBuckets("ALL".equals(bucketPrefix) ? null : bucketPrefix).forEachRemaining(ozoneBuckets::add);
        return ozoneBuckets;
    }

    /**
     * Lists the snapshots of a bucket.
     *
     * @return A list of {@link OzoneSnapshot} objects
     * @throws IOException on Ozone client errors
     */
    public List<OzoneSnapshot> getSnapshots(String snapshotPrefix, String bucketName, String volumeName, OzoneClient ozoneClient) throws IOException {
        List<OzoneSnapshot> ozoneSnapshots = new ArrayList<>();
        // "ALL" becomes a null prefix. The trailing null starts the listing at the first snapshot
        // instead of after a given one.
        ozoneClient.getObjectStore().listSnapshot(volumeName, bucketName,
                        "ALL".equals(snapshotPrefix) ? null : snapshotPrefix, null)
                .forEachRemaining(ozoneSnapshots::add);
        return ozoneSnapshots;
    }

    /**
     * Retrieves Ozone volumes and saves them as VolumeNamespace entities.
     */
    public Map<String, Long> getAndSaveOzoneVolumes(OzoneClient ozoneClient, String volumePrefix,
                                                             ManagedClusterPK managedClusterId, String serviceId) throws IOException {
        List<OzoneVolume> ozoneVolumes = getVolumes(volumePrefix, ozoneClient);
        // Returns the saved volume name mapped to its id. Collectors.toMap throws
        // IllegalStateException if two saved volumes share a name.
        return volumeNamespaceProvider.saveVolumeNamespaces(
                        managedClusterId,
                        VolumeNamespaceMapper.toVolumeNamespaces(ozoneVolumes, null, serviceId))
                .stream()
                .collect(Collectors.toMap(
                        VolumeNamespace::getName,
                        VolumeNamespace::getId
                ));
    }

    /**
     * Retrieves Ozone buckets for a given volume and saves them as BucketNamespace entities.
     */
    public Map<String, Long> getAndSaveOzoneBuckets(OzoneClient ozoneClient, String bucketPrefix,
                                                             Map.Entry<String, Long> volumeEntry) throws IOException {
        // "ALL" is already turned into null here, and getBuckets passes a null prefix through
        // unchanged.
        List<OzoneBucket> ozoneBuckets = getBuckets("ALL".equals(bucketPrefix) ? null : bucketPrefix, volumeEntry.getKey(), ozoneClient);
        return saveOzoneBuckets(BucketNamespaceMapper.toBucketNamespace(ozoneBuckets, null, null), volumeEntry.getValue());
    }

    /**
     * Saves a list of BucketNamespace entities and returns a map of bucket names to their IDs.
     */
    public Map<String, Long> saveOzoneBuckets(List<BucketNamespace> ozoneBuckets, Long volumeNamespaceId) {
        // Builds a name to id map. Duplicate bucket names in the saved list make toMap throw
        // IllegalStateException.
        return bucketNamespaceProvider.saveBucketNamespaces(volumeNamespaceId, ozoneBuckets)
                .stream()
                .collect(Collectors.toMap(
                        BucketNamespace::getName,
                        BucketNamespace::getId
                ));
    }

    /**
     * Retrieves an OzoneLocation ID by its bucketNamespaceId and path.
     *
     * @param bucketNamespaceId The ID of the bucket namespace.
     * @param parentPath The path of the location to find.
     * @return The ID of the OzoneLocation if found, otherwise null.
     */
    public Long getOzoneLocationIdByPath(Long bucketNamespaceId, String parentPath) {
        // Absence is returned as null rather than an empty Optional, so callers must null-check.
        return ozoneLocationProvider.getOzoneLocationByPath(bucketNamespaceId, parentPath)
                .map(BaseLocation::getId)
                .orElse(null);
    }

    /**
     * Returns the OzoneConfiguration instance related to the given HadoopAuthConfig.
     */
    public OzoneConfiguration getOzoneConfigInstance(HadoopAuthConfig hadoopAuthConfig) {
        // A new OzoneConfiguration is built on each call from the base config held for this auth
        // config. Changes a caller makes to it stay out of the shared one.
        return new OzoneConfiguration(hadoopConfigurations.get(hadoopAuthConfig));
    }

    /**
     * Performs a CUD (Create, Update, Delete) operation on a snapshot within a storage system (OZONE).
     * It handles the creation, renaming, or deletion of a snapshot based on the action type specified
     * in the snapshot change event. The changes are persisted to the database, and command execution
     * logs are updated.
     *
     * @param ozoneSnapshotTask
     *            The OZONE snapshot task containing the snapshot data and associated change event.
     * @param commandExecutionLog
     *            The log to append messages related to the command execution for auditing purposes.
     * @throws InterruptedException
     *             If the current thread is interrupted during the Hadoop impersonation process.
     */
    public void cudOzoneSnapshot(OzoneSnapshotTask ozoneSnapshotTask,
                                 ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog)
            throws InterruptedException {

        // Fully qualified because the Ozone client's OzoneSnapshot is imported under the same
        // simple name.
        final com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot ozoneSnapshot = ozoneSnapshotTask
                .getOzoneSnapshot();
        final SnapshotChangeEvent snapshotChangeEvent = ozoneSnapshotTask.getSnapshotChangeEvent();

        // The bucket namespace is looked up before logging in. When it is missing, the
        // CommandExecutionException is caught below and rethrown as ApiException.
        try {
            // Fetch bucket namespace to get volume and bucket names for OZONE API
            BucketNamespace bucketNamespace = bucketNamespaceProvider.getBucketNamespace(ozoneSnapshot.getSnapshottableBucketNamespaceId())
                    .orElseThrow(() -> new CommandExecutionException("Bucket Namespace with ID %d not found"
                            .formatted(ozoneSnapshot.getSnapshottableBucketNamespaceId())));

            HadoopAuthConfig hadoopAuthConfig = createHadoopConfig(ozoneSnapshotTask.getManagedClusterId());
            // Execute the operation logged in with the cluster's Hadoop authentication config
            loginAndDoAs(hadoopAuthConfig, () -> {
                // One RPC client is opened per operation and closed by try-with-resources when the
                // switch finishes or throws.
                try (OzoneClient ozoneClient = OzoneClientFactory.getRpcClient(getOzoneConfigInstance(hadoopAuthConfig))) {
                    ObjectStore store = ozoneClient.getObjectStore();
                    switch (snapshotChangeEvent.getActionType()) {

                    // --- CREATE ---
                    // Calls ObjectStore.createSnapshot() and records the completion time of the change event.
                    case CREATE:

                        // Call OZONE API to create the snapshot.
                        store.createSnapshot(bucketNamespace.getVolumeNamespace().getName(),
                                bucketNamespace.getName(), ozoneSnapshot.getName());

                        // The entity is only changed after createSnapshot returns, so a failed
                        // create leaves it and the change event untouched.
                        ozoneSnapshot.setCreatedTime(LocalDateTime.now());
                        ozoneSnapshot.setCreatedBy("CMA");

                        ozoneSnapshot.getSnapshotChangeEvent(snapshotChangeEvent.getId())
                                .setCompletedAt(LocalDateTime.now());

                        ozoneSnapshotProvider.updateSnapshots(List.of(ozoneSnapshot));
                        commandExecutionLog.append("Snapshot '%s' created successfully.%n"
                                .formatted(ozoneSnapshot.getName()), null);
                        break;

                    // --- UPDATE (Rename) ---
                    // Calls ObjectStore.renameSnapshot().
                    case MODIFY:

                        // Read desired name from payloadEntity
                        BaseSnapshot payloadEntity = Optional.ofNullable(snapshotChangeEvent.getPayloadEntity())
                                .orElseThrow(() -> new ValidationException("Missing payload entity in change event"));

                        // Kept before the rename so the log line can show both names.
                        final String oldName = ozoneSnapshot.getName();

                        // Call OZONE Java API to rename the snapshot.
                        store.renameSnapshot(bucketNamespace.getVolumeNamespace().getName(),
                                bucketNamespace.getName(), oldName, payloadEntity.getName());

                        // The local name changes only after Ozone accepted the rename. From here
                        // on, an error message built below shows the new name.
                        ozoneSnapshot.setName(payloadEntity.getName());

                        // Update the change event with completion timestamp
                        ozoneSnapshot.getSnapshotChangeEvent(snapshotChangeEvent.getId())
                                .setCompletedAt(LocalDateTime.now());

                        ozoneSnapshotProvider.updateSnapshots(List.of(ozoneSnapshot));
                        commandExecutionLog.append("Snapshot '%s' renamed to '%s' successfully.%n"
                                .formatted(oldName, ozoneSnapshot.getName()), null);
                        break;

                    // --- DELETE ---
                    // Calls ObjectStore.deleteSnapshot() and then removes the entity from the CMA DB.
                    case DELETE:

                        try {
                            // The not-found case is recognised by a substring of the server
                            // message, so skipping it depends on that exact wording.
                            store.deleteSnapshot(bucketNamespace.getVolumeNamespace().getName(),
                                    bucketNamespace.getName(), ozoneSnapshot.getName());
                        } catch (RemoteException e) {
                            // A missing snapshot is reported by OZONE as a RemoteException.
                            if (!e.getMessage().contains("the snapshot does not exist")) {
                                // Snapshot still exists in OZONE and deleteSnapshot() failed, propagate
                                // the error so it is NOT removed from the CMA DB.
                                throw e;
                            } else {
                                // It was already deleted directly on OZONE. Allow to proceed and delete it
                                // from the CMA DB.
                                LOGGER.warn(
                                        "Snapshot '{}' not found in OZONE when trying to delete. It might have been already deleted."
                                                + " Proceeding to remove it from CMA database. Original error: {}",
                                        ozoneSnapshot.getName(), e.getMessage());
                            }
                        }

                        // Remove the snapshot from our CMA DB
                        ozoneSnapshotProvider.deleteSnapshot(ozoneSnapshot.getId());
                        // The name is read from the in-memory entity, which is still available
                        // after the database row is removed.
                        commandExecutionLog.append("Snapshot '%s' deleted successfully.%n"
                                .formatted(ozoneSnapshot.getName()), null);
                        break;

                        default:
                            // Any other action type ends here and reaches callers as an
                            // ApiException through the catch below.
                            throw new UnsupportedOperationException(
                                    "Unsupported snapshot action type: " + snapshotChangeEvent.getActionType());
                    }
                }

                // The value returned to loginAndDoAs is not used by this method.
                return List.of();
            });

        } catch (InterruptedException e) {
            // Interruption is rethrown as is so callers still see it. Every other failure becomes
            // an ApiException naming the action and snapshot, including a RemoteException from
            // Ozone, a missing payload or an unsupported action.
            throw e; // propagate
        } catch (Exception e) {
            String errorMsg = "Failed to execute snapshot %s operation on '%s': %s".formatted(
                    snapshotChangeEvent.getActionType(), ozoneSnapshot.getName(), e.getMessage());
            throw new ApiException(errorMsg, e);
        }
    }

    /**
     * Creates an Ozone directory (path) within a bucket and saves its metadata to CMA.
     *
     * @param newPath The full path of the directory to create.
     * @param kerberosPrincipal The Kerberos principal for the operation.
     * @return true if the path was created, false if it already existed.
     * @throws IOException if an Ozone client error occurs.
     */
    public boolean createAndSaveOzonePath(OzoneBucket bucket, String newPath, String kerberosPrincipal, ManagedClusterPK managedClusterId)
            throws IOException {

        // Create the directory in Ozone if it doesn't exist.
        if (!pathExists(bucket, newPath)) {
            // Reached only when nothing exists at exactly newPath. The
            // directory is created before the lookups below. If one of them throws, the directory
            // already exists in Ozone, and a later call returns false without saving.
            bucket.createDirectory(newPath);

            // Upon creation, immediately find and save its metadata to keep CMA in sync.

            // Find the volumeNamespaceId
            Long volumeNamespaceId = volumeNamespaceProvider.getVolumeNamespacesByNames(managedClusterId, List.of(bucket.getVolumeName()))
                    .stream()
                    .map(VolumeNamespace::getId)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Volume namespace not found for volume: " + bucket.getVolumeName()));

            // Find the new folder in the list.
            String parent = newPath.contains("/") ? newPath.substring(0, newPath.lastIndexOf('/')) : "";
            // The parent is everything before the last '/': "dir1/dir2/new" gives "dir1/dir2", and
            // "new" gives "". The listing starts at newPath and its first entry is taken as the
            // new directory. An empty result throws IndexOutOfBoundsException.
            OzoneFileStatus ozoneFileStatus = bucket.listStatus(parent, false, newPath, 1).get(0);

            // Now, find the bucketNamespaceId
            Long bucketNamespaceId = bucketNamespaceProvider.getBucketNamespacesByNames(volumeNamespaceId, List.of(bucket.getName()))
                    .stream()
                    .map(BucketNamespace::getId)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Bucket namespace not found for bucket: " + bucket.getName()));

            // Finally, build the result and save it to the database
            OzoneScanFolderResult ozoneScanFolderResult = OzoneScanFolderResult.builder()
                    .bucketNamespaceId(bucketNamespaceId)
                    .scannedOzoneLocations(OzoneScannerMapper.toOzoneLocations(List.of(ozoneFileStatus), bucketNamespaceId, null))
                    .kerberosPrincipal(kerberosPrincipal)
                    .fsScanningModeType(FSScanningModeType.NEW_FOLDER_ONLY)
                    .build();

            ozoneLocationProvider.saveOzoneLocations(ozoneScanFolderResult, true);
            return true;
        }

        // An entry already at newPath means nothing is created or saved.
        return false;
    }

    private static boolean pathExists(OzoneBucket bucket, String path) throws IOException {
        try {
            bucket.getFileStatus(path);
            return true;
        } catch (OMException e) {
            if (e.getResult() == OMException.ResultCodes.FILE_NOT_FOUND) {
                return false;
            }
            throw e;
        }
    }
}
