/*
 * Sends one upload as a client stream: first a metadata message naming the extension and entity
 * type, then one message per record, then the stream is closed. The calling thread then blocks
 * until the server finishes or errors, up to a fixed timeout. The response callbacks run on gRPC
 * threads and pass their outcome back through one-element arrays and a latch, so sendRecords is
 * synchronous for its callers. A send failure, timeout, interruption, server error or rejected
 * response reaches the caller as an exception.
 */
package com.wellerix.migration.cma.agent.extension.data;

import com.wellerix.migration.cma.extensions.spi.agent.ExtensionDataSender;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataMetadata;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataRecord;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataRequest;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataResponse;
import com.wellerix.migration.cma.master_agent.v1.ExtensionDataServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.KeyValueEntry;

import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Uploads extension-fetched records to the master server via the streaming gRPC
 * {@code uploadExtensionData} method. Bridges the {@link ExtensionDataSender} SPI
 * to {@link ExtensionDataServiceGrpc}.
 */
@Component
public class ExtensionDataMasterClient implements ExtensionDataSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionDataMasterClient.class);
    /**
     * The timeout starts only after every record has been sent, so the time spent sending records
     * does not count against it.
     */
    private static final int UPLOAD_TIMEOUT_SECONDS = 60;

    private final ExtensionDataServiceGrpc.ExtensionDataServiceStub asyncStub;

    public ExtensionDataMasterClient(
            @GrpcClient("cma-master") ExtensionDataServiceGrpc.ExtensionDataServiceStub asyncStub) {
        this.asyncStub = asyncStub;
    }

    @Override
    public void sendRecords(String extensionId, String entityType, List<Map<String, String>> records) {
        LOGGER.info("Uploading {} record(s) for extension '{}', entityType '{}'",
                records.size(), extensionId, entityType);

        // Only onError or onCompleted count the latch down, and it needs one call to open. The
        // latch's await also makes the arrays' writes from the gRPC thread visible to this thread.
        CountDownLatch latch = new CountDownLatch(1);
        ExtensionDataResponse[] result = new ExtensionDataResponse[1];
        Throwable[] error = new Throwable[1];

        var responseObserver = new StreamObserver<ExtensionDataResponse>() {
            @Override
            public void onNext(ExtensionDataResponse value) {
                // If the server sends more than one response, the last one is kept.
                result[0] = value;
            }

            @Override
            public void onError(Throwable t) {
                error[0] = t;
                latch.countDown();
            }

            @Override
            public void onCompleted() {
                latch.countDown();
            }
        };

        // Opening the stream sends no data yet; messages go out with each onNext on the returned
        // observer.
        var requestObserver = asyncStub.uploadExtensionData(responseObserver);

        // Send metadata
        requestObserver.onNext(ExtensionDataRequest.newBuilder()
                .setMetadata(ExtensionDataMetadata.newBuilder()
                        .setExtensionId(extensionId)
                        .setEntityType(entityType)
                        .build())
                .build());

        // Send each record
        try {
            // An empty list sends only the metadata and then completes the stream.
            for (Map<String, String> fields : records) {
                ExtensionDataRecord.Builder recordBuilder = ExtensionDataRecord.newBuilder();
                // Each map entry becomes one key-value pair. Protobuf setters throw
                // NullPointerException on a null key or value, and the call is then cancelled.
                fields.forEach((key, value) -> recordBuilder.addFields(
                        KeyValueEntry.newBuilder().setKey(key).setValue(value).build()));
                requestObserver.onNext(ExtensionDataRequest.newBuilder()
                        .setRecord(recordBuilder.build())
                        .build());
            }
        } catch (RuntimeException e) {
            // Signalling an error on the request side cancels the call. The original exception is
            // then rethrown so the caller sees what failed.
            requestObserver.onError(e);
            throw e;
        }

        // Half-closing the stream tells the server that no more records are coming, which lets it
        // send its response and complete.
        requestObserver.onCompleted();

        // Wait for completion with a timeout to avoid blocking indefinitely
        try {
            // On timeout the call is cancelled and the caller gets an exception.
            if (!latch.await(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                ((ClientCallStreamObserver<ExtensionDataRequest>) requestObserver)
                        .cancel("Extension data upload timed out", null);
                // The cast relies on the gRPC async stub returning a ClientCallStreamObserver.
                // Cancelling stops the call before the caller is told it failed.
                throw new RuntimeException("Extension data upload timed out after " + UPLOAD_TIMEOUT_SECONDS + " seconds");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up the stack can still see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Extension data upload interrupted", e);
        }

        // A server error is checked before the response, so it takes precedence even if a response
        // arrived first.
        if (error[0] != null) {
            throw new RuntimeException("Extension data upload failed", error[0]);
        }

        // If the server completes without sending a response, the method returns normally with no
        // success check.
        if (result[0] != null) {
            LOGGER.info("Extension data upload complete: {} records processed, success={}",
                    result[0].getRecordsProcessed(), result[0].getSuccess());
            // For example, a response with success=false and error message "bad schema" throws
            // "Extension data upload rejected: bad schema".
            if (!result[0].getSuccess()) {
                throw new RuntimeException("Extension data upload rejected: " + result[0].getErrorMessage());
            }
        }
    }
}
