/*
 * Creates a Git change (pull request, merge request or pushed branch) holding the CDE resource
 * files prepared for a transition. performCommand first validates the execution type, the Git
 * configuration and the transition ids. It then asks the master for the plan name and downloads
 * the CDE resource files into this execution's local folder. readCdeResourceFiles reads those
 * files back from disk as a map of relative path to content, which goes to the GitProvider chosen
 * for the configuration. Each stage is appended to the execution log, every return yields a null
 * JobKey, and failures surface as CommandExecutionException.
 */
package com.wellerix.migration.cma.agent.core.git.command;

import com.wellerix.migration.cma.agent.core.cde.CdeFileServiceClient;
import com.wellerix.migration.cma.agent.core.git.model.GitChangeResult;
import com.wellerix.migration.cma.agent.core.git.provider.GitProvider;
import com.wellerix.migration.cma.agent.core.git.provider.GitProviderFactory;
import com.wellerix.migration.cma.agent.core.github.GitHubMasterClient;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Command that creates a Git change (PR/MR/branch) with CDE DAG migration files.
 * <p>
 * Reads the transition information from the ClusterCommandExecution, fetches the plan
 * details from master, reads the local CDE resource files and calls the GitProvider
 * to create a change.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class CreateGitChangeCommand implements ClusterJavaCommand {

    /**
     * Picks the GitProvider implementation that matches the configured Git properties.
     */
    private final GitProviderFactory gitProviderFactory;
    /**
     * Used only to fetch the plan name for the transition step.
     */
    private final GitHubMasterClient gitHubMasterClient;
    private final ClusterProperties clusterProperties;
    /**
     * Together with scanProperties, this supplies the source-data base path and the CDE resource
     * subdirectory used for both the download and the local read.
     */
    private final ApplicationProperties applicationProperties;
    private final ScanProperties scanProperties;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    /**
     * Pulls the master's CDE files for this execution before they are read locally; without it the
     * read would find only what is already on disk.
     */
    private final CdeFileServiceClient cdeFileServiceClient;

    /**
     * Base directory for path variable substitution in readCdeResourceFiles.
     */
    @Value("${cma.home}")
    private String cmaHomeDir;

    /**
     * Ties this command to the GIT_CREATE_CHANGE type id.
     */
    public ClusterCommandTypeId getCommandType() {
        return ClusterCommandTypeId.GIT_CREATE_CHANGE;
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution)
            throws CommandExecutionException {

        // Only cluster executions carry the transition ids and managed cluster id needed below.
        // Anything else is rejected before anything is written to the execution log.
        if (!(commandExecution instanceof ClusterCommandExecution clusterCommandExecution)) {
            throw new CommandExecutionException(
                    "Expected ClusterCommandExecution but got: %s"
                            .formatted(commandExecution.getClass().getName()));
        }

        log.info("Creating Git change for execution: {}", commandExecution.getId());

        Long executionId = clusterCommandExecution.getId();
        // Log entries are appended in call order under this execution id, so this line marks the
        // start of the run.
        clusterCommandExecutionService.appendLogContents(executionId, "Start CreateGitChangeCommand execution\n", null);

        // Read Git configuration from cluster properties
        ClusterProperties.GitProperties gitProps = clusterProperties.git();
        // The configuration checks run before the master is contacted, so a misconfigured cluster
        // fails without fetching or downloading anything.
        if (gitProps == null) {
            throw new CommandExecutionException("Git configuration is missing in cluster properties");
        }

        String repoUrl = gitProps.repoUrl();
        String token = gitProps.token();
        // getBranchOrDefault supplies a branch when none is configured; that branch becomes the
        // target the change is opened against.
        String baseBranch = gitProps.getBranchOrDefault();

        if (repoUrl == null || repoUrl.isBlank()) {
            throw new CommandExecutionException("Git repository URL is not configured");
        }
        if (token == null || token.isBlank()) {
            throw new CommandExecutionException("Git token is not configured");
        }

        // Get execution details
        Long transitionId = clusterCommandExecution.getTransitionId();
        Long transitionStepId = clusterCommandExecution.getTransitionStepId();

        // Both ids are needed to look up the plan for this step on the master.
        if (transitionId == null || transitionStepId == null) {
            throw new CommandExecutionException(
                    "Transition ID and step ID are required for Git change creation");
        }

        // Fetch target paths from master
        log.info("Fetching target paths from master for transition: {}", transitionId);
        clusterCommandExecutionService.appendLogContents(executionId,
                "Fetching target paths from master for transition: %d%n".formatted(transitionId), null);
        GetGitHubPrTargetPathsResponse targetPathsResponse = gitHubMasterClient
                .getGitHubPrTargetPaths(transitionId, transitionStepId);

        // The plan name is used only to build the change title and description.
        String planName = targetPathsResponse.getPlanName();

        // The transition's CDE resources folder on the master (prepared DAGs, uploaded resources)
        // lands in this run's folder, where they are read below.
        cdeFileServiceClient.downloadCdeFiles(executionId, scanProperties.getCde().getResourceFilesDir());

        // Read files from the local CDE resources directory
        Map<String, String> fileContents = readCdeResourceFiles(clusterCommandExecution);

        // The map is empty when the directory is missing or holds no readable regular files. In
        // that case the command ends normally without creating a provider or touching the
        // repository.
        if (fileContents.isEmpty()) {
            log.info("No CDE resource files found for Git change creation. Skipping.");
            clusterCommandExecutionService.appendLogContents(executionId,
                    "No CDE resource files found for Git change creation. Skipping.\n", null);
            return null;
        }

        log.info("Found {} files for Git change creation", fileContents.size());
        clusterCommandExecutionService.appendLogContents(executionId,
                "Found %d files for Git change creation%n".formatted(fileContents.size()), null);

        // Generate PR details
        String prTitle = "CDE DAG Migration: %s".formatted(planName);
        String prDescription = "Automated change created by CMA for CDE DAG migration plan: %s".formatted(planName);
        // Epoch milliseconds make the source branch unique per run; for example, transition 7 at
        // millis 123456 gives cde-migration-7-123456.
        String sourceBranch = "cde-migration-%d-%d".formatted(transitionId, System.currentTimeMillis());

        clusterCommandExecutionService.appendLogContents(executionId,
                "Creating Git change '%s' from branch '%s' to '%s'%n".formatted(prTitle, sourceBranch, baseBranch), null);

        // Apply changes via git provider
        try {
            // Provider selection sits inside the try, so an unsupported configuration is reported
            // as a failed Git change, as provider errors are.
            GitProvider provider = gitProviderFactory.getProvider(gitProps);
            GitChangeResult result = provider.applyChanges(
                    repoUrl, token, baseBranch, sourceBranch,
                    prTitle, prDescription, fileContents);

            // The switch expression has no default, so it must cover every change type. The BRANCH
            // case points at the repository URL because no review request was opened.
            String successLog = switch (result.getChangeType()) {
                case PULL_REQUEST -> "Pull Request #%d created: %s%n".formatted(result.getChangeNumber(), result.getChangeUrl());
                case MERGE_REQUEST -> "Merge Request #%d created: %s%n".formatted(result.getChangeNumber(), result.getChangeUrl());
                case BRANCH -> "Branch '%s' pushed to remote. No PR was auto-created — visit %s to open one.%n".formatted(result.getSourceBranch(), repoUrl);
            };
            // stripTrailing removes the line separator added by %n for the application log; the
            // execution log keeps it.
            log.info("{}", successLog.stripTrailing());
            clusterCommandExecutionService.appendLogContents(executionId, successLog, null);
        } catch (Exception e) {
            log.error("Failed to create Git change", e);
            // Any failure here, including a null change type reaching the switch, is wrapped with
            // the original message and cause.
            throw new CommandExecutionException("Failed to create Git change: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Reads all files from the configured local CDE resources directory.
     *
     * @param clusterCommandExecution The cluster command execution used for resolving a directory path
     * @return layout: {@code {relativePath -> content}}
     * @throws CommandExecutionException if the directory cannot be read
     */
    private Map<String, String> readCdeResourceFiles(ClusterCommandExecution clusterCommandExecution)
            throws CommandExecutionException {
        // Resolves the same configured resource directory that was passed to downloadCdeFiles,
        // expanding variables with the managed cluster id and this execution's id.
        String cdeResourcesDir = scanProperties.getCde().getResourceFilesDir();
        StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir,
                Map.of(
                        PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId()
                                .toString(),
                        PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(
                                clusterCommandExecution.getId())));
        Path cdeResourcesPath = Path.of(
                substitutor.replace(
                        Path.of(
                                applicationProperties.getAnsible().getSourceData().getPath(),
                                cdeResourcesDir
                        ).toString()
                ));

        // A HashMap keeps no order, so files reach the provider in arbitrary order. Duplicate
        // relative paths overwrite earlier entries: a/x.py and b/x.py both become x.py, and the
        // one visited later wins.
        Map<String, String> fileContents = new HashMap<>();

        // A missing directory is not an error; the empty map makes the caller skip the change.
        if (!Files.exists(cdeResourcesPath)) {
            log.warn("CDE resources directory does not exist: {}", cdeResourcesPath);
            return fileContents;
        }

        // Files.walk recurses into subdirectories and holds open directory handles, so it is
        // closed by try-with-resources. A failure to start the walk becomes a
        // CommandExecutionException, while a single unreadable file is only logged and skipped.
        try (Stream<Path> pathStream = Files.walk(cdeResourcesPath)) {
            pathStream.filter(Files::isRegularFile)
                    .forEach(filePath -> {
                        try {
                            // The first path segment below the resources directory is dropped when more follow
                            Path relative = cdeResourcesPath.relativize(filePath);
                            // Example: run/dags/a.py relative to the root has three names, so
                            // dags/a.py is kept. A file directly in the root, such as b.py, has
                            // one name and stays b.py.
                            String relativePath = (relative.getNameCount() > 1
                                    ? relative.subpath(1, relative.getNameCount()) : relative)
                                    .toString();
                            // Decoding as UTF-8 throws an IOException on malformed bytes, so such
                            // a file is left out of the map by the catch below.
                            String content = Files.readString(filePath, StandardCharsets.UTF_8);
                            fileContents.put(relativePath, content);
                            log.debug("Read file: {} ({} bytes)", relativePath, content.length());
                        } catch (IOException e) {
                            log.error("Failed to read file: {}", filePath, e);
                        }
                    });
        } catch (IOException e) {
            throw new CommandExecutionException("Failed to read CDE resource files from: " + cdeResourcesPath, e);
        }

        return fileContents;
    }
}
