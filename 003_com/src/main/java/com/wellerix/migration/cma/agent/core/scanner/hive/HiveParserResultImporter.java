/*
 * Imports the result of a Hive parser command run in two steps. It first uploads the processed
 * report directory from local disk through the file service, then builds a ScanResultUploadQuery
 * and passes it to the base importer's uploadResult. The report, data and cluster-scan directories
 * are read once from configuration in the constructor and reused for every execution. The
 * execution's additional path variables both expand the upload path here and travel on in the
 * query.
 */
package com.wellerix.migration.cma.agent.core.scanner.hive;

import com.wellerix.migration.cma.agent.core.files.FileServiceClient;
import com.wellerix.migration.cma.agent.core.scanner.BaseScanResultImporter;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultMasterClient;
import com.wellerix.migration.cma.agent.core.scanner.ScanResultUploadQuery;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Validated
@Component
@SuppressWarnings("java:S112")
public class HiveParserResultImporter extends BaseScanResultImporter {

    private final String reportDir;
    private final String dataPath;
    private final String clusterScanDir;
    private final FileServiceClient fileServiceClient;

    public HiveParserResultImporter(ScanResultMasterClient scanResultMasterClient,
                                    ClusterCommandExecutionProvider clusterCommandExecutionProvider,
                                    ApplicationProperties applicationProperties,
                                    ScanProperties scanProperties,
                                    FileServiceClient fileServiceClient) {
        super(scanResultMasterClient, clusterCommandExecutionProvider);
        this.fileServiceClient = fileServiceClient;
        // The report directory comes from the hive parser settings, while the data path and
        // cluster-scan directory are shared with the other scan importers.
        ScanProperties.HiveParserProperties hiveParser = scanProperties.getHiveParser();
        this.reportDir = hiveParser.getPath();
        this.clusterScanDir = scanProperties.getClusterScanner().getPath();
        this.dataPath = applicationProperties.getAnsible().getSourceData().getPath();
    }

    @Override
    @SuppressWarnings("java:S2629")
    public void importResult(ClusterCommandExecution clusterCommandExecution) {
        // A null map from the base class becomes an empty map, so neither the substitutor nor the
        // query receives null.
        Map<String, String> additionalPathVariables = Optional.ofNullable(getAdditionalPathVariables(clusterCommandExecution))
                        .orElse(Collections.emptyMap());
        try {
            uploadProcessedFiles(clusterCommandExecution, additionalPathVariables);
        } catch (Exception e) {
            // Any upload failure, checked or unchecked, is wrapped in ApiException and ends the
            // import before the query is built, so no result is sent without its processed files.
            throw new ApiException("Failed to upload processed files", e);
        }
        ScanResultUploadQuery query = ScanResultUploadQuery.builder()
                .executionId(clusterCommandExecution.getId())
                .managedClusterId(clusterCommandExecution.getManagedClusterId())
                .commandType(clusterCommandExecution.getCommandType())
                .dataPath(dataPath)
                .clusterScanDir(clusterScanDir)
                .reportDir(reportDir)
                .additionalPathVariables(Optional.ofNullable(additionalPathVariables)
                        .orElse(Collections.emptyMap()))
                .build();
        uploadResult(query);
    }

    private void uploadProcessedFiles(ClusterCommandExecution clusterCommandExecution, Map<String, String> additionalPathVariables) throws IOException {
        // cmaHomeDir is not declared here and comes from the base importer; it is combined with
        // the execution's variables to resolve placeholders.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, additionalPathVariables);
        // The directories are joined before substitution: a dataPath of /opt/data and a reportDir
        // of hive-parser give /opt/data/hive-parser, and any placeholders in that string are then
        // replaced.
        String processedFilePath = pathVariableSubstitutor.replace(Path.of(dataPath, reportDir).toString());
        LOGGER.trace("Uploading processed Hive parser files from: {}", processedFilePath);
        // The files are uploaded under the execution id of this command run.
        fileServiceClient.uploadFile(clusterCommandExecution.getId(), Path.of(processedFilePath), true);
    }

    @Override
    public ScanRoleType getType() {
        // HiveSreScanResultImporter returns HIVE_SRE, so each importer answers for a different
        // scan role.
        return ScanRoleType.HIVE_WF;
    }

}
