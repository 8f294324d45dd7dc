/*
 * Streams a zip file to the master over a client-streaming gRPC call. It sends one metadata
 * message with the execution id, importer type name and file name, then the file in 1024-byte
 * chunks, then a CRC32 of every byte read, and then completes the stream. It blocks on
 * SaveScanResultResponseObserver until the server ends the call, and turns a server error or a
 * local read failure into ApiException.
 */
package com.wellerix.migration.cma.agent.core.scanner;

import com.wellerix.migration.cma.master.commons.domain.scan.ScanRoleType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master_agent.v1.DataChecksum;
import com.wellerix.migration.cma.master_agent.v1.DataChunk;
import com.wellerix.migration.cma.master_agent.v1.ScanMetadata;
import com.wellerix.migration.cma.master_agent.v1.ScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.UploadScanResultRequest;
import com.google.protobuf.ByteString;

import io.grpc.stub.StreamObserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.zip.CheckedInputStream;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.codec.digest.PureJavaCrc32;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ScanResultMasterClient {
    private final ScanServiceGrpc.ScanServiceStub scanResultServiceStub;

    /**
     * The stub is injected for the gRPC client configured under the name "cma-master".
     */
    public ScanResultMasterClient(@GrpcClient("cma-master") ScanServiceGrpc.ScanServiceStub scanResultServiceStub) {
        this.scanResultServiceStub = scanResultServiceStub;
    }

    public void uploadScanResult(Long executionId, Path path, ScanRoleType importerType) {

        // A fresh observer is needed for each call, because its completed flag is never reset.
        SaveScanResultResponseObserver responseObserver = new SaveScanResultResponseObserver();

        // Call the streaming RPC
        StreamObserver<UploadScanResultRequest> requestStreamObserver = scanResultServiceStub.uploadScanResult(responseObserver);

        // Send metadata
        requestStreamObserver.onNext(UploadScanResultRequest.newBuilder()
                .setScanMetadata(ScanMetadata.newBuilder()
                        .setExecutionId(executionId)
                        .setImporterType(importerType.name())
                        .setFileName(path.getFileName().toString())
                        .build())
                .build());

        // CheckedInputStream updates the CRC as bytes are read, so the checksum covers exactly the
        // bytes sent in chunks.
        try (FileInputStream fileInputStream = new FileInputStream(path.toFile());
             CheckedInputStream checkedInputStream = new CheckedInputStream(fileInputStream, new PureJavaCrc32())) {

            // Data chunks
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = checkedInputStream.read(buffer)) != -1) {
                // Only the first bytesRead bytes are copied into each chunk, and the copy is
                // needed because the buffer is reused on the next read. For example, a 2500-byte
                // file is sent as chunks of 1024, 1024 and 452 bytes.
                UploadScanResultRequest request = UploadScanResultRequest.newBuilder()
                        .setDataChunk(DataChunk.newBuilder()
                                .setData(ByteString.copyFrom(ByteBuffer.wrap(buffer), bytesRead))
                                .build())
                        .build();
                requestStreamObserver.onNext(request);
            }

            // Checksum
            requestStreamObserver.onNext(UploadScanResultRequest.newBuilder()
                    .setDataChecksum(DataChecksum.newBuilder()
                            .setChecksum(checkedInputStream.getChecksum().getValue())
                            .build())
                    .build());

            // Complete the stream
            requestStreamObserver.onCompleted();

            // wait for response
            responseObserver.awaitCompletion();
            // The error field is set only by onError. If the wait ended because the thread was
            // interrupted, no error is seen here and the method returns normally.
            if (responseObserver.getError() != null) {
                throw new ApiException("An error occurred while uploading the scan result", responseObserver.getError());
            }

        } catch (IOException e) {
            // The metadata may already have been sent, so the call is ended with this error before
            // rethrowing. A file that cannot be opened also lands here as FileNotFoundException.
            // The ApiException from the server-error check is not an IOException and passes
            // through untouched.
            requestStreamObserver.onError(e);
            throw new ApiException("An error occurred while uploading the scan result", e);
        }
    }
}
