/*
 * Collects the resource files that the master lists for a transition step, copies them from the
 * agent's data directory into a temporary staging tree, and uploads that tree to the master.
 * performCommand asks CdeMasterClient for source-to-target path mappings. It keeps only mappings
 * whose source lies under the configured sources base and whose target stays inside the staging
 * directory, copies the files that exist, then hands the staging directory to
 * CdeFileServiceClient. Progress goes both to the logger and to the execution's log through
 * ClusterCommandExecutionService. Once the temporary directory exists, a finally block deletes it
 * whether the command returns or throws.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionService;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePathMapping;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class UploadCdeResourceFilesCommand implements ClusterJavaCommand {

    private final CdeMasterClient cdeMasterClient;
    private final CdeFileServiceClient cdeFileServiceClient;
    private final ScanProperties scanProperties;
    private final ClusterCommandExecutionService clusterCommandExecutionService;
    /**
     * Normalised <cma.data.dir>/sources, and each mapping's source must lie under it.
     * Path.startsWith compares whole name elements: with cma.data.dir=/var/cma,
     * /var/cma/sources/a/b.sql passes, while /var/cma/sources2/x and /var/cma/sources/../etc/x
     * (normalised to /var/cma/etc/x) are rejected.
     */
    private final Path allowedSourceBase;

    public UploadCdeResourceFilesCommand(CdeMasterClient cdeMasterClient,
                                         CdeFileServiceClient cdeFileServiceClient,
                                         ScanProperties scanProperties,
                                         ClusterCommandExecutionService clusterCommandExecutionService,
                                         @Value("${cma.data.dir}") String cmaDataDir) {
        this.cdeMasterClient = cdeMasterClient;
        this.cdeFileServiceClient = cdeFileServiceClient;
        this.scanProperties = scanProperties;
        this.clusterCommandExecutionService = clusterCommandExecutionService;
        this.allowedSourceBase = Path.of(cmaDataDir, "sources").normalize();
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Only a ClusterCommandExecution carries the transition and step ids needed below, so any
        // other subtype is rejected by the final else.
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            log.info("Uploading CDE resource files for execution: {}", commandExecution.getId());

            Long executionId = clusterCommandExecution.getId();

            clusterCommandExecutionService.appendLogContents(executionId, "Start UploadCdeResourceFilesCommand execution\n", null);

            Long transitionId = clusterCommandExecution.getTransitionId();
            Long transitionStepId = clusterCommandExecution.getTransitionStepId();
            // Both ids are needed to query the master for mappings, so a missing one throws
            // instead of silently uploading nothing.
            if (transitionId != null && transitionStepId != null) {
                log.info("Fetching CDE resource paths from master for transition: {}", transitionId);
                clusterCommandExecutionService.appendLogContents(executionId, "Fetching CDE resource paths from master for transition: %d%n".formatted(transitionId), null);
                GetCdeResourcePathsResponse response = cdeMasterClient.getCdeResourcePaths(transitionId, transitionStepId);
                List<CdeResourcePathMapping> pathMappings = response.getPathMappingsList();
                // An empty mapping list ends the command normally before any temporary directory
                // is created.
                if (pathMappings.isEmpty()) {
                    log.info("No CDE resource files to upload. Skipping.");
                    clusterCommandExecutionService.appendLogContents(executionId, "No CDE resource files to upload. Skipping.\n", null);
                    return null;
                } else {
                    log.info("Found {} CDE resource files to upload", pathMappings.size());
                    clusterCommandExecutionService.appendLogContents(executionId, "Found %d CDE resource files to upload%n".formatted(pathMappings.size()), null);

                    Path tempDir = null;
                    try {
                        // tempDir is assigned before anything else can fail, so the finally block
                        // can clean up even when createDirectories or a copy throws.
                        tempDir = Files.createTempDirectory("cde-upload-");

                        String cdeResourcesDir = scanProperties.getCde().getResourceFilesDir();
                        // resourcesDir is tempDir/<configured resource files dir>, and it is this
                        // directory, not tempDir, that is uploaded, so its name comes from the
                        // scan properties.
                        Path resourcesDir = tempDir.resolve(cdeResourcesDir);
                        Files.createDirectories(resourcesDir);

                        int copiedCount = 0;
                        for (CdeResourcePathMapping mapping : pathMappings) {
                            String sourcePath = mapping.getSourcePath();
                            String targetPath = mapping.getTargetPath();

                            // Normalising before the prefix check collapses "." and ".." segments,
                            // so a path that climbs out of the sources base cannot pass on its
                            // textual prefix.
                            Path sourceFile = Path.of(sourcePath).normalize();
                            if (!sourceFile.startsWith(allowedSourceBase)) {
                                log.warn("Rejected sourcePath outside allowed base '{}': {}",
                                        allowedSourceBase, sourcePath);
                                continue;
                            }
                            // Resolving an absolute path would discard resourcesDir and return
                            // that path, so one leading slash is removed: "/conf/a.xml" becomes
                            // resourcesDir/conf/a.xml.
                            if (targetPath.startsWith("/")) {
                                targetPath = targetPath.substring(1);
                            }
                            Path targetFile = resourcesDir.resolve(targetPath).normalize();
                            // A target such as "../../x" normalises to a location outside the
                            // staging tree and is skipped here, so nothing is written outside
                            // tempDir.
                            if (!targetFile.startsWith(resourcesDir)) {
                                log.warn("Rejected targetPath '{}': escapes resources directory",
                                        mapping.getTargetPath());
                                continue;
                            }

                            // A missing source is logged and skipped without counting, so absent
                            // files do not fail the command; only IO errors do.
                            if (Files.exists(sourceFile)) {
                                // Targets may be nested, e.g. conf/sub/a.xml, so their parent
                                // directories are created first.
                                Files.createDirectories(targetFile.getParent());

                                // REPLACE_EXISTING means that when two mappings share a target,
                                // the later copy wins, yet both increase copiedCount.
                                Files.copy(sourceFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
                                copiedCount++;
                                log.debug("Copied resource file: {} -> {}", sourceFile, targetFile);
                            } else {
                                log.warn("Resource file not found: {}", sourceFile);
                            }
                        }

                        // When every mapping was rejected or missing, nothing is uploaded and the
                        // command still ends normally.
                        if (copiedCount == 0) {
                            log.warn("No resource files were found on the agent. Nothing to upload.");
                            clusterCommandExecutionService.appendLogContents(executionId, "No resource files were found on the agent. Nothing to upload.\n", null);
                            return null;
                        } else {
                            log.info("Collected {} resource files, uploading to master", copiedCount);
                            clusterCommandExecutionService.appendLogContents(executionId, "Collected %d resource files, uploading to master%n".formatted(copiedCount), null);

                            // Upload the directory containing all resource files
                            cdeFileServiceClient.uploadFile(executionId, resourcesDir, true);

                            log.info("Successfully uploaded {} CDE resource files to master", copiedCount);
                            clusterCommandExecutionService.appendLogContents(executionId, "Successfully uploaded %d CDE resource files to master%n".formatted(copiedCount), null);

                            return null;
                        }
                    } catch (IOException e) {
                        // Any IOException from creating the staging tree or copying files is
                        // wrapped, with its message and cause, into the command's checked
                        // exception.
                        log.error("Failed to upload CDE resource files", e);
                        throw new CommandExecutionException("Failed to upload CDE resource files: " + e.getMessage(), e);
                    } finally {
                        // tempDir stays null only if createTempDirectory itself failed, in which
                        // case there is nothing to delete.
                        if (tempDir != null) {
                            deleteRecursively(tempDir);
                        }
                    }
                }
            } else {
                throw new CommandExecutionException("Transition ID and step ID are required for CDE resource upload");
            }
        } else {
            throw new CommandExecutionException("Expected ClusterCommandExecution but got: %s".formatted(commandExecution.getClass().getName()));
        }
    }

    /**
     * Works depth-first: children listed by Files.list are removed before their directory, because
     * a non-empty directory cannot be deleted. The try-with-resources closes the directory stream.
     * IO errors are only logged per path and never rethrown, so cleanup cannot replace the
     * command's own result or exception.
     */
    private void deleteRecursively(Path path) {
        try {
            if (Files.isDirectory(path)) {
                try (var stream = Files.list(path)) {
                    stream.forEach(this::deleteRecursively);
                }
            }
            Files.deleteIfExists(path);
        } catch (IOException e) {
            log.warn("Failed to delete temp file: {}", path, e);
        }
    }
}
