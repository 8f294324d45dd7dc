/*
 * Runs as a post-action after a cluster command execution and sends the directory of collected
 * Spark dependent files to the master. It builds the directory by joining the configured
 * source-data path with the Spark dependent files subdirectory. It then expands path variables
 * using the CMA home directory, the execution's managed cluster id and the execution id. The
 * resolved directory goes to SparkFileServiceClient with the directory flag set. Any failure is
 * logged and rethrown as a SparkFilesUploadException carrying the execution id.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * ServerAction which uploads the collected Spark dependent files to master.
 */
@RequiredArgsConstructor
@Validated
@Component
public class UploadSparkFilesAction implements ClusterCommandServerAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(UploadSparkFilesAction.class);

    /**
     * These two properties give the base source-data path and the Spark subdirectory, which are
     * joined before variable substitution.
     */
    private final ApplicationProperties applicationProperties;
    private final ScanProperties scanProperties;
    /**
     * Does the transfer; it is called once per execution with the resolved directory.
     */
    private final SparkFileServiceClient sparkFileServiceClient;

    /**
     * Base directory handed to PathUtils for variable substitution. It is field-injected from the
     * cma.home property rather than passed through the constructor.
     */
    @Value("${cma.home}")
    protected String cmaHomeDir;

    @Override
    public void performServerAction(final ClusterCommandExecution clusterCommandExecution) {
        // Path resolution sits inside the try as well as the upload, so a failure in either step
        // surfaces as the same exception type tied to this execution id.
        try {
            // Create the PathVariableSubstitutor to be able to handle variables inside the configured path
            StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir,
                    getAdditionalPathVariables(clusterCommandExecution));

            // Get the absolute path to the Spark files to upload to master
            String processedDirPath = pathVariableSubstitutor.replace(
                    Path.of(
                            applicationProperties.getAnsible().getSourceData().getPath(),
                            scanProperties.getSparkMigration().getSparkDependentFilesDir()
                    ).toString()
            );
            LOGGER.trace("Uploading collected Spark dependent files from: {}", processedDirPath);

            // Upload directory (of files) to master
            sparkFileServiceClient.uploadFile(
                    clusterCommandExecution.getId(),
                    Path.of(processedDirPath),
                    true
            );
        } catch (Exception e) {
            LOGGER.error("Failed to upload Spark files for command execution {}", clusterCommandExecution.getId(), e);
            throw new SparkFilesUploadException(clusterCommandExecution.getId(), e);
        }
    }

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    /**
     * Builds the two variables the substitutor replaces for this execution: the source id from the
     * managed cluster id and the source command execution id. For example, an execution with id 42
     * yields "42" for SOURCE_COMMAND_EXECUTION_ID. A null managed cluster id fails here with a
     * NullPointerException from toString.
     */
    public Map<String, String> getAdditionalPathVariables(@NotNull ClusterCommandExecution clusterCommandExecution) {
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value,
                String.valueOf(clusterCommandExecution.getId()));
    }
}
