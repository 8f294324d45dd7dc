/*
 * Receives a client-streamed file upload over gRPC, writes it to disk and answers through the
 * response observer. Each request may carry metadata, a data chunk and a checksum, and they are
 * handled in that order. Chunks that arrive before both the destination directory and the file
 * name are known are held in memory. Once a `<name>.temp` file exists, that buffer is flushed to
 * it and later chunks are appended. On completion the temp file is renamed to its final name, or
 * the buffer is written under the configured data directory; the result is then checked against
 * the checksum and, if flagged, unzipped next to itself. The shared `failed` flag turns later
 * messages and completion into no-ops once a lookup or write error has been sent.
 */
package com.wellerix.migration.cma.master.grpc.files;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ChecksumMismatchException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionNotFoundException;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.UploadFileMetadata;
import com.wellerix.migration.cma.master_agent.v1.UploadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.UploadFileResponse;

import io.grpc.stub.StreamObserver;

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
import org.apache.commons.text.StringSubstitutor;

/**
 * Stream observer that receives a streamed file upload and stores it on disk.
 */
@Slf4j
@RequiredArgsConstructor
public class UploadFileObserver implements StreamObserver<UploadFileRequest> {

    /**
     * Receives the single empty success response from onCompleted, or an error from whichever step
     * fails.
     */
    private final StreamObserver<UploadFileResponse> responseObserver;
    private final ApplicationProperties applicationProperties;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final TransitionDirProvider transitionDirProvider;

    /**
     * Holds chunk bytes that arrive while no temp file exists yet; it is reset once its contents
     * are written to the temp file.
     */
    private final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * The execution id, file name and compression flag are taken from the first metadata message
     * that sets them and are not replaced by later metadata.
     */
    private Long executionId;
    private String fileName;
    private Boolean compressed;
    /**
     * Last checksum sent by the client; null or a non-positive value means the file is not
     * verified at completion.
     */
    private Long checksum;

    /**
     * Destination directory; it stays null until metadata resolves it, and tempFile is only
     * created once both dataPath and fileName are known.
     */
    private Path dataPath = null;
    private File tempFile = null;

    /**
     * Set after a lookup or write error has been sent, so later onNext and onCompleted calls
     * return without touching the response observer again.
     */
    private boolean failed = false;

    @Override
    public void onNext(UploadFileRequest request) {
        if (failed) {
            return;
        }

        // Metadata is handled before the chunk, so a request carrying both can already write its
        // data to the temp file.
        if (request.hasFileMetadata()) {
            processFileMetadata(request.getFileMetadata());
        }

        if (request.hasDataChunk()) {
            processDataChunk(request.getDataChunk());
        }

        // The checksum is only recorded here; it is compared against the file in onCompleted.
        if (request.hasDataChecksum()) {
            processDataChecksum(request.getDataChecksum());
        }
    }

    /**
     * On the first metadata message both blocks run: the first block resolves dataPath, then the
     * second sets the file name, checks it against dataPath and creates the temp file.
     */
    private void processFileMetadata(final UploadFileMetadata metadata) {
        if (executionId == null) {
            executionId = metadata.getExecutionId();

            // TO_EXECUTION_DIR and an unset destination both fill the configured source-data path
            // template from the home directory and the execution's variables. TO_TRANSITION_DIR
            // uses the directory the provider returns for the execution id.
            switch (metadata.getDestinationCase()) {
                case TO_EXECUTION_DIR:
                case DESTINATION_NOT_SET:
                    try {
                        final ClusterCommandExecution clusterCommandExecution =
                                clusterCommandExecutionProvider.getCommandExecution(executionId);
                        final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
                                applicationProperties.getHome(),
                                getAdditionalPathVariables(clusterCommandExecution)
                        );
                        dataPath = Path.of(pathVariableSubstitutor.replace(
                                applicationProperties.getAnsible().getSourceData().getPath()));
                        break;
                    } catch (ClusterCommandExecutionNotFoundException e) {
                        LOGGER.error("Cluster command execution not found for executionId: {}", executionId, e);
                        failed = true;
                        responseObserver.onError(e);
                        // The stream has failed, so later messages and the completion are ignored.
                        return;
                    }
                // The transition directory needs no execution lookup, so this case cannot raise
                // ClusterCommandExecutionNotFoundException.
                case TO_TRANSITION_DIR:
                    dataPath = Path.of(transitionDirProvider.getTransitionDir(executionId));
                    break;
                case DESTINATION_DIR:
                    throw new IllegalArgumentException("Not implemented: DestinationCase.DESTINATION_DIR");
                default:
                    throw new IllegalArgumentException("Unknown DestinationCase: " + metadata.getDestinationCase());
            }

            // If the file name is already set, create a temporary file to write the data
            if (fileName != null) {
                // Ensure the file name stays inside the data path
                if (!isWithinDataPath(fileName)) {
                    responseObserver.onError(new IllegalArgumentException("Invalid file name: path traversal detected"));
                    return;
                }
                tempFile = createTempFile();
            }
        }

        if (fileName == null) {
            fileName = metadata.getFileName();

            // If the executionId is already set, create a temporary file to write the data
            if (dataPath != null) {
                // Ensure the file name stays inside the data path
                if (!isWithinDataPath(fileName)) {
                    responseObserver.onError(new IllegalArgumentException("Invalid file name: path traversal detected"));
                    return;
                }
                tempFile = createTempFile();
            }
        }

        // onCompleted treats a null flag the same as false.
        if (compressed == null) {
            compressed = metadata.getCompressed();
        }
    }

    /**
     * Both the final name and its .temp sibling must stay under dataPath after normalization.
     * Path.startsWith compares whole name elements. Example: with dataPath /data, the name
     * ../etc/x normalizes to /etc/x and is rejected, and /data2/x would not count as inside /data
     * either.
     */
    private boolean isWithinDataPath(final String name) {
        final Path base = dataPath.normalize();
        final Path resolved = base.resolve(name).normalize();
        final Path resolvedTemp = base.resolve("%s.temp".formatted(name)).normalize();
        return resolved.startsWith(base) && resolvedTemp.startsWith(base);
    }

    /**
     * Provides the managed cluster id and the execution id as extra variables for the source-data
     * path template.
     */
    private Map<String, String> getAdditionalPathVariables(final ClusterCommandExecution clusterCommandExecution) {
        return Map.of(
                PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value,
                String.valueOf(clusterCommandExecution.getId())
        );
    }

    /**
     * Builds `<dataPath>/<fileName>.temp` and deletes any leftover file with that name, so bytes
     * from an earlier upload are not mixed in. It creates the parent directories but not the file
     * itself. A failed delete or mkdirs is only logged.
     */
    private File createTempFile() {
        final File file = Path.of(dataPath.toString(), "%s.temp".formatted(fileName)).toFile();

        if (file.exists()) {
            LOGGER.warn("Temporary file already exists, it will be overwritten: {}", file.getAbsolutePath());
            try {
                Files.delete(file.toPath());
            } catch (IOException e) {
                LOGGER.error("Failed to delete existing temporary file: {}", file.getAbsolutePath());
            }
        }

        if (!file.getParentFile().mkdirs()) {
            LOGGER.warn("Failed to create directories for temp file: {}", file.getAbsolutePath());
        }

        return file;
    }

    private void processDataChunk(final DataChunk chunk) {
        // Empty chunks are skipped entirely.
        if (!chunk.getData().isEmpty()) {
            try {
                if (tempFile != null) {
                    // Any buffered bytes are written before the current chunk, so the file keeps
                    // the order in which the chunks arrived.
                    if (byteArrayOutputStream.size() > 0) {
                        FileUtils.writeByteArrayToFile(tempFile, byteArrayOutputStream.toByteArray());
                        byteArrayOutputStream.reset();
                    }
                    FileUtils.writeByteArrayToFile(tempFile, chunk.getData().toByteArray(), true);
                } else {
                    // There is no temp file yet, so the bytes stay in memory until one is created
                    // or the upload completes.
                    byteArrayOutputStream.write(chunk.getData().toByteArray());
                }
            } catch (IOException e) {
                LOGGER.error(
                        "An error occurred while appending the received bytes of the uploaded file! executionId: {}, fileName: {}",
                        executionId,
                        fileName
                );
                failed = true;
                responseObserver.onError(e);
            }
        }
    }

    private void processDataChecksum(DataChecksum dataChecksum) {
        // Only the most recent checksum is kept, and a repeated identical value is not logged
        // again.
        if (!Objects.equals(checksum, dataChecksum.getChecksum())) {
            checksum = dataChecksum.getChecksum();
            LOGGER.trace("Received checksum: {}", checksum);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Client-side stream errors are only logged; the buffer and any temp file are left as they
        // are.
        LOGGER.error("An error occurred while uploading the file", throwable);
    }

    @Override
    public void onCompleted() {
        // An error has already been sent to the client, so completion must not send a second
        // response.
        if (failed) {
            return;
        }

        try {
            LOGGER.trace("File upload completed successfully! File: {}",
                    tempFile != null ? tempFile.getAbsolutePath() : fileName);

            final File file;
            // With a temp file, the final path is `<dataPath>/<fileName>`. File.renameTo reports
            // failure by returning false rather than throwing, so the error is sent explicitly
            // here.
            if (tempFile != null) {
                // Rename the temporary file to the final file name
                file = Path.of(dataPath.toString(), fileName).toFile();
                if (!tempFile.renameTo(file)) {
                    LOGGER.error(
                            "Failed to rename the temporary file: {} to {}",
                            tempFile.getAbsolutePath(),
                            file.getAbsolutePath()
                    );
                    responseObserver.onError(new IOException("Failed to rename the temporary file"));
                    return;
                }
                LOGGER.trace("Temporary file renamed to: {}", file.getAbsolutePath());
            } else {
                // If no destination could be resolved, write the buffered data to a file in the configured data directory
                final String resolvedFileName = Optional.ofNullable(fileName).orElseGet(() -> "unknown_%d".formatted(System.currentTimeMillis()));
                // Ensure the file name is safe
                final Path base = Path.of(applicationProperties.getData().getDir()).normalize();
                final Path resolved = base.resolve(resolvedFileName).normalize();
                // The same element-wise prefix check as isWithinDataPath, applied against the
                // configured data directory.
                if (!resolved.startsWith(base)) {
                    throw new IllegalArgumentException("Invalid file name: path traversal detected");
                }
                file = resolved.toFile();
                FileUtils.writeByteArrayToFile(file, byteArrayOutputStream.toByteArray());
                LOGGER.trace("Data written to file: {}", file.getAbsolutePath());
            }

            // Verification reads the written file back from disk, so it covers both the renamed
            // temp file and the buffered write.
            if (checksum != null && checksum > 0) {
                final long fileChecksum = FileUtils.checksum(file);
                if (!Objects.equals(checksum, fileChecksum)) {
                    throw new ChecksumMismatchException(checksum, fileChecksum);
                } else {
                    LOGGER.trace("Checksum verified successfully! Checksum: {}", checksum);
                }
            } else {
                LOGGER.trace("No checksum provided, skipping checksum verification.");
            }

            // Example: /data/report.zip is unzipped into the directory /data/report.
            if (compressed != null && compressed) {
                LOGGER.trace("Unzipping the compressed file: {}", file.getAbsolutePath());

                // Target directory is next to the file, named after the file without its extension
                final Path destinationPath = Path.of(file.toPath().getParent().toString(), FilenameUtils.removeExtension(file.getName()));

                // The destination directory has to exist before unzipping
                if (!Files.exists(destinationPath)) {
                    Files.createDirectories(destinationPath);
                }

                // Unzip the file
                FileUtils.unzip(file.toPath(), destinationPath);

                LOGGER.trace("Unzipping completed for file: {}", file.getAbsolutePath());
            } else {
                LOGGER.trace("No compression detected, skipping unzip for file: {}", file.getAbsolutePath());
            }

            // Send a success response to the client
            final UploadFileResponse response = UploadFileResponse.newBuilder().build();
            // The response carries no fields; success is signalled by a normal onNext followed by
            // onCompleted.
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Exception e) {
            // Any failure in this block is sent to the client as the stream error, including a
            // checksum mismatch, a rejected file name, or an unzip or write error.
            LOGGER.error("An error occurred while processing the uploaded file: {}", fileName, e);
            responseObserver.onError(e);
        }
    }
}
