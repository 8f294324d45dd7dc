package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerProperties;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.DeleteBucketNamespaceRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesByNamesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveBucketNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateBucketNamespacesRequest;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Component;

/**
 * Client class to interact with the Ozone location service and its APIs to save and get bucket namespaces.
 */
@Slf4j
@Component
public class BucketNamespaceMasterClient {
    /**
     * The blocking stub serves only the unary delete. Every other call streams or waits through a
     * response observer on the async stub.
     */
    private final OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub;
    private final OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub;
    private final int partitionSize;

    /**
     * Both stubs use the "cma-master" client channel configuration.
     */
    public BucketNamespaceMasterClient(@GrpcClient("cma-master") OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub,
                                       @GrpcClient("cma-master") OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub,
                                       OzoneScannerProperties ozoneScannerProperties) {
        this.ozoneLocationServiceBlockingStub = ozoneLocationServiceBlockingStub;
        this.ozoneLocationServiceStub = ozoneLocationServiceStub;
        // Defaults to 100 when not configured. ListUtils.partition throws IllegalArgumentException
        // for a size of zero or less, so save and update need a positive value.
        this.partitionSize = Optional.ofNullable(ozoneScannerProperties.partitionSize()).orElse(100);
    }


    /**
     * Saves a batch of bucket namespaces to the cma-master service.
     *
     * @param volumeNamespaceId The ID of the volume namespace to associate the bucket namespaces with.
     * @param bucketNamespaces The list of bucket namespaces to save.
     * @return A list of the saved bucket namespaces.
     */
    public List<BucketNamespace> saveBucketNamespaces(Long volumeNamespaceId, List<BucketNamespace> bucketNamespaces) {
        LOGGER.debug("Saving {} bucket namespaces for volume namespace ID: {}", bucketNamespaces.size(), volumeNamespaceId);

        // map the bucket namespaces to bucket namespace info
        List<BucketNamespaceInfo> bucketNamespaceInfos = bucketNamespaces.stream()
                .map(BucketNamespaceMapper::toBucketNamespaceInfo)
                .toList();

        // prepare the request and the response observer
        SaveBucketNamespacesRequest.Builder requestBuilder = SaveBucketNamespacesRequest.newBuilder().setVolumeNamespaceId(volumeNamespaceId);
        SaveBucketNamespacesResponseObserver responseObserver = SaveBucketNamespacesResponseObserverFactory.create();

        // send the request to the cma-master service
        StreamObserver<SaveBucketNamespacesRequest> requestObserver = ozoneLocationServiceStub.saveBucketNamespaces(responseObserver);
        // Infos go out in messages of at most partitionSize entries, and each message repeats the
        // volume id. With 250 infos and size 100, that is messages of 100, 100 and 50. An empty
        // list sends no message, only onCompleted.
        sendBucketNamespacesInPartitions(bucketNamespaceInfos, requestBuilder, requestObserver);

        // get the response
        requestObserver.onCompleted();
        // The request stream must be half-closed first. Waiting while it is still open would
        // block, because the end of input is never signalled.
        responseObserver.awaitCompletion();
        // The result is whatever the observer collected, not the input list. Its size can differ.
        List<BucketNamespace> savedBucketNamespaces = responseObserver.getSavedBucketNamespaces();
        LOGGER.debug("Successfully saved {} bucket namespaces", savedBucketNamespaces.size());
        return savedBucketNamespaces;
    }

    /**
     * Gets a list of bucket namespaces from the cma-master service by their IDs.
     *
     * @param bucketNamespaceIds The list of bucket namespace IDs to retrieve.
     * @return A list of the retrieved bucket namespaces.
     */
    public List<BucketNamespace> getBucketNamespaces(List<Long> bucketNamespaceIds) {
        LOGGER.debug("Retrieving bucket namespaces for {} IDs", bucketNamespaceIds.size());

        // Prepare the response observer and request observer
        GetBucketNamespacesResponseObserver responseObserver = new GetBucketNamespacesResponseObserver();
        StreamObserver<GetBucketNamespacesRequest> requestObserver =
                ozoneLocationServiceStub.getBucketNamespaces(responseObserver);

        // Send the request to fetch the bucket namespaces
        GetBucketNamespacesRequest request = GetBucketNamespacesRequest.newBuilder()
                .addAllBucketNamespaceIds(bucketNamespaceIds)
                .build();
        // Every id goes in one message, with no partitioning, however long the list is.
        requestObserver.onNext(request);
        requestObserver.onCompleted();

        // Blocks until the stream ends. The collected infos are read and mapped only after this.
        responseObserver.awaitCompletion();
        if (responseObserver.getError() != null) {
            throw new ApiException("Failed to retrieve bucket namespaces", responseObserver.getError());
        }

        // Map the response to the BucketNamespace domain objects
        List<BucketNamespace> bucketNamespaces = responseObserver.getBucketNamespaceInfos()
                .stream().map(BucketNamespaceMapper::toBucketNamespace)
                .toList();
        LOGGER.debug("Successfully retrieved {} bucket namespaces", bucketNamespaces.size());
        return bucketNamespaces;
    }

    /**
     * Gets a list of bucket namespaces from the cma-master service by their names and volume namespace ID.
     *
     * @param volumeNamespaceId The ID of the volume namespace to search within.
     * @param bucketNamespaceNames The list of bucket namespace names to retrieve.
     * @return A list of the retrieved bucket namespaces.
     */
    public List<BucketNamespace> getBucketNamespacesByName(Long volumeNamespaceId, List<String> bucketNamespaceNames) {
        LOGGER.debug("Retrieving {} bucket namespaces by name for volume namespace ID: {}",
                bucketNamespaceNames.size(), volumeNamespaceId);

        // build the request
        GetBucketNamespacesByNamesRequest request = GetBucketNamespacesByNamesRequest.newBuilder()
                .setVolumeNamespaceId(volumeNamespaceId)
                .addAllName(bucketNamespaceNames)
                .build();

        // prepare the response observer
        GetBucketNamespacesByNamesResponseObserver responseObserver = new GetBucketNamespacesByNamesResponseObserver();
        // The call is unary but asynchronous. The wait below makes the method blocking.
        ozoneLocationServiceStub.getBucketNamespacesByName(request, responseObserver);

        responseObserver.awaitCompletion();

        List<BucketNamespace> bucketNamespaces = responseObserver.getGetBucketNamespaces();
        LOGGER.debug("Successfully retrieved {} bucket namespaces by name", bucketNamespaces.size());
        return bucketNamespaces;
    }

    public boolean updateBucketNamespaces(List<BucketNamespace> bucketNamespaces) {
        // The list is checked before the stream opens, so no empty update call is ever made.
        if (bucketNamespaces == null || bucketNamespaces.isEmpty()) {
            throw new IllegalArgumentException("bucketNamespaces cannot be null or empty");
        }

        UpdateBucketNamespacesRequest.Builder builder = UpdateBucketNamespacesRequest.newBuilder();
        UpdateBucketNamespacesResponseObserver responseObserver = new UpdateBucketNamespacesResponseObserver();
        StreamObserver<UpdateBucketNamespacesRequest> requestObserver =
                ozoneLocationServiceStub.updateBucketNamespaces(responseObserver);

        List<BucketNamespaceInfo> bucketNamespaceInfos = bucketNamespaces.stream()
                        .map(BucketNamespaceMapper::toBucketNamespaceInfo)
                        .toList();

        // Send the request
        LOGGER.trace("Sending {} bucket namespace updates in {} partitions.",
                bucketNamespaceInfos.size(),
                calculatePartitionCount(bucketNamespaceInfos.size()));

        // The shared builder is cleared before each partition. Without the clear, message n would
        // also carry every earlier partition.
        ListUtils.partition(bucketNamespaceInfos, partitionSize)
                .forEach(partition -> {
                    UpdateBucketNamespacesRequest request = builder
                            .clearBucketNamespaceInfo()
                            .addAllBucketNamespaceInfo(partition).build();
                    requestObserver.onNext(request);
                });
        // Complete the request stream and wait for the response
        requestObserver.onCompleted();
        // Returns true once this wait returns. There is no other result check.
        responseObserver.awaitCompletion();

        LOGGER.debug("Updated {} bucket namespaces", bucketNamespaces.size());
        return true;
    }

    public void deleteBucketNamespace(Long bucketNamespaceId) {
        if (bucketNamespaceId == null) {
            throw new IllegalArgumentException("bucketNamespaceId cannot be null");
        }

        LOGGER.debug("Deleting bucket namespace with ID: {}", bucketNamespaceId);

        // build and send the request
        DeleteBucketNamespaceRequest request = DeleteBucketNamespaceRequest.newBuilder()
                .setBucketNamespaceId(bucketNamespaceId)
                .build();

        // The response is ignored. A failed call surfaces as the exception the blocking stub
        // throws.
        ozoneLocationServiceBlockingStub.deleteBucketNamespace(request);

        LOGGER.debug("Successfully deleted bucket namespace with ID: {}", bucketNamespaceId);
    }

    /**
     * Sends bucket namespaces in partitions to the cma-master service.
     *
     * @param bucketNamespaceInfos      The list of bucket namespaces to send.
     * @param requestBuilder      The builder for the SaveBucketNamespacesRequest.
     * @param requestObserver     The stream observer to send the requests to.
     */
    private void sendBucketNamespacesInPartitions(List<BucketNamespaceInfo> bucketNamespaceInfos,
                                                  SaveBucketNamespacesRequest.Builder requestBuilder,
                                                  StreamObserver<SaveBucketNamespacesRequest> requestObserver) {
        int totalPartitions = calculatePartitionCount(bucketNamespaceInfos.size());
        LOGGER.trace("Sending {} bucket namespaces in {} partitions",
                bucketNamespaceInfos.size(), totalPartitions);

        ListUtils.partition(bucketNamespaceInfos, partitionSize)
                .forEach(partition -> {
                    // The shared builder is cleared so each message holds only its own partition.
                    // The volume id set by the caller survives the clear.
                    SaveBucketNamespacesRequest request = requestBuilder
                            .clearBucketNamespaceInfos()
                            .addAllBucketNamespaceInfos(partition).build();
                    requestObserver.onNext(request);
                });
        LOGGER.trace("Sent all bucket namespace partitions");
    }

    /**
     * Ceiling division: 250 with size 100 gives 2 + 1 = 3, and 200 gives exactly 2.
     */
    private int calculatePartitionCount(int size) {
        return size / partitionSize + (size % partitionSize == 0 ? 0 : 1);
    }

}
