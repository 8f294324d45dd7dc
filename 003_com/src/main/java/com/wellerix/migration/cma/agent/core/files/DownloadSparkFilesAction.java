/*
 * Server action that downloads the Spark dependent-files directory named in the scan properties
 * for a command execution and waits until it is written. Failures are logged and rethrown as
 * SparkFilesDownloadException carrying the execution id and cause.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Validated
@Component
@RequiredArgsConstructor
@Slf4j
public class DownloadSparkFilesAction implements ClusterCommandServerAction {

    private final SparkFileServiceClient fileServiceClient;
    private final ScanProperties scanProperties;

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        try {
            // The directory name comes from configuration; the Spark script action uses the same
            // call with the script directory instead.
            fileServiceClient.downloadSparkFiles(clusterCommandExecution.getId(), scanProperties.getSparkMigration().getSparkDependentFilesDir());
        } catch (Exception e) {
            LOGGER.error("Failed to download Spark files for command execution {}",
                    clusterCommandExecution.getId(), e);
            throw new SparkFilesDownloadException(clusterCommandExecution.getId(), e);
        }
    }

    @Override
    public ServerActionType getServerActionType() {
        // Reported as a pre-action, like the HQL and Spark script downloads.
        return ServerActionType.PRE_ACTION;
    }
}
