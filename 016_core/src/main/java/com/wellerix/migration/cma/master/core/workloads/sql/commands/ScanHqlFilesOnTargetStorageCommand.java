/*
 * Schedules filesystem scans of the target storage for the Hive SQL files that belong to a
 * migration transition. The command looks up the transition and its target cluster, then the
 * transition's HQL files, and asks the structure mapping service where each file lands on the
 * target. Those target paths are grouped by parent directory, so each directory is scanned once.
 * For each directory, an HDFS scan request with fixed depth and mode settings is published as a
 * Spring application event for the target cluster. The command always returns null or throws, and
 * it starts no job of its own.
 */
package com.wellerix.migration.cma.master.core.workloads.sql.commands;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFilePK;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.transitions.TransitionProvider;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class ScanHqlFilesOnTargetStorageCommand implements ClusterJavaCommand {

    /**
     * Publishing events is the only way this command schedules the scans.
     */
    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionProvider transitionProvider;
    private final HiveSQLFileProvider hiveSQLFileProvider;
    private final StructureMappingService structureMappingService;
    private final ManagedClusterService managedClusterService;

    /**
     * Three guard steps can end the run early with only a warning: no HQL files, no mapped
     * locations, or no usable paths.
     */
    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Only transition executions carry the transition id that every later lookup needs. Any
        // other execution type is rejected at the else branch.
        if (commandExecution instanceof TransitionCommandExecution) {
            TransitionCommandExecution executionInstance = (TransitionCommandExecution) commandExecution;

            Long transitionId = executionInstance.getTransitionCommand().getTransitionId();

            log.info("Scanning HQL files on target storage for transition {}", transitionId);

            // Get transition details
            Transition transition = transitionProvider.getTransition(transitionId);

            // Load target managed cluster
            ManagedClusterPK targetClusterPK = ManagedClusterPK.builder()
                    .serverId(transition.getTargetServerId())
                    .clusterId(transition.getTargetClusterId())
                    .build();
            // The target cluster supplies both the cluster type name used in every scan setting
            // and the managed cluster id each request is addressed to.
            ManagedCluster targetManagedCluster = managedClusterService.getManagedCluster(targetClusterPK);

            // Get all Hive SQL files for this transition
            List<HiveSQLFile> hiveSQLFiles = hiveSQLFileProvider.getAllByTransitionId(transitionId);

            // If no HQL files, done
            if (hiveSQLFiles.isEmpty()) {
                log.warn("No Hive SQL files found for transition {}", transitionId);
                // Returning null here means nothing was scheduled, and it is not treated as a
                // failure.
                return null;
            }

            // Get mapped target locations for these hive files
            Map<HiveSQLFilePK, FSLocationPath> mappedTargetLocations = structureMappingService.getMappedTargetLocations(
                    transition.getPlanId(),
                    transition.getPlanVersionNo(),
                    new HashSet<>(hiveSQLFiles)
            );

            // If no target paths, nothing to do
            if (mappedTargetLocations.isEmpty()) {
                log.warn("No target paths found in mapping table for transition {}", transitionId);
                return null;
            }

            // Extract target paths and group by parent directory to avoid redundant scans
            List<String> targetPaths = mappedTargetLocations.values().stream()
                    .map(DataLocationPath::path)
                    .filter(path -> path != null && !path.isEmpty())
                    .toList();

            // Mapped locations can exist yet all have null or empty paths, so this second check is
            // needed after the map check.
            if (targetPaths.isEmpty()) {
                log.warn("No valid target paths extracted for transition {}", transitionId);
                return null;
            }

            // Group paths by their parent directory to avoid redundant scans
            // We only scan the parent directory since HQL files are immediate children
            Map<String, List<String>> pathsByParentDirectory = targetPaths.stream()
                    .collect(Collectors.groupingBy(path -> {
                        // Extract parent directory from file path
                        Path filePath = Paths.get(path);
                        // For example, "/warehouse/q/a.hql" and "/warehouse/q/b.hql" both yield
                        // "/warehouse/q", giving one group with two paths and one scan.
                        Path parentPath = filePath.getParent();
                        // A bare name such as "a.hql" has no parent and falls back to the root
                        // "/".
                        return parentPath != null ? parentPath.toString() : "/";
                    }));

            log.info("Found {} parent directories to scan for transition {}",
                    pathsByParentDirectory.size(), transitionId);

            // Schedule a scan command for each unique parent directory
            ClusterTypeId clusterTypeId = targetManagedCluster.getClusterTypeId();
            // The same command type tags the request and every user setting, so a setting only
            // applies to this scan type.
            ClusterCommandTypeId clusterCommandTypeId = ClusterCommandTypeId.HDFS_DATA_SCAN_WITH_JAVA;

            pathsByParentDirectory.forEach((parentPath, paths) -> {
                log.info("Scheduling HDFS scan for directory: {} with {} files", parentPath, paths.size());
                // The paths in the group are used only for the count in the log. Every scan covers
                // the whole directory given by the scan path setting.
                var hdfsScanUserSettings = List.of(
                        new ClusterCommandUserSettingView(
                                clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scan_path",
                                parentPath
                        ),
                        new ClusterCommandUserSettingView(
                                clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scan_depth",
                                "1"
                        ),    // Scan one level deep to capture all files in the directory
                        new ClusterCommandUserSettingView(
                                clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scanning_mode_type",
                                FSScanningModeType.ALL.name()
                        )
                );

                // Each request targets the same managed cluster. Only the scan path setting
                // differs between requests.
                ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
                        .managedClusterId(targetManagedCluster.getManagedClusterId())
                        .commandTypeId(clusterCommandTypeId.name())
                        .clusterCommandUserSettings(hdfsScanUserSettings)
                        .build();
                // The groups come from a HashMap, so the order in which requests are published is
                // not defined.
                applicationEventPublisher.publishEvent(request);
            });

            log.info("Completed scheduling {} HDFS scan commands for transition {}",
                    pathsByParentDirectory.size(), transitionId);

            return null;
        } else {
            // Reached for any execution that is not a TransitionCommandExecution.
            throw new CommandExecutionException("Should be run as part of a transition");
        }
    }

}
