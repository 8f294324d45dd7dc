/*
 * For one transition, finds where its Hive SQL files are mapped on the target cluster's storage
 * and schedules one HDFS scan per distinct parent directory of those locations. performCommand
 * resolves the transition and its target cluster, loads the transition's files, and asks the
 * structure mapping service for their target locations under the transition's plan and plan
 * version. It then publishes one ClusterCommandExecRequest per directory as a Spring application
 * event. Every path returns null rather than a Quartz job key, and each early exit logs a warning
 * first. Inputs that are not a TransitionCommandExecution raise CommandExecutionException.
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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ScanHqlFilesOnTargetStorageCommand implements ClusterJavaCommand {

    private final ApplicationEventPublisher applicationEventPublisher;
    private final TransitionProvider transitionProvider;
    private final HiveSQLFileProvider hiveSQLFileProvider;
    private final StructureMappingService structureMappingService;
    private final ManagedClusterService managedClusterService;

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        if (commandExecution instanceof TransitionCommandExecution) {
            TransitionCommandExecution transitionCommandExecutionInstance = (TransitionCommandExecution) commandExecution;
            Long transitionId = transitionCommandExecutionInstance.getTransitionCommand().getTransitionId();

            log.info("Scanning HQL files on target storage for transition {}", transitionId);

            Transition transition = transitionProvider.getTransition(transitionId);
            // The target cluster key is built from the transition's target server and cluster ids
            // and resolved before the file check, so this lookup runs even when there are no files
            // to scan.
            ManagedClusterPK targetClusterPK = ManagedClusterPK.builder()
                    .serverId(transition.getTargetServerId())
                    .clusterId(transition.getTargetClusterId())
                    .build();
            ManagedCluster targetManagedCluster = managedClusterService.getManagedCluster(targetClusterPK);

            // Get all Hive SQL files for this transition
            List<HiveSQLFile> hiveSQLFiles = hiveSQLFileProvider.getAllByTransitionId(transitionId);

            // Stop before calling the mapping service when the transition has no files.
            if (hiveSQLFiles.isEmpty()) {
                log.warn("No Hive SQL files found for transition {}", transitionId);
                return null;
            }

            // Get mapped target locations from the structure mapping service
            Map<HiveSQLFilePK, FSLocationPath> mappedTargetLocations = structureMappingService.getMappedTargetLocations(
                    transition.getPlanId(),
                    transition.getPlanVersionNo(),
                    new HashSet<>(hiveSQLFiles)
            );

            // Files without a mapping entry are simply absent from the map; the command stops only
            // when none of them is mapped.
            if (mappedTargetLocations.isEmpty()) {
                log.warn("No target paths found in mapping table for transition {}", transitionId);
                return null;
            }

            // Extract path strings from FSLocationPath objects and filter out null/empty paths
            List<String> targetPaths = mappedTargetLocations.values()
                    .stream()
                    .map(DataLocationPath::path)
                    .filter(path -> path != null && !path.isEmpty())
                    .toList();

            // Mapped locations whose path is null or empty were dropped above, so this catches the
            // case where every mapping had such a path.
            if (targetPaths.isEmpty()) {
                log.warn("No valid target paths extracted for transition {}", transitionId);
                return null;
            }

            // Group paths by parent directory so each directory is scanned only once
            Map<String, List<String>> pathsByParentDirectory = targetPaths.stream()
                    .collect(Collectors.groupingBy(path -> {
                        // Example: "/warehouse/db/q1.hql" and "/warehouse/db/q2.hql" both group
                        // under "/warehouse/db" with two entries. A path with no parent, such as
                        // the relative "q3.hql", falls into "/".
                        Path pathObj = Paths.get(path);
                        Path parent = pathObj.getParent();
                        return parent != null ? parent.toString() : "/";
                    }));

            log.info("Found {} parent directories to scan for transition {}",
                    pathsByParentDirectory.size(), transitionId);

            // Run HDFS scan command for each unique parent directory
            ClusterTypeId clusterTypeId = targetManagedCluster.getClusterTypeId();
            ClusterCommandTypeId clusterCommandTypeId = ClusterCommandTypeId.HDFS_DATA_SCAN_WITH_JAVA;

            // The grouping map gives no particular order, so scans are published in unspecified
            // directory order; the grouped file list is used only for its count in the log.
            pathsByParentDirectory.forEach((parentPath, paths) -> {
                log.info("Scheduling HDFS scan for directory: {} with {} files", parentPath, paths.size());

                // The individual file paths are not passed on: each request names only the parent
                // directory, with depth "1" and scanning mode ALL. Each setting is tagged with the
                // command type and the target cluster's type name.
                List<ClusterCommandUserSettingView> hdfsScanUserSettings = List.of(
                        new ClusterCommandUserSettingView(clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scan_path",
                                parentPath),
                        new ClusterCommandUserSettingView(clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scan_depth",
                                "1"),
                        new ClusterCommandUserSettingView(clusterCommandTypeId.type,
                                clusterTypeId.name(),
                                "hdfs_scanning_mode_type",
                                FSScanningModeType.ALL.name())
                );

                ClusterCommandExecRequest request = ClusterCommandExecRequest.builder()
                        .managedClusterId(targetManagedCluster.getManagedClusterId())
                        .commandTypeId(clusterCommandTypeId.name())
                        .clusterCommandUserSettings(hdfsScanUserSettings)
                        .build();

                // Nothing in this method tracks the published request or its outcome.
                applicationEventPublisher.publishEvent(request);
            });

            log.info("Completed scheduling {} HDFS scan commands for transition {}",
                    pathsByParentDirectory.size(), transitionId);

            return null;
        }

        throw new CommandExecutionException("Should be run as part of a transition");
    }
}
