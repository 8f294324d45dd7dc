/*
 * Starts an Ozone namespace scan for one managed cluster by turning user settings into one scan
 * job per matching bucket. Under the cluster's Hadoop login it saves the matching volumes and
 * their buckets, then finds the saved location id of the scan path in each bucket. For each bucket
 * it copies a task template and fills in that bucket's details. Tasks are collected first and
 * published only after the client is closed, all under one group key. That key is returned so the
 * caller can follow the jobs.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.processor;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerTask;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutor;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorFactory;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.MapUtils;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class OzoneScannerClusterCommand implements ClusterJavaCommand {
    private final OzoneScannerService ozoneScannerService;
    private final ClusterCommandUserSettingService clusterCommandUserSettingService;
    private final ClusterCommandExecutorFactory clusterCommandExecutorFactory;
    /**
     * Updated with the cluster id before any scanning starts.
     */
    private final SourceContextManager sourceContextManager;

    @Value("${cma.home}")
    private String cmaRootDir;

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Settings are read before the type check, so they are fetched even for an execution type
        // that is rejected later.
        Map<String, String> params = clusterCommandUserSettingService.getSettings(commandExecution.getId());

        if (commandExecution instanceof ClusterCommandExecution executionInstance) {
            ClusterCommandExecutionKey clusterCommandExecutionKey = new ClusterCommandExecutionKey(cmaRootDir, executionInstance.getId());
            ClusterCommandExecutor clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterCommandExecutionKey);
            sourceContextManager.updateSourceContext(executionInstance.getManagedClusterId());

            // The group name built here names both the group that every task is published under
            // and the job key that is returned.
            JobKey groupKey = SchedulerUtils.createClusterCommandExecutorJobKey(executionInstance.getManagedClusterId().toString(), executionInstance.getId());
            // Only one trailing slash is removed. "/data/" becomes "/data", "/" becomes "", and
            // "/data//" becomes "/data/". A missing setting gives "".
            String parentPath = params.getOrDefault("ozone_scan_path", "").replaceAll("/$", "");
            String bucketNameToScan = params.get("ozone_bucket_namespace");
            String volumeNameToScan = params.get("ozone_volume_namespace");

            try {
                HadoopAuthConfig hadoopAuthConfig = ozoneScannerService.createHadoopConfig(executionInstance.getManagedClusterId());
                // The callable only builds the task list. Nothing is published inside it, so an
                // exception thrown while collecting means no job is published at all.
                List<OzoneScannerTask> ozoneScannerTasks = ozoneScannerService.loginAndDoAs(hadoopAuthConfig, () -> {
                    try (OzoneClient ozoneClient = OzoneClientFactory.getRpcClient(ozoneScannerService.getOzoneConfigInstance(hadoopAuthConfig))) {
                        // Built once per run from all the settings. Every bucket's task is a copy
                        // of it with its own bucket and path fields set.
                        OzoneScannerTask taskTemplate = ozoneScannerService.createScanTask(
                                executionInstance.getManagedClusterId(),
                                params, hadoopAuthConfig);
                        List<OzoneScannerTask> tasks = new ArrayList<>();
                        String serviceId = ozoneClient.getConfiguration().get("ozone.om.service.ids");

                        Map<String, Long> volumes = ozoneScannerService.getAndSaveOzoneVolumes(
                                ozoneClient, volumeNameToScan, executionInstance.getManagedClusterId(), serviceId);
                        for (var volumeEntry : volumes.entrySet()) {
                            // The map is from bucket name to saved bucket id, limited to the
                            // bucket namespace inside this volume.
                            Map<String, Long> buckets = ozoneScannerService.getAndSaveOzoneBuckets(ozoneClient, bucketNameToScan, volumeEntry);
                            // MapUtils.isEmpty treats a null map the same as an empty one. Either
                            // case logs a failed sub-command, and the loop moves on to the next
                            // volume.
                            if (MapUtils.isEmpty(buckets)) {
                                clusterCommandExecutor.updateClusterCommand(
                                        "No buckets found for namespace '%s' in volume '%s'!%n".formatted(bucketNameToScan, volumeEntry.getKey()),
                                        ClusterCommandExecutionState.SUB_COMMAND_FAILED);
                                continue;
                            }

                            buckets.forEach((name, id) -> {
                                // The same trimmed parentPath is looked up in each bucket, which
                                // gives that bucket's own parent location id.
                                Long parentOzoneLocationId = ozoneScannerService.getOzoneLocationIdByPath(id, parentPath);
                                tasks.add(taskTemplate.copy().toBuilder()
                                        .path(parentPath)
                                        .bucketName(name)
                                        .bucketNamespaceId(id)
                                        .volumeName(volumeEntry.getKey())
                                        .parentOzoneLocationId(parentOzoneLocationId)
                                        .build());
                            });
                        }
                        return tasks;
                    }
                });

                // Each task is published by itself as a one-element list. A new execution key is
                // built from the same root directory and id for each publish.
                ozoneScannerTasks.forEach(task -> ozoneScannerService.publishOzoneScanJob(
                        List.of(task), groupKey.getName(), new ClusterCommandExecutionKey(cmaRootDir, commandExecution.getId())));
            } catch (InterruptedException e) {
                // The message names a different command class. The state is still CANCELED, and
                // the interrupt flag is set again after it.
                clusterCommandExecutor.updateClusterCommand("CreateOzoneSnapshotsForReplicationClusterCommand execution interrupted.\n", ClusterCommandExecutionState.CANCELED);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Other failures report the trimmed scan path, for example "Failed to scan:
                // '/data'!".
                throw new CommandExecutionException("Failed to scan: '%s'!".formatted(parentPath), e);
            }
            // The job name and group are both the group name, which matches the group used when
            // the tasks were published.
            return new JobKey(groupKey.getName(), groupKey.getName());
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + commandExecution.getClass().getName());
        }
    }
}
