/*
 * Checks that the execution is cluster-scoped, looks up its cluster, and works out a data folder
 * that is unique to this execution. It then runs discovery with a callback that streams progress
 * into the execution's log. The scan result is sent to the master first, and the Git file links
 * built from that same result are sent second. Any failure in discovery or in either upload
 * becomes a CommandExecutionException. Nothing is scheduled, because all the work is finished
 * before performCommand returns.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Command that scans the CDE services, virtual clusters and Airflow jobs of the cluster's environment and sends them
 * to the master with the Git paths of their DAGs and resources. The resource files of the jobs are kept under the
 * execution's data folder.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ScanCdeCommand implements ClusterJavaCommand {

    /**
     * Collaborators injected through the Lombok constructor; cmaHome is the only field set by
     * Spring property injection.
     */
    private final CdeDiscoveryService cdeDiscoveryService;
    private final CdeMasterClient cdeMasterClient;
    private final CdeGitFileLinkMasterClient cdeGitFileLinkMasterClient;
    private final ClusterProvider clusterProvider;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    private final ApplicationProperties applicationProperties;
    /**
     * Root that the per-execution data folder is built under; it comes from the cma.home property.
     */
    @Value("${cma.home}")
    private String cmaHome;

    public ClusterCommandTypeId getCommandType() {
        return ClusterCommandTypeId.SCAN_CDE;
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Only a ClusterCommandExecution carries a managed cluster id, so any other execution type
        // fails here before anything is read or written.
        if (!(commandExecution instanceof ClusterCommandExecution clusterCommandExecution)) {
            throw new CommandExecutionException(
                    "Expected ClusterCommandExecution but got: %s".formatted(commandExecution.getClass().getName()));
        }
        Long executionId = clusterCommandExecution.getId();
        ManagedClusterPK managedClusterPK = clusterCommandExecution.getManagedClusterId();
        // The cluster's environment name is the key discovery scans by.
        Cluster cluster = clusterProvider.getCluster(managedClusterPK.getServerId(), managedClusterPK.getClusterId());
        // Built from the Ansible source-data settings, cma.home, the cluster key and the execution
        // id. Each execution therefore gets its own folder for the resource files that discovery
        // downloads.
        String resourcesBasePath = SourceAnsiblePathProvider.create(applicationProperties.getAnsible(),
                applicationProperties.getAnsible().getSourceData(), cmaHome, managedClusterPK, executionId)
                .getDataDirPath().toString();

        try {
            // Each discovery message is appended to this execution's log with a trailing newline,
            // so progress shows while the scan runs.
            CdeScanResult result = cdeDiscoveryService.discoverCdeEntities(cluster.getEnvironmentName(), resourcesBasePath,
                    message -> clusterCommandExecutionService.appendLogContents(executionId, message + "\n", null));
            // Saved before the links are sent: if this call throws, the links are never sent.
            cdeMasterClient.saveCdeScanResults(managedClusterPK, result);
            // where each DAG and resource stands in the repository layout: a plan maps an airflow to Git through these
            cdeGitFileLinkMasterClient.saveCdeGitFileLinks(managedClusterPK, CdeGitFileLinkBuilder.build(result));
        } catch (Exception e) {
            // Catches every Exception, runtime ones included, and keeps the cause's message in the
            // new message.
            log.error("CDE scan failed", e);
            throw new CommandExecutionException("CDE scan failed: " + e.getMessage(), e);
        }
        // Null job key: the scan has already finished inside this call.
        return null;
    }
}
