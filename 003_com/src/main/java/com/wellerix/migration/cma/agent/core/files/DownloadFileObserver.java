/*
 * Receives a streamed file download as a series of responses, each of which may carry metadata, a
 * data chunk or a checksum, and writes the bytes to disk. Metadata fixes the target directory and
 * the file name. Once both are known, bytes go to a ".temp" file in that directory; until then
 * they are held in memory and flushed on the next chunk or at completion. On completion the temp
 * file is renamed to its final name, or the buffered bytes are written under the data directory.
 * The result is then checked against a positive received checksum and, if flagged compressed,
 * unzipped. Write failures are stored and surfaced at completion through the base error path,
 * which awaitCompletion rethrows.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ChecksumMismatchException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionNotFoundException;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.DownloadFileResponse;
import com.wellerix.migration.cma.master_agent.v1.FileMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
@Slf4j
public class DownloadFileObserver extends BaseResponseObserver<DownloadFileResponse> {
    private final ApplicationProperties applicationProperties;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    /**
     * Holds chunks that arrive while no temp file exists yet, for example before the file name or
     * the directory is known.
     */
    private final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    private Long executionId;
    private String fileName;
    /**
     * Boxed so that null means no metadata yet; the first metadata message fixes the value and
     * later ones cannot change it.
     */
    private Boolean compressed;
    /**
     * Zero means no checksum was received, and in that case verification is skipped at completion.
     */
    private long checksum;
    /**
     * Null until metadata supplies either an execution id or a destination directory.
     */
    private Path dataPath = null;
    private File tempFile = null;
    /**
     * Set by a failed write or a failed delete of an old temp file; onCompleted throws it first,
     * so partial data is never renamed into place.
     */
    private IOException writeError = null;


    @Override
    public void onNext(DownloadFileResponse response) {
        if (response.hasFileMetadata()) {
            processFileMetadata(response.getFileMetadata());
        }

        if (response.hasDataChunk()) {
            processDataChunk(response.getDataChunk());
        }

        if (response.hasDataChecksum()) {
            processDataChecksum(response.getDataChecksum());
        }
    }

    private void processFileMetadata(FileMetadata metadata) {
        // Only the first metadata message with a positive execution id resolves the execution. Its
        // cluster id and execution id are substituted, together with the home directory, into the
        // configured source data path to get the target directory.
        if (executionId == null && metadata.getExecutionId() > 0) {
            executionId = metadata.getExecutionId();
            try {
                ClusterCommandExecution clusterCommandExecution = clusterCommandExecutionProvider.getCommandExecution(executionId);
                var pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(applicationProperties.getHome(),
                        this.getAdditionalPathVariables(clusterCommandExecution));
                dataPath = Path.of(pathVariableSubstitutor.replace(applicationProperties.getAnsible().getSourceData().getPath()));
                // The file name may have come in an earlier message; now that the directory is
                // known, the temp file can be created.
                if (fileName != null) {
                    tempFile = createTempFile();
                }
            } catch (ClusterCommandExecutionNotFoundException e) {
                LOGGER.error("Cluster command execution not found for executionId: {}", executionId, e);
                return;
            }
        }
        if (!StringUtils.isBlank(metadata.getDestinationDir())) {
            // With no execution-based path, the destination is resolved against the configured
            // data directory.
            if (dataPath == null) {
                dataPath = Path.of(applicationProperties.getData().getDir());
            }
            Path base = dataPath.normalize();
            Path candidate = base.resolve(metadata.getDestinationDir()).normalize();
            // Path.startsWith compares whole components: with base /data, "../etc" normalizes to
            // /etc and is rejected. The return also drops this message's file name and compression
            // flag.
            if (!candidate.startsWith(base)) {
                LOGGER.warn("Rejected destinationDir '{}': escapes base path '{}'", metadata.getDestinationDir(), base);
                return;
            }
            dataPath = candidate;
        }
        if (fileName == null && StringUtils.isNotBlank(metadata.getFileName())) {
            String name = metadata.getFileName();
            Path namePath = Path.of(name).normalize();
            // "report.zip" has no parent and is accepted; "a/report.zip" has parent "a" and is
            // rejected.
            if (namePath.getParent() != null) {
                LOGGER.warn("Rejected fileName '{}': contains directory components", name);
                return;
            }
            fileName = name;
            if (dataPath != null) {
                tempFile = createTempFile();
            }
        }
        if (compressed == null) {
            compressed = metadata.getCompressed();
        }
    }

    private Map<String, String> getAdditionalPathVariables(ClusterCommandExecution clusterCommandExecution) {
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(clusterCommandExecution.getId())
        );
    }

    private File createTempFile() {
        // The temp file sits beside the final file, for example "hql.zip.temp" next to "hql.zip",
        // so the later rename stays in one directory.
        File file = Path.of(dataPath.toString(), "%s.temp".formatted(fileName)).toFile();
        if (file.exists()) {
            LOGGER.warn("Temporary file already exists, it will be overwritten: {}", file.getAbsolutePath());
            try {
                // A failed delete is recorded in writeError, which fails the download at
                // completion.
                Files.delete(file.toPath());
            } catch (IOException e) {
                LOGGER.error("Failed to delete existing temporary file: {}", file.getAbsolutePath());
                writeError = e;
            }
        }
        // mkdirs also returns false when the directories already exist, so this warning alone does
        // not mean the write will fail.
        if (!file.getParentFile().mkdirs()) {
            LOGGER.warn("Failed to create directories for temp file: {}", file.getAbsolutePath());
        }
        return file;
    }

    private void processDataChunk(DataChunk chunk) {
        // Empty chunks are ignored entirely.
        if (!chunk.getData().isEmpty()) {
            try {
                if (tempFile != null) {
                    // Bytes buffered before the temp file existed are written ahead of the current
                    // chunk, so the file keeps the order in which data was received.
                    if (byteArrayOutputStream.size() > 0) {
                        FileUtils.writeByteArrayToFile(tempFile, byteArrayOutputStream.toByteArray());
                        byteArrayOutputStream.reset();
                    }
                    FileUtils.writeByteArrayToFile(tempFile, chunk.getData().toByteArray(), true);
                } else {
                    byteArrayOutputStream.write(chunk.getData().toByteArray());
                }
            } catch (IOException e) {
                // A failed write is recorded, and the download is reported as failed on completion.
                LOGGER.error("An error occurred while appending the received bytes from the scan result! executionId: {}, fileName: {}", executionId, fileName);
                writeError = e;
            }
        }
    }

    private void processDataChecksum(DataChecksum dataChecksum) {
        // Only positive values are taken, and a later different positive checksum replaces an
        // earlier one.
        if (!Objects.equals(checksum, dataChecksum.getChecksum()) && dataChecksum.getChecksum() > 0) {
            checksum = dataChecksum.getChecksum();
            LOGGER.trace("Received checksum: {}", checksum);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        LOGGER.error("An error occurred while downloading the file", throwable);
        super.onError(throwable);
    }

    /**
     * Waits as the base does, then throws the failure of the stream or of the received file, so
     * the caller does not go on as if the download succeeded.
     */
    @Override
    public void awaitCompletion() {
        super.awaitCompletion();
        if (getError() != null) {
            throw new ApiException("An error occurred while downloading the file", getError());
        }
    }

    @Override
    public void onCompleted() {
        try {
            // Thrown into the catch below, so a failed write ends the download through
            // super.onError instead of completing.
            if (writeError != null) {
                throw writeError;
            }
            File file;
            if (tempFile != null) {
                LOGGER.trace("File upload completed successfully! File: {}", tempFile.getAbsolutePath());
                // The buffer can still hold data when the temp file was created after the last
                // chunk arrived.
                if (byteArrayOutputStream.size() > 0) {
                    FileUtils.writeByteArrayToFile(tempFile, byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.reset();
                }
                file = Path.of(dataPath.toString(), fileName).toFile();
                // File.renameTo reports failure by returning false rather than throwing, so
                // failure is turned into an IOException here.
                if (!tempFile.renameTo(file)) {
                    LOGGER.error("Failed to rename the temporary file: {} to {}", tempFile.getAbsolutePath(), file.getAbsolutePath());
                    throw new IOException("Failed to rename the temporary file: " + tempFile.getAbsolutePath());
                }
                LOGGER.trace("Temporary file renamed to: {}", file.getAbsolutePath());
            } else {
                LOGGER.trace("File upload completed successfully! No temporary file was created, writing data to byteArrayOutputStream.");
                // Without a temp file, the bytes go to the configured data directory, named after
                // the file name or "unknown_" plus the current time in milliseconds.
                file = Path.of(applicationProperties.getData().getDir(),
                        Optional.ofNullable(fileName)
                                .orElseGet(() -> "unknown_%d".formatted(System.currentTimeMillis()))).toFile();
                FileUtils.writeByteArrayToFile(file, byteArrayOutputStream.toByteArray());
                LOGGER.trace("Data written to file: {}", file.getAbsolutePath());
            }
            if (checksum > 0) {
                // The checksum runs before unzipping, so it covers the bytes as received,
                // including compressed ones.
                long fileChecksum = FileUtils.checksum(file);
                if (checksum != fileChecksum) {
                    throw new ChecksumMismatchException(checksum, fileChecksum);
                }
                LOGGER.trace("Checksum verified successfully! Checksum: {}", checksum);
            } else {
                LOGGER.trace("No checksum provided, skipping checksum verification.");
            }
            // Unzip the file if it was compressed
            if (compressed != null && compressed) {
                LOGGER.trace("Unzipping the compressed file: {}", file.getAbsolutePath());
                // The archive is unpacked into a sibling directory named after the file without
                // its extension: "hql.zip" unpacks into "hql".
                var destinationPath = Path.of(file.toPath().getParent().toString(), FilenameUtils.removeExtension(file.getName()));
                if (!Files.exists(destinationPath)) {
                    Files.createDirectories(destinationPath);
                }
                FileUtils.unzip(file.toPath(), destinationPath);
                LOGGER.trace("Unzipping completed for file: {}", file.getAbsolutePath());
            } else {
                LOGGER.trace("No compression detected, skipping unzip for file: {}", file.getAbsolutePath());
            }
            // Call super.onCompleted() to finalize the process
            super.onCompleted();
        } catch (Exception e) {
            // Every failure above reaches here, so exactly one of super.onCompleted or
            // super.onError is called for each stream.
            LOGGER.error("An error occurred while processing the uploaded file: {}", fileName, e);
            super.onError(e);
        }
    }


}
