/*
 * Scans the Git repository configured for the cluster and reports what it finds to the master in
 * two steps. After checking that the execution is a cluster execution and that the repository URL
 * and token are set, it picks a GitProvider for the configuration. It lists the repository files
 * on the chosen branch and saves them through GitHubMasterClient, then discovers Airflow DAGs on
 * the same branch and saves them through CdeMasterClient. Both saves are keyed by the execution's
 * managed cluster id, and the method returns null.
 */
package com.wellerix.migration.cma.agent.core.git.command;

import com.wellerix.migration.cma.agent.core.cde.AirflowDag;
import com.wellerix.migration.cma.agent.core.cde.CdeMasterClient;
import com.wellerix.migration.cma.agent.core.git.model.GitScanResult;
import com.wellerix.migration.cma.agent.core.git.provider.GitProvider;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderFactory;
import com.wellerix.migration.cma.agent.core.github.GitHubMasterClient;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.stereotype.Component;

/**
 * Command that scans a Git repository for its files and Airflow DAG definitions.
 * <p>
 * Scans the repository files, detects Airflow DAGs and sends the results to master.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class ScanGitCommand implements ClusterJavaCommand {

    /**
     * Chooses the provider implementation from the configured Git properties.
     */
    private final GitProviderFactory gitProviderFactory;
    private final GitHubMasterClient gitHubMasterClient;
    /**
     * Receives discovered DAGs, only when at least one was found.
     */
    private final CdeMasterClient cdeMasterClient;
    private final ClusterProperties clusterProperties;

    public ClusterCommandTypeId getCommandType() {
        return ClusterCommandTypeId.GIT_SCAN;
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution)
            throws CommandExecutionException {

        if (!(commandExecution instanceof ClusterCommandExecution clusterCommandExecution)) {
            throw new CommandExecutionException(
                    "Expected ClusterCommandExecution but got: %s"
                            .formatted(commandExecution.getClass().getName()));
        }

        log.info("Git scan started for execution: {}", commandExecution.getId());

        // All three checks run before a provider is created, so a missing value fails early with a
        // specific message.
        ClusterProperties.GitProperties gitProps = clusterProperties.git();
        if (gitProps == null) {
            throw new CommandExecutionException("Git configuration is missing in cluster properties");
        }
        if (gitProps.repoUrl() == null || gitProps.repoUrl().isBlank()) {
            throw new CommandExecutionException("Git repository URL is not configured");
        }
        if (gitProps.token() == null || gitProps.token().isBlank()) {
            throw new CommandExecutionException("Git token is not configured");
        }

        try {
            GitProvider provider = gitProviderFactory.getProvider(gitProps);
            ManagedClusterPK managedClusterPK = clusterCommandExecution.getManagedClusterId();
            // The same branch is passed to both discovery calls, so the file listing and the DAG
            // list describe the same branch.
            String branch = gitProps.getBranchOrDefault();

            // Scan Git repo for repository files
            GitScanResult result = provider.discoverRepository(
                    gitProps.repoUrl(), gitProps.token(), branch);

            // File results are saved before DAG discovery runs. If discovery then fails, the file
            // results stay saved on the master while the command still reports failure.
            gitHubMasterClient.saveGitHubScanResults(managedClusterPK, result);

            log.info("Git scan completed. Found {} files/directories", result.getFiles().size());

            // Discover Airflow DAGs and send them to master
            List<AirflowDag> airflows = provider.discoverAirflows(
                    gitProps.repoUrl(), gitProps.token(), branch);

            // An empty DAG list results in no call to the master.
            if (!airflows.isEmpty()) {
                log.info("Found {} Airflow DAGs in Git repo", airflows.size());
                cdeMasterClient.saveCdeAirflows(managedClusterPK, airflows);
            }

        } catch (Exception e) {
            // Every failure inside the try is rethrown as a CommandExecutionException carrying the
            // original message and cause. This includes provider errors and a null file or DAG
            // list from the provider.
            log.error("Git scan failed", e);
            throw new CommandExecutionException("Git scan failed: " + e.getMessage(), e);
        }

        return null;
    }
}
