/*
 * Applies a batch of Ozone bucket create, modify and delete events to a managed cluster and
 * records each outcome. cudBucket builds the cluster's Hadoop auth config, logs in, and opens an
 * RPC client. applyOzoneBucketsEvents then walks every bucket namespace, looks up its volume once,
 * and dispatches each change event by action type. Create builds BucketArgs from the namespace,
 * filling gaps from configured and then built-in defaults, and saves the re-read bucket through
 * the provider. Modify applies payload fields to the live bucket and sends the namespace to the
 * master client, and delete removes both the bucket and its record. Progress and per-bucket
 * failures go to the cluster command executor.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.hadoop.hdds.client.DefaultReplicationConfig;
import org.apache.hadoop.hdds.client.OzoneQuota;
import org.apache.hadoop.hdds.client.ReplicationConfig;
import org.apache.hadoop.hdds.client.ReplicationFactor;
import org.apache.hadoop.hdds.client.ReplicationType;
import org.apache.hadoop.hdds.protocol.StorageType;
import org.apache.hadoop.ipc.RemoteException;
import org.apache.hadoop.ozone.client.BucketArgs;
import org.apache.hadoop.ozone.client.OzoneBucket;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneVolume;
import org.apache.hadoop.ozone.om.exceptions.OMException;
import org.apache.hadoop.ozone.om.helpers.BucketLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class BucketNamespaceAgentService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BucketNamespaceAgentService.class);
    private final OzoneScannerService ozoneScannerService;
    /**
     * Receives the re-read bucket record after a create; modify and delete go through the master
     * client instead.
     */
    private final BucketNamespaceProvider bucketNamespaceProvider;
    private final BucketNamespaceMasterClient bucketNamespaceMasterClient;
    /**
     * Source of fallback storage type, replication type and replication factor, used only when the
     * namespace leaves them null or empty.
     */
    private final BucketNamespaceFsProperties bucketNamespaceFsProperties;

    /**
     * Create and update failures are caught per bucket and reported as SUB_COMMAND_FAILED, so the
     * batch continues past them. IOExceptions from volume or bucket lookups and from delete
     * propagate instead and stop the remaining events. Any exception other than an interruption is
     * wrapped in CommandExecutionException.
     */
    public void cudBucket(List<BucketNamespace> bucketNamespaces, ManagedClusterPK managedClusterId,
            ClusterCommandExecutor clusterCommandExecutor) throws CommandExecutionException {
        try {
            HadoopAuthConfig hadoopAuthConfig = ozoneScannerService.createHadoopConfig(managedClusterId);
            // The lambda returns whatever applyOzoneBucketsEvents returns, which is why that
            // method hands back a value it never fills.
            ozoneScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
                // try-with-resources closes the client after the whole batch, including when an
                // event throws.
                try (OzoneClient ozoneClient = OzoneClientFactory
                        .getRpcClient(ozoneScannerService.getOzoneConfigInstance(hadoopAuthConfig))) {
                    return applyOzoneBucketsEvents(bucketNamespaces, ozoneClient, hadoopAuthConfig,
                            clusterCommandExecutor);
                }
            });
        } catch (InterruptedException e) {
            // On interruption the command is marked CANCELED instead of failed, and no
            // CommandExecutionException is raised.
            clusterCommandExecutor.updateClusterCommand("Command is interrupted\n",
                    ClusterCommandExecutionState.CANCELED);
            // Re-sets the interrupt flag that catching InterruptedException cleared, so callers
            // further up can still see the cancellation.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // The original exception is kept as the cause; the message repeats its text for the
            // command log.
            throw new CommandExecutionException("Failed to create bucket: %s%n".formatted(e.getMessage()), e);
        }
    }

    /**
     * Events run in list order, each namespace's events together. A namespace whose list holds two
     * CREATE events runs the create path twice; the second time the bucket exists, so only the
     * record is refreshed. The returned empty list exists only to satisfy the lambda.
     */
    private List<Object> applyOzoneBucketsEvents(List<BucketNamespace> bucketNamespaces, OzoneClient ozoneClient,
            HadoopAuthConfig hadoopAuthConfig, ClusterCommandExecutor clusterCommandExecutor)
            throws IOException {
        for (BucketNamespace bucketNamespace : bucketNamespaces) {
            String volumeName = bucketNamespace.getVolumeNamespace().getName();
            // Looked up once per namespace and shared by all of its events. An IOException here is
            // not caught and aborts the whole batch.
            OzoneVolume ozoneVolume = ozoneClient.getObjectStore().getVolume(volumeName);
            for (BucketNamespaceChangeEvent changeEvent : bucketNamespace.getBucketNamespaceChangeEvents()) {
                switch (changeEvent.getActionType()) {
                    case CREATE -> processCreateAction(bucketNamespace, ozoneVolume,
                            hadoopAuthConfig.getManagedClusterId(), clusterCommandExecutor);
                    case MODIFY -> processModifyAction(bucketNamespace, ozoneVolume, changeEvent,
                            clusterCommandExecutor);
                    case DELETE -> processDeleteAction(bucketNamespace, ozoneVolume,
                            clusterCommandExecutor);
                    // Reached for any action type other than the three handled; this unchecked
                    // exception ends up wrapped by cudBucket.
                    default -> throw new UnsupportedOperationException(
                            "Unsupported bucket action type: %s".formatted(changeEvent.getActionType()));
                }
            }
        }
        return List.of();
    }

    /**
     * Reports success only when this call actually created the bucket. For an existing bucket the
     * record is still refreshed, but no message is sent. Failures are already reported inside
     * createAndSaveOzoneBucket.
     */
    private void processCreateAction(BucketNamespace bucketNamespace, OzoneVolume ozoneVolume,
            ManagedClusterPK managedClusterId, ClusterCommandExecutor clusterCommandExecutor) {
        String bucketName = bucketNamespace.getName();
        boolean result = createAndSaveOzoneBucket(ozoneVolume, bucketNamespace, managedClusterId, clusterCommandExecutor);
        if (result) {
            clusterCommandExecutor.updateClusterCommand(
                    "Bucket '%s' in volume '%s' created successfully.%n".formatted(bucketName, ozoneVolume.getName()),
                    ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
        }
    }

    /**
     * getBucket throws IOException when the bucket cannot be read, and that escapes to the batch.
     * If updateOzoneBucket fails, nothing is sent to the master and the event stays without a
     * completion time.
     */
    void processModifyAction(BucketNamespace bucketNamespace, OzoneVolume ozoneVolume,
                             BucketNamespaceChangeEvent changeEvent, ClusterCommandExecutor clusterCommandExecutor)
            throws IOException {
        OzoneBucket ozoneBucket = ozoneVolume.getBucket(bucketNamespace.getName());
        boolean isUpdated = updateOzoneBucket(ozoneBucket, bucketNamespace, changeEvent, clusterCommandExecutor);
        if (isUpdated) {
            // Only this event is stamped; other events in the namespace keep their state.
            changeEvent.setCompletedAt(LocalDateTime.now());
            // The namespace now carries the payload values copied in by updateOzoneBucket, so the
            // master receives the post-update state.
            bucketNamespace.setLocationStatus(FSLocationStatus.SCANNED);
            bucketNamespaceMasterClient.updateBucketNamespaces(List.of(bucketNamespace));
            clusterCommandExecutor.updateClusterCommand(
                        "Bucket '%s' in volume '%s' updated successfully.%n".formatted(
                                bucketNamespace.getName(), ozoneVolume.getName()),
                        ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
        }
    }

    /**
     * A bucket that is already gone counts as deleted, so the record cleanup below still runs.
     */
    private void processDeleteAction(BucketNamespace bucketNamespace, OzoneVolume ozoneVolume,
                                     ClusterCommandExecutor clusterCommandExecutor) throws IOException {
        try {
            ozoneVolume.deleteBucket(bucketNamespace.getName());
        } catch (RemoteException | OMException e) {
            // For an OMException only BUCKET_NOT_FOUND is tolerated. For a RemoteException,
            // OzoneUtils.isNotFoundError decides. Any other error is rethrown, the record is kept,
            // and the batch stops.
            if (e instanceof OMException omException ? omException.getResult() != OMException.ResultCodes.BUCKET_NOT_FOUND
                    : !OzoneUtils.isNotFoundError(e)) {
                throw e;
            }
            LOGGER.warn("Bucket '{}' in volume '{}' not found in Ozone when trying to delete. It might have been already deleted. Proceeding to remove it from CMA database. Original error: {}",
                    bucketNamespace.getName(), ozoneVolume.getName(), e.getMessage());
        }
        // Runs only after Ozone confirmed the delete or reported the bucket missing.
        bucketNamespaceMasterClient.deleteBucketNamespace(bucketNamespace.getId());
        clusterCommandExecutor.updateClusterCommand(
                "Bucket '%s' in volume '%s' deleted successfully.%n".formatted(
                        bucketNamespace.getName(), ozoneVolume.getName()),
                ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
    }

    /**
     * Returns true only when this call created the bucket; an existing bucket yields false but is
     * still re-read and saved. IOExceptions are reported as SUB_COMMAND_FAILED and are not
     * rethrown. An IllegalArgumentException from an unknown enum name is not an IOException, so it
     * escapes to cudBucket.
     */
    public boolean createAndSaveOzoneBucket(OzoneVolume ozoneVolume, BucketNamespace bucketNamespace,
                                            ManagedClusterPK managedClusterId, ClusterCommandExecutor clusterCommandExecutor) {
        boolean isCreated = false;
        String bucketName = bucketNamespace.getName();
        try {
            boolean bucketExists = bucketExists(ozoneVolume, bucketName);
            if (!bucketExists) {
                BucketArgs.Builder bucketArgsBuilder = BucketArgs.newBuilder();
                // Set quota namespace
                long nsQuota = bucketNamespace.getNsQuota() != null ?
                        bucketNamespace.getNsQuota().longValue() :
                        -1L;
                // Set quota bytes
                long dsQuota = bucketNamespace.getDsQuota() != null ?
                        bucketNamespace.getDsQuota().longValue() :
                        -1L;
                // A null quota is passed as -1L, for example a null dsQuota with an nsQuota of 500
                // sends bytes -1 and namespace 500.
                bucketArgsBuilder.setQuotaInBytes(dsQuota);
                bucketArgsBuilder.setQuotaInNamespace(nsQuota);
                // Set owner if exists
                if (bucketNamespace.getOwner() != null && !bucketNamespace.getOwner().isEmpty()) {
                    bucketArgsBuilder.setOwner(bucketNamespace.getOwner());
                }
                // Set bucket layout if exists
                if (bucketNamespace.getBucketLayout() != null && !bucketNamespace.getBucketLayout().isEmpty()) {
                    // Applied only at creation; updateOzoneBucket logs and skips any later layout
                    // change.
                    bucketArgsBuilder.setBucketLayout(BucketLayout.fromString(bucketNamespace.getBucketLayout()));
                }
                // Set versioning
                if (bucketNamespace.getVersioningEnabled() != null && bucketNamespace.getVersioningEnabled()) {
                    // Versioning is set only when explicitly true; null or false leaves the
                    // builder's default.
                    bucketArgsBuilder.setVersioning(true);
                }
                // Set encryption if exists
                if (bucketNamespace.getEncryption() != null && !bucketNamespace.getEncryption().isEmpty()) {
                    bucketArgsBuilder.setBucketEncryptionKey(bucketNamespace.getEncryption());
                }
                // Set storage type - use existing value or default
                String storageTypeValue = bucketNamespace.getStorageTypeClass() != null && !bucketNamespace.getStorageTypeClass().isEmpty() ?
                        bucketNamespace.getStorageTypeClass() :
                        Optional.ofNullable(bucketNamespaceFsProperties.defaultStorageType())
                                .orElse(StorageType.DISK.name());
                // Precedence is the namespace value, then the property, then DISK; valueOf
                // requires the exact enum name, such as "SSD".
                bucketArgsBuilder.setStorageType(StorageType.valueOf(storageTypeValue));
                // Set replication config - use existing values or defaults
                String replicationType = bucketNamespace.getReplicationType() != null && !bucketNamespace.getReplicationType().isEmpty() ?
                        bucketNamespace.getReplicationType() :
                        Optional.ofNullable(bucketNamespaceFsProperties.defaultReplicationType())
                                .orElse(ReplicationType.RATIS.name());
                // The factor is resolved by enum name here, such as "THREE". updateOzoneBucket
                // instead parses a number, such as "3".
                String replicationFactor = bucketNamespace.getReplicationFactor() != null && !bucketNamespace.getReplicationFactor().isEmpty() ?
                        bucketNamespace.getReplicationFactor() :
                        Optional.ofNullable(bucketNamespaceFsProperties.defaultReplicationFactor())
                                .orElse(ReplicationFactor.THREE.name());
                // Example: replication type empty and property null resolves to RATIS, and with
                // factor "ONE" the result is a RATIS ONE config.
                ReplicationConfig replicationConfig =
                        ReplicationConfig.fromTypeAndFactor(
                                ReplicationType.valueOf(replicationType),
                                ReplicationFactor.valueOf(replicationFactor));
                bucketArgsBuilder.setDefaultReplicationConfig(new DefaultReplicationConfig(replicationConfig));
                ozoneVolume.createBucket(bucketName, bucketArgsBuilder.build());
                isCreated = true;
            }
            // Re-reads the bucket from Ozone so the saved record reflects the server's actual
            // settings, including defaults it chose.
            BucketNamespace newBucketNamespace = BucketNamespaceMapper.toBucketNamespace(
                    ozoneVolume.getBucket(bucketName), null, null);
            // Keeps the incoming record's id on the rebuilt object.
            newBucketNamespace.setId(bucketNamespace.getId());
            newBucketNamespace.setLocationStatus(FSLocationStatus.SCANNED);
            List<BucketNamespaceChangeEvent> bucketEvents = bucketNamespace.getBucketNamespaceChangeEvents();
            if (bucketEvents != null) {
                // Only CREATE events are stamped as completed; other events are carried over onto
                // the new record unchanged.
                bucketEvents.stream()
                        .filter(event -> event.getActionType() == FSActionType.CREATE)
                        .forEach(changeEvent -> changeEvent.setCompletedAt(LocalDateTime.now()));
                newBucketNamespace.setBucketNamespaceChangeEvents(bucketEvents);
            }
            bucketNamespaceProvider.updateBucketNamespaces(List.of(newBucketNamespace));
        } catch (IOException e) {
            clusterCommandExecutor.updateClusterCommand("Create '%s' bucket in volume '%s' failed: %s%n"
                    .formatted(bucketName, ozoneVolume.getName(), e.getMessage()), ClusterCommandExecutionState.SUB_COMMAND_FAILED);
        }
        return isCreated;
    }

    /**
     * Only BUCKET_NOT_FOUND means absent. Other errors are rethrown and land in
     * createAndSaveOzoneBucket's IOException handler.
     */
    private boolean bucketExists(OzoneVolume ozoneVolume, String bucketName) throws IOException {
        try {
            ozoneVolume.getBucket(bucketName);
            return true;
        } catch (IOException e) {
            if (e instanceof OMException omException &&
                    omException.getResult() == OMException.ResultCodes.BUCKET_NOT_FOUND) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Applies only the fields set in the event's payload. Each applied value is copied into
     * bucketNamespace so the caller can persist it. A missing payload throws ValidationException,
     * which is not caught here. The method returns true whenever no IOException occurs, even when
     * the payload changes nothing.
     */
    public boolean updateOzoneBucket(OzoneBucket ozoneBucket, BucketNamespace bucketNamespace,
                                     BucketNamespaceChangeEvent changeEvent, ClusterCommandExecutor clusterCommandExecutor) {
        boolean isUpdated = false;
        try {
            // Get the payload entity from the change event
            BucketNamespace payload = Optional.ofNullable(changeEvent.getPayloadEntity())
                    .orElseThrow(() -> new ValidationException(
                            "Missing payload entity in change event for bucket '%s'".formatted(bucketNamespace.getName())));
            // Update quotas if provided
            if (payload.getNsQuota() != null || payload.getDsQuota() != null) {
                // A quota missing from the payload is sent as -1L and stored that way. For
                // example, nsQuota 1000 with dsQuota null calls getOzoneQuota(-1, 1000) and sets
                // dsQuota to -1.
                long nsQuota = payload.getNsQuota() != null ?
                        payload.getNsQuota().longValue() : -1L;
                long dsQuota = payload.getDsQuota() != null ?
                        payload.getDsQuota().longValue() : -1L;
                ozoneBucket.setQuota(OzoneQuota.getOzoneQuota(dsQuota, nsQuota));
                bucketNamespace.setNsQuota(nsQuota);
                bucketNamespace.setDsQuota(dsQuota);
            }
            // Update owner if provided
            if (payload.getOwner() != null) {
                // The owner is recorded on the namespace even when setOwner returns false; that
                // case is only logged.
                boolean ownerSet = ozoneBucket.setOwner(payload.getOwner());
                if (!ownerSet) {
                    LOGGER.warn("setOwner() returned false for bucket '{}' in volume '{}' — owner '{}' may not have changed",
                            ozoneBucket.getName(), ozoneBucket.getVolumeName(), payload.getOwner());
                }
                bucketNamespace.setOwner(payload.getOwner());
            }
            // Update replication config if provided
            if (payload.getReplicationType() != null || payload.getReplicationFactor() != null) {
                // A missing type or factor is taken from the namespace's current value. The factor
                // string must parse as an integer, for example "3" gives ReplicationFactor THREE.
                String replicationType = payload.getReplicationType() != null ?
                        payload.getReplicationType() : bucketNamespace.getReplicationType();
                String replicationFactor = payload.getReplicationFactor() != null ?
                        payload.getReplicationFactor() : bucketNamespace.getReplicationFactor();
                ReplicationConfig replicationConfig = ReplicationConfig.fromTypeAndFactor(
                        ReplicationType.valueOf(replicationType),
                        ReplicationFactor.valueOf(Integer.parseInt(replicationFactor)));
                ozoneBucket.setReplicationConfig(replicationConfig);
                bucketNamespace.setReplicationType(replicationType);
                bucketNamespace.setReplicationFactor(replicationFactor);
            }
            // Update encryption key if provided
            if (payload.getEncryption() != null) {
                // Note: Bucket encryption keys cannot be changed after bucket creation
                LOGGER.warn("Encryption key update requested for bucket '{}' in volume '{}' " +
                                "but this operation is deprecated in Ozone and not supported after creation. Skipping.",
                        ozoneBucket.getName(), ozoneBucket.getVolumeName());
            }
            // Encryption and layout requests are only logged; they never change the bucket or make
            // the method return false.
            if (payload.getBucketLayout() != null) {
                // Note: Bucket layout cannot be changed after bucket creation
                LOGGER.warn("Bucket layout change requested for '{}' in volume '{}' " +
                                "but layout is immutable after creation. Skipping.",
                        ozoneBucket.getName(), ozoneBucket.getVolumeName());
            }
            // Reached only if every step above succeeded. A failure partway leaves earlier Ozone
            // changes and namespace fields applied.
            isUpdated = true;
            LOGGER.info("Successfully updated Ozone bucket '{}' in volume '{}'",
                    ozoneBucket.getName(), ozoneBucket.getVolumeName());
        } catch (IOException e) {
            LOGGER.error("Failed to update Ozone bucket '{}' in volume '{}': {}",
                    ozoneBucket.getName(), ozoneBucket.getVolumeName(), e.getMessage());
            // Returning false here makes processModifyAction skip stamping and persisting the
            // event.
            clusterCommandExecutor.updateClusterCommand(
                    "Update bucket '%s' in volume '%s' failed: %s%n".formatted(
                            ozoneBucket.getName(), ozoneBucket.getVolumeName(), e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_FAILED);
        }
        return isUpdated;
    }
}
