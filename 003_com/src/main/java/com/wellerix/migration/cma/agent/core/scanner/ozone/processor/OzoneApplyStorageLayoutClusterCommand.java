/*
 * Applies a stored storage layout to one managed Ozone cluster. It builds an executor from the
 * home directory and the execution id. It asks the master client which volume, bucket and location
 * ids are in scope for the cluster, fetches those records, and hands each group to its agent
 * service together with the same executor. Volumes are handled first, then buckets, then
 * locations, which follows Ozone's hierarchy where buckets sit inside volumes. The command starts
 * no scheduled job, so it returns no job key.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.processor;

import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace.BucketNamespaceMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneResources;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.location.OzoneLocationMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceAgentService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace.VolumeNamespaceMasterClient;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class OzoneApplyStorageLayoutClusterCommand implements ClusterJavaCommand {
    private final ClusterCommandExecutorFactory clusterCommandExecutorFactory;

    private final VolumeNamespaceAgentService volumeNamespaceAgentService;
    private final BucketNamespaceAgentService bucketNamespaceAgentService;
    private final OzoneLocationAgentService ozoneLocationAgentService;

    private final VolumeNamespaceMasterClient volumeNamespaceMasterClient;
    private final BucketNamespaceMasterClient bucketNamespaceMasterClient;
    private final OzoneLocationMasterClient ozoneLocationMasterClient;

    /**
     * Taken from the cma.home property, and paired with each execution id to build the key for
     * that run's executor.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Only cluster-level executions are supported. Any other CommandExecution subtype ends in
        // the exception in the else branch, before any service is called.
        if (commandExecution instanceof ClusterCommandExecution executionInstance) {
            ClusterCommandExecutionKey clusterCommandExecutionKey = new ClusterCommandExecutionKey(cmaRootDir, executionInstance.getId());
            // One executor serves the whole run, and it is passed down to every agent service call
            // below.
            ClusterCommandExecutor clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterCommandExecutionKey);

            // This one cluster id scopes both the resource lookup and every change applied further
            // down.
            ManagedClusterPK managedClusterId = executionInstance.getManagedClusterId();

            // fetch IDs defining the scope
            OzoneResources ozoneResources = ozoneLocationMasterClient.getOzoneResourcesWithAction(managedClusterId);
            // Any CommandExecutionException thrown by the services inside applyTemplate reaches
            // the caller unchanged, because performCommand declares it and does not catch it.
            applyTemplate(ozoneResources, managedClusterId, clusterCommandExecutor);

            // The work finishes within this call, so no Quartz job key is handed back for the
            // caller to track.
            return null;
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + commandExecution.getClass().getName());
        }
    }

    /**
     * The three lists are fetched and applied one group at a time. Buckets are applied only after
     * the volume call returns, and locations only after the bucket call returns. In Ozone a bucket
     * cannot be created in a volume that does not exist yet, so keep this order if you change the
     * method.
     */
    private void applyTemplate(OzoneResources ozoneResources,
                               ManagedClusterPK managedClusterId,
                               ClusterCommandExecutor clusterCommandExecutor) throws CommandExecutionException {
        // create/update/delete all volumes that fall into the scope defined by OzoneResources
        List<VolumeNamespace> volumeNamespaces = volumeNamespaceMasterClient.getVolumeNamespaces(ozoneResources.getVolumeNamespaceIds());
        // If this call throws, the bucket and location steps never run.
        volumeNamespaceAgentService.cudVolume(volumeNamespaces, managedClusterId, clusterCommandExecutor);

        // create/update/delete all buckets that fall into the scope defined by OzoneResources
        List<BucketNamespace> bucketNamespaces = bucketNamespaceMasterClient.getBucketNamespaces(ozoneResources.getBucketNamespaceIds());
        bucketNamespaceAgentService.cudBucket(bucketNamespaces, managedClusterId, clusterCommandExecutor);

        // create/update/delete all folders that fall into the scope defined by OzoneResources
        List<OzoneLocation> ozoneLocations = ozoneLocationMasterClient.getOzoneLocations(ozoneResources.getOzoneLocationIds());
        // Locations are the last level, after their buckets have been handled.
        ozoneLocationAgentService.cudFolder(ozoneLocations, managedClusterId, clusterCommandExecutor);
    }
}
