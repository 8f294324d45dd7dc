/*
 * Receives one client-streamed scan-result upload and imports it. onNext collects the metadata,
 * the checksum and the data chunks into fields and an in-memory buffer. onCompleted writes the
 * buffer to a file in the importer's report directory, verifies the checksum, unzips the file,
 * runs the importer, renames the file with a .bak suffix and marks the execution COMPLETED; any
 * failure marks it FAILED. Each stream gets its own unsynchronized instance, since gRPC delivers
 * one call's events one after another.
 */
package com.wellerix.migration.cma.master.grpc.scanner;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.exceptions.ChecksumMismatchException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.sources.scan.SourceClusterScanResultImporter;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.ScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultResponse;

import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class UploadScanResultObserver implements StreamObserver<UploadScanResultRequest> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UploadScanResultObserver.class);
    private final StreamObserver<UploadScanResultResponse> responseObserver;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final Map<ScanRoleType, SourceClusterScanResultImporter> clusterScanResultImporterMap;

    /**
     * Holds the whole upload in memory until onCompleted writes it out.
     */
    private final ByteArrayOutputStream scanResultCsvBytes = new ByteArrayOutputStream();
    /**
     * Stays 0 if no metadata arrives, and that 0 is then the id used for status updates.
     */
    private long executionId;
    private String fileName;
    private String importerType;
    /**
     * 0 means no checksum was sent.
     */
    private long checksum;

    /**
     * One request can carry any mix of the three parts, and they are handled in this order, so
     * metadata in the same message is already set when its chunk is logged.
     */
    @Override
    public void onNext(UploadScanResultRequest request) {
        if (request.hasScanMetadata()) {
            processScanMetadata(request.getScanMetadata());
        }
        if (request.hasDataChunk()) {
            processDataChunk(request.getDataChunk());
        }
        if (request.hasDataChecksum()) {
            processDataChecksum(request.getDataChecksum());
        }
    }

    /**
     * A later metadata message overwrites all three fields, and protobuf fields that were not set
     * arrive as 0 or "".
     */
    private void processScanMetadata(ScanMetadata metadata) {
        if (!Objects.equals(metadata.getExecutionId(), executionId)) {
            this.executionId = metadata.getExecutionId();
        }
        if (!Objects.equals(metadata.getImporterType(), importerType)) {
            this.importerType = metadata.getImporterType();
        }
        if (!Objects.equals(metadata.getFileName(), fileName)) {
            this.fileName = metadata.getFileName();
        }
    }

    /**
     * Empty chunks are skipped. On a write error, the error goes to the client and the execution
     * state is left unchanged.
     */
    private void processDataChunk(DataChunk chunk) {
        if (!chunk.getData().isEmpty()) {
            try {
                LOGGER.trace("Appending received bytes, executionId: {}, fileName: {}", executionId, fileName);
                scanResultCsvBytes.write(chunk.getData().toByteArray());
            } catch (IOException e) {
                LOGGER.error("An error occurred while appending the received bytes from the scan result! executionId: {}, fileName: {}", executionId, fileName);
                responseObserver.onError(e);
            }
        }
    }

    private void processDataChecksum(DataChecksum dataChecksum) {
        if (!Objects.equals(checksum, dataChecksum.getChecksum())) {
            this.checksum = dataChecksum.getChecksum();
            LOGGER.trace("Received checksum: {}", checksum);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Logs and marks the execution FAILED.
        LOGGER.error("An error occurred while saving the component version scan result", throwable);
        clusterCommandExecutionProvider.updateClusterCommandExecution(executionId, ClusterCommandExecutionState.FAILED, null, null);
    }

    @Override
    public void onCompleted() {
        try {
            ClusterCommandExecution commandExecution = clusterCommandExecutionProvider.getCommandExecution(executionId);
            // valueOf throws for a name that is not a ScanRoleType constant, and for null when no
            // metadata arrived; the catch below marks both cases FAILED. A valid type with no bean
            // raises the not-found exception instead.
            SourceClusterScanResultImporter sourceClusterScanResultImporter = clusterScanResultImporterMap.get(ScanRoleType.valueOf(importerType));
            if (sourceClusterScanResultImporter == null) {
                throw new ScanResultImporterNotFoundException(importerType);
            }

            String reportDirPath = sourceClusterScanResultImporter.getReportDirPath(commandExecution);
            Path reportFilePath = Path.of(reportDirPath, fileName);
            // the received file name must not lead outside the report directory
            Path reportDir = Path.of(reportDirPath).toAbsolutePath().normalize();
            // For example, report directory /r with file name ../x.zip resolves to /x.zip, which
            // lies outside /r and is rejected.
            if (!reportFilePath.toAbsolutePath().normalize().startsWith(reportDir)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
            File reportFile = reportFilePath.toFile();
            // The bytes are written first because the checksum is computed from the file on disk.
            FileUtils.writeByteArrayToFile(reportFile, scanResultCsvBytes.toByteArray());

            // Only a positive checksum is compared, so an upload without one is accepted
            // unverified.
            if (checksum > 0) {
                long fileChecksum = FileUtils.checksum(reportFile);
                if (checksum != fileChecksum) {
                    throw new ChecksumMismatchException(checksum, fileChecksum);
                } else {
                    LOGGER.debug("Checksum verified successfully! Checksum: {}", checksum);
                }
            }

            // Extraction finishes before importResult runs for the same command execution.
            com.wellerix.migration.cma.master.commons.utils.FileUtils.unzip(reportFilePath, Path.of(reportDirPath));
            sourceClusterScanResultImporter.importResult(commandExecution);

            //TODO: renaming this will not always cover the extracted directory
            Path reportFileBackupPath = Path.of(reportFilePath + ".bak");
            // A failed rename only logs a warning and does not fail the upload.
            boolean renameTo = reportFile.renameTo(reportFileBackupPath.toFile());
            if (!renameTo) {
                LOGGER.warn("Couldn't rename file from {} to {}!", reportFilePath, reportFileBackupPath);
            }

            // The execution is marked COMPLETED before the single empty response is sent and the
            // stream closed.
            clusterCommandExecutionProvider.updateClusterCommandExecution(executionId, ClusterCommandExecutionState.COMPLETED, null, null);
            responseObserver.onNext(UploadScanResultResponse.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("An error occurred while saving the scan result", e);
            clusterCommandExecutionProvider.updateClusterCommandExecution(executionId, ClusterCommandExecutionState.FAILED, null, null);

            responseObserver.onError(e);
        }
    }
}
