/*
 * Lets agents upload files through a per-call observer from UploadFileObserverFactory and download
 * a directory as a zip. For a download the request case picks the directory: the HQL directory of
 * the execution's active transition step, or a named subdirectory of its transition directory for
 * Spark and CDE requests. The directory is zipped next to itself, and the response stream carries
 * one metadata message, the zip's bytes in chunks and a CRC32 checksum of those bytes, then
 * completes.
 */
package com.wellerix.migration.cma.master.grpc.files;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.DownloadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.DownloadFileResponse;
import com.wellerix.migration.cma.master_agent.v1.FileMetadata;
import com.wellerix.migration.cma.master_agent.v1.FileServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.UploadFileRequest;
import com.wellerix.migration.cma.master_agent.v1.UploadFileResponse;
import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CheckedInputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.apache.commons.codec.digest.PureJavaCrc32;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Slf4j
@GrpcService
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
public class FileMasterService extends FileServiceGrpc.FileServiceImplBase {

    private final UploadFileObserverFactory factory;
    private final HqlFileProvider hqlFileProvider;
    private final TransitionDirProvider transitionDirProvider;
    private final ApplicationProperties applicationProperties;

    @Override
    public StreamObserver<UploadFileRequest> uploadFile(StreamObserver<UploadFileResponse> responseObserver) {
        return factory.create(responseObserver);
    }

    @Override
    public void downloadFile(DownloadFileRequest request,
                             StreamObserver<DownloadFileResponse> responseObserver) {
        Path hqlDirPath;
        // Stays null for HQL requests, which then report execution id 0 in the metadata.
        Long executionId = null;
        // Only HQL downloads tell the agent where to place the file; Spark and CDE downloads send
        // an empty destination.
        boolean providePath = true;
        try {
            switch (request.getRequestCase()) {
                case GET_HQL_FILE -> {
                    hqlDirPath = getHqlDirPath(request.getGetHqlFile().getExecutionId());
                }
                case GET_SPARK_FILE -> {
                    executionId = request.getGetSparkFile().getExecutionId();
                    providePath = false;
                    var baseDir = Path.of(transitionDirProvider
                            .getTransitionDir(executionId)).normalize();
                    var resolved = baseDir.resolve(request.getGetSparkFile()
                            .getDirectoryName()).normalize();
                    // Normalizing both paths before the prefix check rejects names such as
                    // "../other" that would resolve outside the transition directory.
                    if (!resolved.startsWith(baseDir)) {
                        throw new StatusRuntimeException(Status.INVALID_ARGUMENT
                                .withDescription("Invalid directory name"));
                    }
                    hqlDirPath = resolved;
                }
                case GET_CDE_FILE -> {
                    executionId = request.getGetCdeFile().getExecutionId();
                    providePath = false;
                    var baseDir = Path.of(transitionDirProvider
                            .getTransitionDir(executionId)).normalize();
                    var resolved = baseDir.resolve(request.getGetCdeFile()
                            .getDirectoryName()).normalize();
                    if (!resolved.startsWith(baseDir)) {
                        throw new StatusRuntimeException(Status.INVALID_ARGUMENT
                                .withDescription("Invalid directory name"));
                    }
                    hqlDirPath = resolved;
                }
                default -> hqlDirPath = null;
            }
        } catch (StatusRuntimeException e) {
            responseObserver.onError(e);
            return;
        }

        // An unknown request case or a directory that does not exist yields one empty response and
        // a normal completion, not an error.
        if (hqlDirPath == null || !Files.exists(hqlDirPath)) {
            responseObserver.onNext(DownloadFileResponse.newBuilder().build());
            responseObserver.onCompleted();
            return;
        }

        try {
            // The zip is a sibling of the directory, e.g. /data/t1/hqls becomes /data/t1/hqls.zip.
            Path compressedPath =
                    Path.of(hqlDirPath.getParent().toString(), hqlDirPath.getFileName() + ".zip");
            FileUtils.zip(compressedPath, hqlDirPath);

            responseObserver.onNext(DownloadFileResponse.newBuilder()
                    .setFileMetadata(FileMetadata.newBuilder()
                            .setFileName(compressedPath.getFileName().toString())
                            .setExecutionId(executionId == null ? 0L : executionId)
                            .setCompressed(true)
                            .setDestinationDir(providePath ? Path.of(applicationProperties
                                            .getData().getDir())
                                    .relativize(compressedPath.getParent())
                                    .toString() : "")
                            .build())
                    .build());

            // The CRC32 accumulates over exactly the bytes read, so the final checksum matches the
            // data sent in the chunks.
            try (FileInputStream fileInputStream = new FileInputStream(compressedPath.toFile());
                 CheckedInputStream checkedInputStream =
                         new CheckedInputStream(fileInputStream, new PureJavaCrc32())) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = checkedInputStream.read(buffer)) != -1) {
                    DownloadFileResponse response = DownloadFileResponse.newBuilder()
                            .setDataChunk(DataChunk.newBuilder()
                                    .setData(ByteString.copyFrom(ByteBuffer.wrap(buffer), bytesRead))
                                    .build())
                            .build();
                    responseObserver.onNext(response);
                }

                // The checksum goes after every chunk, since its value is complete only once the
                // stream has reached its end.
                responseObserver.onNext(DownloadFileResponse.newBuilder()
                        .setDataChecksum(DataChecksum.newBuilder()
                                .setChecksum(checkedInputStream.getChecksum().getValue())
                                .build())
                        .build());

                responseObserver.onCompleted();
            }
        } catch (Exception e) {
            responseObserver.onError(e);
        }
    }

    private Path getHqlDirPath(long executionId) {
        return Path.of(hqlFileProvider.getHqlDir(executionId));
    }
}
