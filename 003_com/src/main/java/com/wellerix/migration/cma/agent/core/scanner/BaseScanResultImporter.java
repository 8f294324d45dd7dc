/*
 * Turns a finished cluster command's scan output into an upload to the master. uploadResult joins
 * dataPath, clusterScanDir and reportDir, substitutes path variables into the result to find the
 * report directory, lists report files there, zips them into a file named after the execution id,
 * and passes the zip with getType() to ScanResultMasterClient. As a post-action server action,
 * performServerAction hands the execution on to importResult. getAdditionalPathVariables builds
 * the source-id and execution-id variables a query can carry. A missing directory is only logged
 * and appended to the execution log; any other failure is rethrown as ApiException naming the
 * directory.
 */
package com.wellerix.migration.cma.agent.core.scanner;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;

@DependsOnDatabaseInitialization
@Slf4j
@RequiredArgsConstructor
public abstract class BaseScanResultImporter implements SourceClusterScanResultImporter, ClusterCommandServerAction {
    /**
     * Streams the zip produced by uploadResult to the master and blocks until the call ends.
     */
    protected final ScanResultMasterClient scanResultMasterClient;
    /**
     * Used here only to append a warning to the execution's log when the report directory is
     * absent.
     */
    protected final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    /**
     * Home directory given to the path variable substitutor, so placeholders in the query paths
     * can resolve against it.
     */
    @Value("${cma.home}")
    protected String cmaHomeDir;

    @Override
    public ServerActionType getServerActionType() {
        return ServerActionType.POST_ACTION;
    }

    @Override
    public void performServerAction(ClusterCommandExecution clusterCommandExecution) {
        importResult(clusterCommandExecution);
    }

    public void uploadResult(@NotNull @Valid ScanResultUploadQuery query) {
        // Substitution runs on the whole joined path, so a placeholder in any of the three query
        // parts is replaced.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaHomeDir, query.additionalPathVariables());
        String csvDir = pathVariableSubstitutor.replace(Paths.get(query.dataPath(), query.clusterScanDir(), query.reportDir()).toString());
        try {
            Path csvDirPath = Path.of(csvDir);
            // A missing directory is not an error: the upload is skipped, and nothing is thrown or
            // sent to the master.
            if (!Files.exists(csvDirPath)) {
                // A null reportName falls back to "scan", which only affects the wording of the
                // warning.
                String reportName = Optional.ofNullable(query.reportName()).orElse("scan");
                log.warn("Skip importing {} report! Missing directory: {}", reportName, csvDirPath);
                clusterCommandExecutionProvider.appendLogContents(
                        query.executionId(),
                        "WARN: Skip uploading %s report! Missing directory: %s%n".formatted(reportName, csvDirPath),
                        StringUtils.EMPTY);
                return;
            }
            List<Path> csvFiles = getCsvFiles(query, csvDirPath);

            // The zip is written inside the report directory itself; for execution id 42 it is
            // "42_scan_results.zip". Because its extension is neither csv nor md, a zip left by an
            // earlier run is never picked up by getCsvFiles.
            Path zipFile = Path.of(csvDir, "%d_scan_results.zip".formatted(query.executionId()));
            // The file list was taken before this call, so the new zip never includes itself.
            FileUtils.zip(zipFile, csvFiles);
            scanResultMasterClient.uploadScanResult(
                    query.executionId(),
                    zipFile,
                    getType());

        } catch (Exception e) {
            // Every failure is wrapped here, including an ApiException already raised by the
            // master client.
            throw new ApiException("Unable to process command result from %s".formatted(csvDir), e);
        }
    }

    /**
     * Only direct children are listed, and only those whose extension is exactly "csv" or "md" (the
     * description of a Hive SRE report, which the master imports beside its CSV). A non-null
     * reportFileName further narrows the list by substring match on the full path. An empty list
     * is still zipped and uploaded.
     */
    private static List<Path> getCsvFiles(ScanResultUploadQuery query, Path csvDirPath) throws IOException {
        try (Stream<Path> csvFileStream = Files.list(csvDirPath)) {
            // The extension match is case-sensitive, so "report.CSV" is skipped.
            return csvFileStream.filter(path -> List.of("csv", "md").contains(FilenameUtils.getExtension(path.toString())))
                    .filter(path -> query.reportFileName() == null || StringUtils.contains(path.toString(),  query.reportFileName()))
                    .toList();

        }
    }

    /**
     * Map.of builds an unmodifiable map and rejects null values.
     */
    public Map<String, String> getAdditionalPathVariables(@NotNull ClusterCommandExecution clusterCommandExecution) {
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(clusterCommandExecution.getId())
        );
    }

    /**
     * Returns an empty directory path for every execution.
     */
    @Override
    public String getReportDirPath(ClusterCommandExecution clusterCommandExecution) {
        return "";
    }
}
