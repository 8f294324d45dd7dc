/*
 * Sends volume namespace records from the agent to the CMA master over gRPC and returns the
 * master's answers as domain objects. Save and update convert each VolumeNamespace with
 * VolumeNamespaceMapper, stream the messages in batches of partitionSize over one client stream,
 * half-close it, and wait on a response observer. The two get methods send one request each and
 * wait on their own observers, and delete is a single blocking call. Every method except delete
 * opens the call with an observer, sends, completes the request stream where there is one, and
 * calls awaitCompletion before reading results. Instances hold only two stubs and the batch size,
 * all fixed at construction.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master_agent.v1.DeleteVolumeNamespaceRequest;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesByNamesRequest;
import com.wellerix.migration.cma.master_agent.v1.GetVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateVolumeNamespacesRequest;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Optional;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * gRPC client for managing volume namespace master data operations.
 *
 * <p>This client provides methods to perform CRUD operations for volume namespace metadata
 * in the CMA master service.</p>
 *
 * @see OzoneLocationServiceGrpc
 */
@Component
public class VolumeNamespaceMasterClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(VolumeNamespaceMasterClient.class);

    /**
     * Used only by deleteVolumeNamespace; every other call goes through the asynchronous stub with
     * a response observer.
     */
    private final OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub;
    private final OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub;
    /**
     * Largest number of namespace messages per request on the save and update streams. It is read
     * from OzoneScannerProperties, not from VolumeNamespaceFsProperties.
     */
    private final int partitionSize;

    /**
     * Both stubs are injected for the gRPC client named "cma-master".
     */
    public VolumeNamespaceMasterClient(@GrpcClient("cma-master") OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub,
                                  @GrpcClient("cma-master") OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub,
                                  OzoneScannerProperties ozoneScannerProperties) {
        this.ozoneLocationServiceBlockingStub = ozoneLocationServiceBlockingStub;
        this.ozoneLocationServiceStub = ozoneLocationServiceStub;
        // An unset property falls back to 100. A configured 0 is kept: calculatePartitionCount
        // then divides by zero, and ListUtils.partition rejects sizes below 1.
        this.partitionSize = Optional.ofNullable(ozoneScannerProperties.partitionSize()).orElse(100);
    }

    /**
     * Save volume namespaces for a given managed cluster.
     *
     * @param managedClusterPK the primary key of the managed cluster
     * @param volumeNamespaces the list of volume namespaces to save
     * @return list of saved VolumeNamespace domain objects
     */
    public List<VolumeNamespace> saveVolumeNamespaces(ManagedClusterPK managedClusterPK, List<VolumeNamespace> volumeNamespaces) {
        // Calling size() here means a null list fails before any stream is opened.
        LOGGER.debug("Saving {} volume namespaces for cluster: {}", volumeNamespaces.size(), managedClusterPK);

        List<VolumeNamespaceInfo> volumeNamespaceInfos = volumeNamespaces.stream()
                .map(VolumeNamespaceMapper::toVolumeNamespaceInfo)
                .toList();

        // The cluster id is set once on this builder and carried by every batch, because
        // sendVolumeNamespacesInPartitions clears only the namespace list between sends.
        SaveVolumeNamespacesRequest.Builder requestBuilder = SaveVolumeNamespacesRequest.newBuilder()
                .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(managedClusterPK));

        SaveVolumeNamespacesResponseObserver responseObserver = new SaveVolumeNamespacesResponseObserver();
        StreamObserver<SaveVolumeNamespacesRequest> requestObserver = this.ozoneLocationServiceStub.saveVolumeNamespaces(responseObserver);

        // An empty list produces no batches, so the stream is completed without any request
        // message and the cluster id is never sent.
        sendVolumeNamespacesInPartitions(volumeNamespaceInfos, requestBuilder, requestObserver);

        // Half-closing before waiting tells the master that no more batches follow. Waiting first
        // would leave the request stream open with nothing to end it.
        requestObserver.onCompleted();
        responseObserver.awaitCompletion();

        List<VolumeNamespace> savedVolumeNamespaces = responseObserver.getSavedVolumeNamespaces();
        LOGGER.debug("Successfully saved {} volume namespaces", savedVolumeNamespaces.size());
        return savedVolumeNamespaces;
    }

    /**
     * Retrieve volume namespaces by their IDs.
     *
     * @param volumeNamespaceIds the list of volume namespace IDs to retrieve
     * @return list of retrieved VolumeNamespace domain objects
     */
    public List<VolumeNamespace> getVolumeNamespaces(List<Long> volumeNamespaceIds) {
        LOGGER.debug("Retrieving volume namespaces for {} IDs", volumeNamespaceIds.size());

        GetVolumeNamespacesResponseObserver responseObserver = new GetVolumeNamespacesResponseObserver();
        StreamObserver<GetVolumeNamespacesRequest> requestObserver = this.ozoneLocationServiceStub.getVolumeNamespaces(responseObserver);

        // The catch covers sending, waiting and conversion, logs the requested ids, and rethrows
        // the same exception unchanged, including the ApiException raised below.
        try {
            // All ids go into a single request, regardless of partitionSize.
            GetVolumeNamespacesRequest request = GetVolumeNamespacesRequest.newBuilder()
                    .addAllVolumeNamespaceIds(volumeNamespaceIds)
                    .build();

            requestObserver.onNext(request);
            requestObserver.onCompleted();
            responseObserver.awaitCompletion();
            // A failure captured by the observer is checked only after the wait and is turned into
            // an ApiException that carries it as the cause.
            if (responseObserver.getError() != null) {
                throw new ApiException("Failed to retrieve volume namespaces", responseObserver.getError());
            }

            // Each message goes through the protobuf-to-domain overload, so ids and counts of 0
            // come back as null.
            List<VolumeNamespace> volumeNamespaces = responseObserver.getVolumeNamespaceInfos()
                    .stream()
                    .map(VolumeNamespaceMapper::toVolumeNamespace)
                    .toList();

            LOGGER.debug("Successfully retrieved {} volume namespaces", volumeNamespaces.size());
            return volumeNamespaces;
        } catch (Exception e) {
            // Log the error and rethrow it
            LOGGER.error("Error retrieving volume namespaces for IDs: {}", volumeNamespaceIds, e);
            // Any failure propagates, so callers can tell an error apart from "no matches".
            throw e;
        }
    }

    /**
     * Retrieve volume namespaces by their names within a managed cluster.
     *
     * @param managedClusterId        the managed cluster ID
     * @param volumeNamespaceNames    the list of volume namespace names to retrieve
     * @return list of retrieved VolumeNamespace domain objects
     */
    public List<VolumeNamespace> getVolumeNamespacesByName(ManagedClusterPK managedClusterId, List<String> volumeNamespaceNames) {
        // A unary call on the asynchronous stub: one request carries the cluster id and every
        // name, and the result is read from the observer only after awaitCompletion returns.
        LOGGER.debug("Retrieving {} volume namespaces by name for cluster: {}", volumeNamespaceNames.size(), managedClusterId);

        GetVolumeNamespacesByNamesRequest request = GetVolumeNamespacesByNamesRequest.newBuilder()
                .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(managedClusterId))
                .addAllName(volumeNamespaceNames)
                .build();

        GetVolumeNamespacesByNamesResponseObserver responseObserver = new GetVolumeNamespacesByNamesResponseObserver();
        this.ozoneLocationServiceStub.getVolumeNamespacesByName(request, responseObserver);

        responseObserver.awaitCompletion();

        List<VolumeNamespace> volumeNamespaces = responseObserver.getGetVolumeNamespaces();
        LOGGER.debug("Successfully retrieved {} volume namespaces by name", volumeNamespaces.size());
        return volumeNamespaces;
    }

    /**
     * Update a list of volume namespaces in the CMA master service.
     *
     * @param volumeNamespaces the list of volume namespaces to update
     */
    public boolean updateVolumeNamespaces(List<VolumeNamespace> volumeNamespaces) {
        // Null and empty input are rejected before a stream is opened, so no call reaches the
        // master. Save, by contrast, accepts an empty list.
        if (volumeNamespaces == null || volumeNamespaces.isEmpty()) {
            throw new IllegalArgumentException("volumeNamespaces cannot be null or empty");
        }

        UpdateVolumeNamespacesRequest.Builder builder = UpdateVolumeNamespacesRequest.newBuilder();


        UpdateVolumeNamespacesResponseObserver responseObserver = new UpdateVolumeNamespacesResponseObserver();
        StreamObserver<UpdateVolumeNamespacesRequest> requestObserver = this.ozoneLocationServiceStub.updateVolumeNamespaces(responseObserver);

        List<VolumeNamespaceInfo> volumeNamespaceInfos = volumeNamespaces.stream()
                .map(VolumeNamespaceMapper::toVolumeNamespaceInfo)
                .toList();

        // Log arguments are evaluated before the call, so the partition count is computed even
        // when trace logging is off.
        LOGGER.trace("Sending {} volume namespace updates in {} partitions.",
                volumeNamespaceInfos.size(), calculatePartitionCount(volumeNamespaceInfos.size()));

        // For 250 namespaces and a partitionSize of 100, three requests of 100, 100 and 50
        // messages go out in list order on the same stream.
        ListUtils.partition(volumeNamespaceInfos, partitionSize).forEach(
                partition -> {
                    // The builder is shared across batches, so the list is cleared before each
                    // add. Without the clear, the second request would repeat the first batch.
                    UpdateVolumeNamespacesRequest request = builder
                            .clearVolumeNamespaceInfo()
                            .addAllVolumeNamespaceInfo(partition)
                            .build();
                    requestObserver.onNext(request);
                }
        );

        // The stream is half-closed before waiting, for the same reason as in
        // saveVolumeNamespaces.
        requestObserver.onCompleted();
        responseObserver.awaitCompletion();

        LOGGER.debug("Updated {} volume namespaces", volumeNamespaces.size());
        // Returns true whenever awaitCompletion returns; the value is not derived from the
        // master's response.
        return true;
    }

    /**
     * Delete a volume namespace from the CMA master service.
     *
     * @param volumeNamespaceId the ID of the volume namespace to delete
     */
    public void deleteVolumeNamespace(Long volumeNamespaceId) {
        // Without this check, unboxing null into the protobuf setter would throw a
        // NullPointerException. The check reports the problem as an IllegalArgumentException with
        // a message instead.
        if (volumeNamespaceId == null) {
            throw new IllegalArgumentException("volumeNamespaceId cannot be null");
        }

        LOGGER.debug("Deleting volume namespace with ID: {}", volumeNamespaceId);

        DeleteVolumeNamespaceRequest request = DeleteVolumeNamespaceRequest.newBuilder()
                .setVolumeNamespaceId(volumeNamespaceId)
                .build();

        // The blocking stub waits for the reply and discards it. A failed call surfaces as an
        // exception from the stub, so the success log below runs only after the master has
        // answered.
        this.ozoneLocationServiceBlockingStub.deleteVolumeNamespace(request);

        LOGGER.debug("Successfully deleted volume namespace with ID: {}", volumeNamespaceId);
    }


    /**
     * Sends each batch as its own SaveVolumeNamespacesRequest on a stream the caller owns and must
     * complete afterwards. Reusing the builder requires clearVolumeNamespaceInfos before each add,
     * or later requests would repeat earlier batches.
     */
    private void sendVolumeNamespacesInPartitions(List<VolumeNamespaceInfo> volumeNamespaceInfos,
                                             SaveVolumeNamespacesRequest.Builder requestBuilder,
                                                  StreamObserver<SaveVolumeNamespacesRequest> requestObserver) {
        // Uses the same ceiling division as ListUtils.partition, so the logged count matches the
        // number of requests sent.
        int totalPartitions = calculatePartitionCount(volumeNamespaceInfos.size());
        LOGGER.trace("Sending {} volume namespaces in {} partitions", volumeNamespaceInfos.size(), totalPartitions);

        ListUtils.partition(volumeNamespaceInfos, partitionSize).forEach(
                partition -> {
                    SaveVolumeNamespacesRequest request = requestBuilder
                            .clearVolumeNamespaceInfos()
                            .addAllVolumeNamespaceInfos(partition)
                            .build();
                    requestObserver.onNext(request);
                }
        );
        LOGGER.trace("Sent all volume namespace partitions");
    }

    private int calculatePartitionCount(int size) {
        // Ceiling division in integers: with partitionSize 100, size 250 gives 2 + 1 = 3, size 200
        // gives 2 + 0 = 2, and size 0 gives 0.
        return (size / partitionSize) + (size % partitionSize == 0 ? 0 : 1);
    }


}
