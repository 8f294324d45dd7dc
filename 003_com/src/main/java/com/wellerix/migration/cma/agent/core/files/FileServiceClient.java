/*
 * Client for the master's file gRPC service. Uploads go out as a client stream: metadata, then
 * 1024-byte data chunks, then a CRC32 checksum of the sent bytes, then completion, after which the
 * call waits on the response observer. Downloads send one request and hand the streamed reply to a
 * new DownloadFileObserver that writes the file. Subclasses change upload metadata through
 * customizeMetadata and reuse downloadFile for other request kinds.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.DownloadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetHqlFile;
import com.wellerix.migration.cma.master_agent.v1.UploadFileMetadata;
import com.wellerix.migration.cma.master_agent.v1.UploadFileRequest;
import com.google.protobuf.ByteString;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotNull;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Optional;
import java.util.zip.CheckedInputStream;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.codec.digest.PureJavaCrc32;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Validated
@Primary
@Component
@Slf4j
public class FileServiceClient {

    /**
     * Asynchronous stub on the "cma-master" client channel; both upload and download calls return
     * at once and rely on observers for results.
     */
    private final FileServiceGrpc.FileServiceStub fileServiceStub;
    private final DownloadFileObserverFactory downloadFileObserverFactory;


    public FileServiceClient(@GrpcClient("cma-master") FileServiceGrpc.FileServiceStub fileServiceStub,
                             DownloadFileObserverFactory downloadFileObserverFactory) {
        this.fileServiceStub = fileServiceStub;
        this.downloadFileObserverFactory = downloadFileObserverFactory;
    }

    /**
     * Uploads a file to the server.
     *
     * @param executionId      The execution ID to associate with the file, can be null.
     * @param path             The path to the file to upload, can be a directory.
     * @param withCompression  Whether to compress the file before uploading.
     */
    public void uploadFile(@Nullable Long executionId, @NotNull Path path, Boolean withCompression) throws IOException {
        uploadFileInternal(executionId, path, withCompression);
    }

    /**
     * Hook applied to every upload's metadata just before it is sent; the default leaves it
     * unchanged.
     */
    protected UploadFileMetadata.Builder customizeMetadata(UploadFileMetadata.Builder builder) {
        return builder;
    }

    private void uploadFileInternal(@Nullable Long executionId, @NotNull Path path, Boolean withCompression) throws IOException {
        // Validate file existence and compression flag consistency
        if (!path.toFile().exists()) {
            throw new FileNotFoundException("File does not exist: " + path);
        }
        // A null flag means compression. A directory can only be sent zipped, so a directory with
        // compression off is refused.
        Boolean compression = Optional.ofNullable(withCompression).orElse(true);
        if (path.toFile().isDirectory() && !compression) {
            throw new ApiException("Uploading a directory requires compression. Please enable compression or provide a compressed file.");
        }
        // Compress the file if compression is enabled
        Path compressedPath;
        if (compression) {
            // The archive is written next to the source: /data/out becomes /data/out.zip.
            compressedPath = Path.of(path.getParent().toString(), path.getFileName() + ".zip");
            FileUtils.zip(compressedPath, path);
        } else {
            compressedPath = path.toAbsolutePath();
            LOGGER.warn("Compression is not enabled for {}. The file will be uploaded as is.", path);
        }
        var responseObserver = UploadFileResponseObserverFactory.create();
        var requestObserver = fileServiceStub.uploadFile(responseObserver);
        try {
            // Send the metadata first
            var metadataBuilder = UploadFileMetadata.newBuilder()
                    .setExecutionId(Optional.ofNullable(executionId).orElse(0L))
                    .setFileName(compressedPath.getFileName().toString())
                    .setCompressed(compression)
                    .setToExecutionDir(true);
            // Customize metadata if needed
            metadataBuilder = customizeMetadata(metadataBuilder);
            requestObserver.onNext(UploadFileRequest.newBuilder()
                    .setFileMetadata(metadataBuilder.build())
                    .build());
            // Read the file in chunks, send the data and checksum
            try (var fileInputStream = new FileInputStream(compressedPath.toFile());
                 var checkedInputStream = new CheckedInputStream(fileInputStream, new PureJavaCrc32());) {
                // Chunks are at most 1024 bytes; a 2500-byte file is sent as 1024, 1024 and 452
                // bytes.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = checkedInputStream.read(buffer)) != -1) {
                    UploadFileRequest request = UploadFileRequest.newBuilder()
                            .setDataChunk(DataChunk.newBuilder()
                                    .setData(ByteString.copyFrom(ByteBuffer.wrap(buffer), bytesRead))
                                    .build())
                            .build();
                    requestObserver.onNext(request);
                }
                // Read after the stream is exhausted, so the checksum covers every byte sent in
                // the chunks.
                requestObserver.onNext(UploadFileRequest.newBuilder()
                        .setDataChecksum(DataChecksum.newBuilder()
                                .setChecksum(checkedInputStream.getChecksum().getValue())
                                .build())
                        .build());
                requestObserver.onCompleted();
                responseObserver.awaitCompletion();
            }
        } catch (IOException e) {
            // An I/O failure cancels the stream on the server side before being rethrown as
            // ApiException.
            requestObserver.onError(e);
            throw new ApiException("An error occurred while uploading the file: " + path, e);
        }
    }

    public void downloadHqlFiles(long executionId) {
        // The request names only the execution; the reply stream is written by the observer.
        var downloadFileObserver = downloadFile(DownloadFileRequest.newBuilder()
                .setGetHqlFile(GetHqlFile.newBuilder()
                        .setExecutionId(executionId)
                        .build())
                .build());
        // Blocks until the observer finishes; a stream error, write error or checksum mismatch
        // throws ApiException.
        downloadFileObserver.awaitCompletion();
    }

    /**
     * A new observer per call, since observers hold per-download state. The stub call is
     * asynchronous, so callers must call awaitCompletion on the returned observer.
     */
    protected DownloadFileObserver downloadFile(DownloadFileRequest request) {
        DownloadFileObserver responseObserver = downloadFileObserverFactory.create();
        fileServiceStub.downloadFile(request, responseObserver);
        return responseObserver;
    }
}
