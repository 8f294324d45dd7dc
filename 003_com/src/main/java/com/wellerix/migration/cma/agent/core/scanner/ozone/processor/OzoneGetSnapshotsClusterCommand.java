/*
 * Reads the snapshots that exist on an Ozone cluster and saves them for the scanned buckets. Two
 * user settings name the volume and bucket namespaces. Under the cluster's Hadoop login, an RPC
 * client saves the matching volumes and then, volume by volume, saves the buckets. For each bucket
 * it saves the snapshot names and writes a progress line to the executor. The whole command runs
 * in one Spring transaction.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.processor;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.hadoop.ozone.client.OzoneBucket;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneSnapshot;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class OzoneGetSnapshotsClusterCommand implements ClusterJavaCommand {
    /**
     * Stored as the creator of every snapshot this scan finds, because the client snapshot gives
     * no creator that is used here.
     */
    private static final String EXTERNAL_USER = "EXTERNAL";

    private final OzoneScannerService ozoneScannerService;
    private final ClusterCommandExecutorFactory clusterCommandExecutorFactory;

    private final ClusterCommandUserSettingService clusterCommandUserSettingService;
    /**
     * Persists the snapshot records under the bucket ids that the scanner service returns.
     */
    private final OzoneSnapshotProvider ozoneSnapshotProvider;

    @Value("${cma.home}")
    private String cmaRootDir;

    @Override
    @Transactional
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        if (commandExecution instanceof ClusterCommandExecution executionInstance) {
            ClusterCommandExecutionKey clusterCommandExecutionKey = new ClusterCommandExecutionKey(cmaRootDir, executionInstance.getId());
            ClusterCommandExecutor clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterCommandExecutionKey);
            // Settings are looked up by execution id. A missing key gives null for the namespace,
            // and the scanner service receives that null as it is.
            Map<String, String> params = clusterCommandUserSettingService.getSettings(commandExecution.getId());

            String bucketNamespace = params.get("ozone_bucket_namespace");
            String volumeNamespace = params.get("ozone_volume_namespace");

            // The namespaces are passed in volume-then-bucket order, which is the reverse of the
            // order in which they were read.
            getSnapshottables(volumeNamespace, bucketNamespace, executionInstance.getManagedClusterId(), clusterCommandExecutor);
            return null;
        }
        // Reached only when the argument is not a ClusterCommandExecution.
        throw new CommandExecutionException("Not implemented Command Execution Type: " + commandExecution.getClass().getName());
    }

    /**
     * The loop body runs in the callable passed to loginAndDoAs, so every Ozone RPC is made under
     * the identity from the cluster's auth config. The callable has to return a value, so it
     * returns an empty list once all work is done. Errors are split into cancellation for
     * interrupts and a wrapped CommandExecutionException for everything else.
     */
    private void getSnapshottables(String volumeNamespace, String bucketNamespace,
                                   ManagedClusterPK managedClusterId, ClusterCommandExecutor clusterCommandExecutor) throws CommandExecutionException {

        try {
            HadoopAuthConfig hadoopAuthConfig = ozoneScannerService.createHadoopConfig(managedClusterId);
            ozoneScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
                // The client is closed by try-with-resources when the callable ends, whether it
                // returns normally or throws.
                try (OzoneClient ozoneClient = OzoneClientFactory.getRpcClient(ozoneScannerService.getOzoneConfigInstance(hadoopAuthConfig))) {
                    // Read from the client's configuration and passed on with each saved volume.
                    String serviceId = ozoneClient.getConfiguration().get("ozone.om.service.ids");
                    // The map is from volume name to saved volume id. The id is used below as the
                    // parent when buckets are saved.
                    Map<String, Long> volumes = ozoneScannerService.getAndSaveOzoneVolumes(ozoneClient, volumeNamespace, managedClusterId, serviceId);

                    for (Map.Entry<String, Long> volumeEntry : volumes.entrySet()) {
                        List<OzoneBucket> ozoneBuckets = ozoneScannerService.getBuckets(bucketNamespace, volumeEntry.getKey(), ozoneClient);

                        // Continuing here skips only this volume. Volumes later in the map are
                        // still visited, and nothing more is saved for this one.
                        if (ozoneBuckets.isEmpty()) {
                            clusterCommandExecutor.updateClusterCommand(
                                    "No buckets found for prefix '%s' in volume '%s'!%n".formatted(bucketNamespace, volumeEntry.getKey()),
                                    ClusterCommandExecutionState.SUB_COMMAND_FAILED);
                            continue;
                        }
                        Map<String, Long> buckets = ozoneScannerService.saveOzoneBuckets(
                                BucketNamespaceMapper.toBucketNamespace(ozoneBuckets, null, null), volumeEntry.getValue());

                        for (OzoneBucket bucket : ozoneBuckets) {
                            // The first argument is null, and the client's bucket and volume names
                            // choose where to list snapshots.
                            List<OzoneSnapshot> ozoneSnapshots = ozoneScannerService.getSnapshots(null, bucket.getName(), bucket.getVolumeName(), ozoneClient);
                            // The domain OzoneSnapshot is written out in full because the client
                            // class with the same simple name is imported. createdTime is the time
                            // of this scan, not the time the snapshot was taken on the cluster.
                            List<com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot> snapshots = ozoneSnapshots.stream()
                                    .<com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot>map(snapshot -> com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot.builder()
                                            .name(snapshot.getName())
                                            .createdBy(EXTERNAL_USER)
                                            .createdTime(LocalDateTime.now())
                                            .build())
                                    .toList();

                            ozoneSnapshotProvider.saveSnapshots(buckets.get(bucket.getName()), snapshots);

                        // The COMPLETED state is sent once per bucket, so a volume with three
                        // buckets produces three progress lines.
                        clusterCommandExecutor.updateClusterCommand(
                                "End scanning snapshots on volume: %s, bucket: %s, found %s%n".formatted(volumeEntry.getKey(), bucket.getName(), snapshots.size()), ClusterCommandExecutionState.COMPLETED);
                        }
                    }

                    return List.of();
                }
            });
        } catch (InterruptedException e) {
            // An interrupt while logging in or scanning marks the execution CANCELED instead of
            // failed.
            clusterCommandExecutor.updateClusterCommand(
                    "Aborted to get snapshottable folders: %s%n".formatted(e.getMessage()),
                    ClusterCommandExecutionState.CANCELED);
            // The interrupt flag is set again because catching the exception cleared it, and code
            // up the stack may need to see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Every other failure, including ones from the saves, is wrapped with its message and
            // rethrown, so the execution fails.
            throw new CommandExecutionException(
                    "Failed to get snapshottable folders: %s%n".formatted(e.getMessage()), e);
        }
    }
}
