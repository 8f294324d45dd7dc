/*
 * Writes the DAG content of mapped target CDE airflows as files under the transition's CDE
 * resources directory. performCommand checks that it received a TransitionCommandExecution with
 * transition and step ids, loads the plan version's GITHUB_FILE-to-GITHUB_FILE structure mappings,
 * refreshes the transition context, creates the resources directory, and hands over to
 * processDagMappings. That method joins four things: metadata mappings from source to target
 * airflow, the target airflows, their DAG file links, and the GitHub files named by the structure
 * mappings. It writes one file for each structure mapping whose target file is the DAG file of a
 * mapped target airflow. Progress goes to the execution log, and I/O failures become
 * CommandExecutionException.
 */
package com.wellerix.migration.cma.master.core.cde;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.transitions.TransitionExtensionService;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeAirflowGitFileLinkService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeDataService;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionCommandExecutionService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Command for preparing CDE resources for deployment.
 * This command writes the DAG content of the mapped target airflows to disk
 * at the paths specified by the mappings.
 */
@Component
@AllArgsConstructor
public class PrepareCdeResourcesCommand implements ClusterJavaCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrepareCdeResourcesCommand.class);

    private final TransitionStepService transitionStepService;
    private final TransitionContextManager transitionContextManager;
    private final TransitionExtensionService transitionExtensionService;
    private final StructureMappingService structureMappingService;
    private final CdeAirflowGitFileLinkService cdeAirflowGitFileLinkService;
    private final GitHubFileService gitHubFileService;
    private final ScanProperties scanProperties;
    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final MetadataMappingService metadataMappingService;
    private final CdeDataService cdeDataService;

    /**
     * Each path that does not throw returns null, so the command hands back no job key.
     */
    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Any other execution type is rejected with a CommandExecutionException at the end of this
        // method.
        if (commandExecution instanceof TransitionCommandExecution clusterCommandExecution) {
            LOGGER.info("Preparing CDE resources for execution: {}", commandExecution.getId());
            Long executionId = clusterCommandExecution.getId();
            // The start entry is logged before any validation, so even a run that fails on missing
            // ids shows that it began.
            transitionCommandExecutionService.appendLogContents(executionId, "Start PrepareCdeResourcesCommand execution\n", null);

            Long transitionId = clusterCommandExecution.getTransitionCommand().getTransitionId();
            Long transitionStepId = clusterCommandExecution.getTransitionStepId();

            if (transitionId == null || transitionStepId == null) {
                throw new CommandExecutionException("Transition ID and step ID are required");
            }

            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
            Transition transition = transitionStep.getTransition();

            // Load DAG mappings only
            List<StructureMapping> dagMappings = structureMappingService.getStructureMappingListByRoleTypes(
                    transition.getPlanId(),
                    transition.getPlanVersionNo(),
                    StructureMappingRoleType.GITHUB_FILE,  // Source DAG file
                    StructureMappingRoleType.GITHUB_FILE   // Target DAG path
            );

            // With no mappings, the method returns before the context update and before any
            // directory is created.
            if (dagMappings.isEmpty()) {
                LOGGER.info("No CDE mappings found for plan {}. Skipping.", transition.getPlanId());
                transitionCommandExecutionService.appendLogContents(executionId,
                        "No CDE mappings found for plan %d. Skipping.%n".formatted(transition.getPlanId()), null);
                return null;
            }

            transitionCommandExecutionService.appendLogContents(executionId,
                    "Processing %d DAG mappings%n".formatted(dagMappings.size()), null);

            // Update the TransitionContext from the transition
            transitionContextManager.updateTransitionContext(transition);

            String transitionDir = transitionExtensionService.getTransitionDir(transitionId);
            // The output root is the transition directory joined with the configured relative CDE
            // resource subdirectory.
            Path cdeResourcesDir = Path.of(transitionDir, scanProperties.getCde().getResourceFilesDir());

            try {
                // createDirectories does nothing if the directory already exists.
                Files.createDirectories(cdeResourcesDir);

                // Process DAG mappings: write DAG content of the target airflows
                int dagCount = processDagMappings(
                        dagMappings,
                        transition.getPlanId(),
                        transition.getPlanVersionNo(),
                        cdeResourcesDir
                );

                LOGGER.info("Prepared {} DAG files", dagCount);
                transitionCommandExecutionService.appendLogContents(executionId,
                        "Prepared %d DAG files%n".formatted(dagCount), null);

            } catch (IOException e) {
                LOGGER.error("Failed to prepare CDE resources", e);
                throw new CommandExecutionException("Failed to prepare CDE resources: " + e.getMessage(), e);
            }
        } else {
            throw new CommandExecutionException("Expected TransitionCommandExecution but got: %s"
                    .formatted(commandExecution.getClass().getName()));
        }

        return null;
    }

    /**
     * Process DAG mappings: Airflow → DAG GitHub link → GitHubFile(target) → write dagContent to targetPath.
     */
    private int processDagMappings(
            List<StructureMapping> dagMappings,
            Long planId,
            Integer planVersionNo,
            Path cdeResourcesDir
    ) throws IOException {

        if (dagMappings.isEmpty()) {
            return 0;
        }

        // Metadata mappings whose source role is CDE_AIRFLOW link each source airflow to its
        // target airflow for this plan version.
        List<MetadataMapping> metadataMappings = metadataMappingService.findByPlanAndSourceRoleType(
                planId,
                planVersionNo,
                MetadataMappingRoleType.CDE_AIRFLOW
        );

        // The map is keyed by source airflow id. Two mappings from the same source, for example
        // source 7 to targets 11 and 12, throw IllegalStateException with both target ids in the
        // message.
        Map<Long, Long> targetAirflowIdBySourceAirflowId = metadataMappings.stream()
                .collect(Collectors.toMap(
                        MetadataMapping::getSourceEntityId,
                        MetadataMapping::getTargetEntityId,
                        (existingTarget, duplicateTarget) -> {
                            throw new IllegalStateException(
                                    ("Duplicate MetadataMapping for plan %d version %d: "
                                            + "source airflow maps to targets %d and %d")
                                            .formatted(planId, planVersionNo, existingTarget, duplicateTarget)
                            );
                        }
                ));
        // With no airflow mappings nothing can be written, so the method returns 0 before any
        // further lookups.
        if (targetAirflowIdBySourceAirflowId.isEmpty()) {
            return 0;
        }

        // From here on only the target side is used. The set deduplicates targets, so two sources
        // that map to target 11 cause a single lookup.
        Set<Long> targetAirflowIds = new HashSet<>(targetAirflowIdBySourceAirflowId.values());
        Map<Long, CdeAirflow> targetAirflowById = cdeDataService.getAirflowsByIdList(List.copyOf(targetAirflowIds))
                .stream()
                .collect(Collectors.toMap(CdeAirflow::getId, Function.identity()));

        Map<Long, CdeAirflowGitFileLink> dagLinkByTargetAirflowId =
                cdeAirflowGitFileLinkService.findDagLinksByAirflowIds(targetAirflowIds);

        // This inverts the links into an index from DAG file id to target airflow. If two target
        // airflows link to the same file, the one visited last in the set's iteration order is
        // kept.
        Map<Long, CdeAirflow> airflowByTargetDagFileId = new HashMap<>();
        for (Long targetAirflowId : targetAirflowIds) {
            CdeAirflow airflow = targetAirflowById.get(targetAirflowId);
            if (airflow == null) {
                LOGGER.warn("Target airflow {} not found for plan {} v{}",
                        targetAirflowId, planId, planVersionNo);
                continue;
            }
            CdeAirflowGitFileLink link = dagLinkByTargetAirflowId.get(targetAirflowId);
            if (link == null) {
                LOGGER.warn("No DAG file link for target airflow {} (plan {} v{})",
                        targetAirflowId, planId, planVersionNo);
                continue;
            }
            airflowByTargetDagFileId.put(link.getGitHubFile().getId(), airflow);
        }

        // The distinct target file ids let the GitHub files be loaded in one batch.
        List<Long> targetFileIds = dagMappings.stream()
                .map(StructureMapping::getTargetLocationId)
                .distinct()
                .toList();
        Map<Long, GitHubFile> gitHubFileMap = gitHubFileService.findAllByIdAsMap(targetFileIds);

        int count = 0;
        for (StructureMapping mapping : dagMappings) {
            // A mapping whose target file is not the DAG file of a mapped target airflow is
            // skipped without a warning, unlike the misses below.
            CdeAirflow airflow = airflowByTargetDagFileId.get(mapping.getTargetLocationId());
            if (airflow == null) {
                continue;
            }

            GitHubFile gitHubFile = gitHubFileMap.get(mapping.getTargetLocationId());
            if (gitHubFile == null) {
                LOGGER.warn("Missing target file for DAG mapping targetFileId: {}", mapping.getTargetLocationId());
                continue;
            }

            String dagContent = airflow.getDagContent();
            if (dagContent == null || dagContent.isEmpty()) {
                LOGGER.warn("No DAG content for airflow: {}", airflow.getName());
                continue;
            }

            String targetPath = gitHubFile.getPath();
            if (targetPath == null || targetPath.isEmpty()) {
                LOGGER.warn("No target path for GitHub file: {}", gitHubFile.getId());
                continue;
            }
            // One leading slash is stripped so that resolve treats the path as relative; an
            // absolute path would replace the base directory. For example, "/dags/a.py" becomes
            // "dags/a.py" and resolves to <base>/dags/a.py.
            if (targetPath.startsWith("/")) {
                targetPath = targetPath.substring(1);
            }

            // Both paths are normalized before the containment check. A path such as "../x" that
            // resolves outside the base is rejected, and so is one that resolves to the base
            // itself, such as ".", because a file cannot be written over the directory.
            Path baseDir = cdeResourcesDir.toAbsolutePath().normalize();
            Path targetFile = baseDir.resolve(targetPath).normalize();
            if (!targetFile.startsWith(baseDir) || targetFile.equals(baseDir)) {
                LOGGER.warn("Target path for GitHub file {} is outside the resources directory: {}",
                        gitHubFile.getId(), targetPath);
                continue;
            }
            // Missing parent directories are created, and writeString with default options
            // replaces any existing file.
            Files.createDirectories(targetFile.getParent());
            Files.writeString(targetFile, dagContent, StandardCharsets.UTF_8);

            // The count is of writes, so two mappings to the same target file overwrite it and are
            // counted twice.
            count++;
            LOGGER.debug("Wrote DAG content for {} to {}", airflow.getName(), targetFile);
        }

        return count;
    }

}
