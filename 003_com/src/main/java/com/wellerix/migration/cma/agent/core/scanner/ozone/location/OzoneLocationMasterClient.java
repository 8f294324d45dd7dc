/*
 * Agent-side gRPC client that sends OZONE scan results, snapshot lists and location updates to the
 * master service, and reads locations, snapshots and pending-action resources back. Single lookups
 * and deletes use the blocking stub. Bulk writes open a client stream on the async stub, split the
 * payload into batches of partitionSize, send each batch as its own request, complete the stream,
 * and then wait on a per-call response observer before reading its results. Server-streamed reads
 * pass one request plus an observer to the async stub and wait the same way. Builders and
 * observers are created per call, so the only state shared between calls is the two stubs and
 * partitionSize.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.GetOzoneResourcesWithActionResponseObserver;
import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerProperties;
import com.wellerix.migration.cma.agent.core.scanner.ozone.SaveOzoneFolderScanResultResponseObserver;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneResources;
import com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot.GetSnapshotsWithActionResponseObserver;
import com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot.SaveOzoneSnapshotsResponseObserver;
import com.wellerix.migration.cma.agent.core.scanner.ozone.snapshot.UpdateSnapshotsResponseObserver;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master_agent.v1.DeleteOzoneLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationResponse;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneLocationsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetOzoneResourcesWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.UpdateOzoneLocationsRequest;
import com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class OzoneLocationMasterClient {

    /**
     * Used for the unary calls that return their result directly: the single-location lookup and
     * the two deletes.
     */
    private final OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub;
    /**
     * Async stub for every streamed call; results arrive on the observer passed in, not as a
     * return value.
     */
    private final OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub;
    /**
     * Maximum number of items packed into one streamed request; Lombok generates a public getter
     * for it.
     */
    @Getter
    private final int partitionSize;

    /**
     * Both stubs are injected by the gRPC Spring Boot client for the channel configured as
     * "cma-master".
     */
    public OzoneLocationMasterClient(@GrpcClient("cma-master") final OzoneLocationServiceGrpc.OzoneLocationServiceBlockingStub ozoneLocationServiceBlockingStub,
                                     @GrpcClient("cma-master") final OzoneLocationServiceGrpc.OzoneLocationServiceStub ozoneLocationServiceStub,
                                     final OzoneScannerProperties ozoneScannerProperties) {
        this.ozoneLocationServiceBlockingStub = ozoneLocationServiceBlockingStub;
        this.ozoneLocationServiceStub = ozoneLocationServiceStub;
        // A null property falls back to 100 items per batch. A configured value is used as is and
        // must be positive, since it is the divisor below and the ListUtils batch size.
        this.partitionSize = Optional.ofNullable(ozoneScannerProperties.partitionSize()).orElse(100);
    }

    // Number of partitions, rounded up
    private int calculatePartitionCount(int totalSize) {
        // Ceiling division, used only for logging: 250 items with partitionSize 100 give (250 +
        // 99) / 100 = 3, while 0 items give 0.
        return (totalSize + partitionSize - 1) / partitionSize;
    }

    /**
     * Streams one folder's scan result to the master and returns the locations the master reports
     * as saved. Every request repeats the bucket, parent path, scan mode and optional principal;
     * only the location list differs between batches. A failure reported through the observer is
     * rethrown as ApiException once the stream has finished.
     */
    public List<OzoneLocation> saveFolderScanResult(final OzoneScanFolderResult ozoneScanFolderResult) {
        final List<com.wellerix.migration.cma.master_agent.v1.OzoneLocation> ozoneLocations = ozoneScanFolderResult.scannedOzoneLocations()
                .stream()
                .map(OzoneLocationMapper::toOzoneLocation)
                .toList();

        final SaveOzoneFolderScanResultRequest.Builder builder = SaveOzoneFolderScanResultRequest.newBuilder()
                .setBucketNamespaceId(ozoneScanFolderResult.bucketNamespaceId())
                .setParentPath(ozoneScanFolderResult.parentPath())
                .setScanMode(ozoneScanFolderResult.fsScanningModeType().name());

        // The principal is set only when present, because protobuf builder setters reject null.
        if (ozoneScanFolderResult.kerberosPrincipal() != null) {
            builder.setPrincipal(ozoneScanFolderResult.kerberosPrincipal());
        }

        final SaveOzoneFolderScanResultResponseObserver responseStreamObserver = new SaveOzoneFolderScanResultResponseObserver();
        final StreamObserver<SaveOzoneFolderScanResultRequest> requestStreamObserver = this.ozoneLocationServiceStub
                .saveFolderScanResult(responseStreamObserver);


        // Example: 230 locations with partitionSize 100 go out as three requests holding 100, 100
        // and 30 locations.
        if (!ozoneLocations.isEmpty()) {
            log.trace("Sending {} OZONE locations in {} partitions.",
                    ozoneLocations.size(), calculatePartitionCount(ozoneLocations.size()));
            ListUtils.partition(ozoneLocations, partitionSize)
                    .stream()
                    .map(locations -> {
                        // The same builder is reused for every batch, so the previous batch must
                        // be cleared first; otherwise each request would also carry all earlier
                        // locations.
                        builder.clearScannedOzoneLocations();
                        return builder.addAllScannedOzoneLocations(locations)
                                .build();
                    }).forEach(requestStreamObserver::onNext);
        } else {
            log.trace("No OZONE locations to send, sending empty result for parent path: {}",
                    ozoneScanFolderResult.parentPath());
            // An empty folder still sends one request, so the master receives the parent path and
            // scan mode even with no locations.
            requestStreamObserver.onNext(builder.build());
        }
        log.trace("Sent all OZONE locations in partitions.");
        // Completing the request side tells the server that no more batches follow; the response
        // observer is waited on only after this.
        requestStreamObserver.onCompleted();
        log.trace("Waiting for the responses to be received...");
        responseStreamObserver.awaitCompletion();
        // The error is checked only after waiting, so it covers the whole stream; saved locations
        // are read only when no error was recorded.
        if (responseStreamObserver.getError() != null) {
            throw new ApiException("Failed to save the OZONE folder scan result", responseStreamObserver.getError());
        }
        log.trace("Received {} saved OZONE locations.", responseStreamObserver.getSavedOzoneLocations().size());
        return responseStreamObserver.getSavedOzoneLocations();
    }

    /**
     * Unary lookup of one location by bucket and path; a gRPC failure propagates from the blocking
     * stub as a runtime exception.
     */
    public OzoneLocation getOzoneLocation(Long bucketNamespaceId, String path) {
        GetOzoneLocationRequest request = 
            GetOzoneLocationRequest.newBuilder()
                .setBucketNamespaceId(bucketNamespaceId)
                .setPath(path)
                .build();

        GetOzoneLocationResponse response = 
            ozoneLocationServiceBlockingStub.getOzoneLocation(request);

        return OzoneLocationMapper.toOzoneLocation(response.getOzoneLocation());
    }

    /**
     * Streams one bucket's snapshot list to the master in batches, using the same builder reuse
     * and empty-list request as saveFolderScanResult. Returns true once the response stream has
     * been waited on.
     */
    public boolean saveGetOzoneSnapshotsScanResult(Long bucketNamespaceId, List<OzoneSnapshot> snapshots) {
        if (bucketNamespaceId == null) {
            throw new IllegalArgumentException("locationId cannot be null");
        }

        SaveOzoneSnapshotsRequest.Builder builder = SaveOzoneSnapshotsRequest.newBuilder()
                .setBucketNamespaceId(bucketNamespaceId);

        SaveOzoneSnapshotsResponseObserver responseStreamObserver = new SaveOzoneSnapshotsResponseObserver();
        StreamObserver<SaveOzoneSnapshotsRequest> requestStreamObserver = ozoneLocationServiceStub
                .saveSnapshots(responseStreamObserver);

        // Domain snapshots are converted to SnapshotInfo messages before batching, so the
        // partition counts refer to the converted entries.
        final List<SnapshotInfo> snapshotInfos = OzoneLocationMapper.targetBaseSnapshotInfos(snapshots);

        if (!snapshotInfos.isEmpty()) {
            log.trace("Sending {} OZONE snapshots in {} partitions.",
                    snapshotInfos.size(), calculatePartitionCount(snapshotInfos.size()));
            ListUtils.partition(snapshotInfos, partitionSize)
                    .stream()
                    .map(infos -> {
                        builder.clearSnapshotInfo();
                        return builder.addAllSnapshotInfo(infos)
                                .build();
                    })
                    .forEach(requestStreamObserver::onNext);
        } else {
            log.trace("No OZONE snapshots to send, sending empty result for bucket namespace: {}", bucketNamespaceId);
            // With no snapshots, one request carrying only the bucket id is still sent.
            requestStreamObserver.onNext(builder.build());
        }
        requestStreamObserver.onCompleted();
        log.trace("Waiting for the responses to be received...");
        responseStreamObserver.awaitCompletion();
        log.debug("Saved snapshots for bucket ID: {}", bucketNamespaceId);
        return true;
    }

    /**
     * Unlike the save methods, this rejects an empty list up front, so at least one batch is
     * always sent and no empty-request branch is needed.
     */
    public boolean updateSnapshots(List<OzoneSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            throw new IllegalArgumentException("snapshots cannot be null or empty");
        }

        UpdateSnapshotsRequest.Builder builder = UpdateSnapshotsRequest.newBuilder();

        UpdateSnapshotsResponseObserver responseStreamObserver = new UpdateSnapshotsResponseObserver();
        StreamObserver<UpdateSnapshotsRequest> requestStreamObserver = ozoneLocationServiceStub
                .updateSnapshots(responseStreamObserver);

        final List<SnapshotInfo> snapshotInfos = OzoneLocationMapper.targetBaseSnapshotInfos(snapshots);

        log.trace("Sending {} OZONE snapshot updates in {} partitions.",
                snapshotInfos.size(), calculatePartitionCount(snapshotInfos.size()));

        ListUtils.partition(snapshotInfos, partitionSize)
                .stream()
                .map(infos -> {
                    // Clearing is needed because one builder is shared by all batches of this
                    // call.
                    builder.clearSnapshotInfo();
                    return builder.addAllSnapshotInfo(infos)
                            .build();
                })
                .forEach(requestStreamObserver::onNext);
        requestStreamObserver.onCompleted();
        responseStreamObserver.awaitCompletion();

        log.debug("Updated {} snapshots", snapshots.size());
        return true;
    }

    /**
     * Unary delete by snapshot id. It returns once the blocking call returns, and any gRPC failure
     * propagates as an exception.
     */
    public void deleteSnapshot(Long snapshotId) {
        if (snapshotId == null) {
            throw new IllegalArgumentException("snapshotId cannot be null");
        }

        log.debug("Deleting snapshot with ID: {}", snapshotId);

        DeleteSnapshotRequest request = DeleteSnapshotRequest.newBuilder()
                .setSnapshotId(snapshotId)
                .build();
        
        ozoneLocationServiceBlockingStub.deleteSnapshot(request);
        
        log.debug("Successfully deleted snapshot with ID: {}", snapshotId);
    }

    /**
     * Asks the master for the snapshots with a pending action for one transition and managed
     * cluster; the cluster key is converted to its protobuf form before sending.
     */
    public List<OzoneSnapshot> getSnapshotsWithActions(Long transitionId, ManagedClusterPK managedClusterId) {
        if (transitionId == null) {
            throw new IllegalArgumentException("transitionId cannot be null");
        }
        if (managedClusterId == null) {
            throw new IllegalArgumentException("managedClusterId cannot be null");
        }

        GetSnapshotsWithActionRequest request = GetSnapshotsWithActionRequest.newBuilder()
                .setTransitionId(transitionId)
                .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(managedClusterId))
                .build();

        GetSnapshotsWithActionResponseObserver responseObserver = new GetSnapshotsWithActionResponseObserver();

        // Server-streamed call: the request is sent once and results collect in the observer,
        // which is read only after the wait below.
        ozoneLocationServiceStub.getSnapshotsWithAction(request, responseObserver);
        
        responseObserver.awaitCompletion();

        List<OzoneSnapshot> snapshots = responseObserver.getSnapshots()
                .stream()
                .map(OzoneLocationMapper::toOzoneSnapshot)
                .toList();
        
        log.debug("Retrieved {} snapshots with action for transition ID: {} and cluster: {}", 
                  snapshots.size(), transitionId, managedClusterId);
        
        return snapshots;
    }

    /**
     * Fetches locations by id over a client stream that carries all ids in one request, so no
     * partitionSize batching applies here. Null or empty input returns an immutable empty list
     * without contacting the master.
     */
    public List<OzoneLocation> getOzoneLocations(List<Long> locationIds) {
        if (locationIds == null || locationIds.isEmpty()) {
            log.debug("No location IDs provided");
            return List.of();
        }

        log.debug("Retrieving {} ozone locations", locationIds.size());

        GetOzoneLocationsResponseObserver responseObserver = new GetOzoneLocationsResponseObserver();

        StreamObserver<GetOzoneLocationsRequest> requestObserver = ozoneLocationServiceStub
                .getOzoneLocations(responseObserver);

        // Everything inside the try, including the ApiException raised for an observer error, is
        // caught below, logged with the ids and rethrown wrapped in a new ApiException that names
        // them.
        try {
            GetOzoneLocationsRequest request = GetOzoneLocationsRequest.newBuilder()
                    .addAllLocationIds(locationIds)
                    .build();
            
            requestObserver.onNext(request);
            requestObserver.onCompleted();

            responseObserver.awaitCompletion();
            if (responseObserver.getError() != null) {
                throw new ApiException(responseObserver.getError());
            }
            
            return responseObserver.getOzoneLocations()
                    .stream()
                    .map(OzoneLocationMapper::toOzoneLocation)
                    .toList();
        } catch (Exception e) {
            log.error("Error retrieving ozone locations for IDs: {}", locationIds, e);
            throw new ApiException(
                String.format("Failed to retrieve ozone locations for IDs: %s", locationIds), e);
        }
    }

    /**
     * Collects the volume, bucket and location ids that have pending actions on one managed
     * cluster and returns them together as OzoneResources.
     */
    public OzoneResources getOzoneResourcesWithAction(ManagedClusterPK managedClusterId) {
        if (managedClusterId == null) {
            throw new IllegalArgumentException("managedClusterId cannot be null");
        }

        log.debug("Retrieving ozone resources with pending actions for cluster ID: {}", managedClusterId);

        GetOzoneResourcesWithActionRequest request = GetOzoneResourcesWithActionRequest.newBuilder()
                .setManagedClusterId(ManagedClusterMapper.toManagedClusterId(managedClusterId))
                .build();

        GetOzoneResourcesWithActionResponseObserver responseObserver = new GetOzoneResourcesWithActionResponseObserver();

        ozoneLocationServiceStub.getOzoneResourcesWithAction(request, responseObserver);

        responseObserver.awaitCompletion();

        // An error recorded by the observer becomes an ApiException naming the cluster, before any
        // id list is read.
        if (responseObserver.getError() != null) {
            throw new ApiException(
                String.format("Failed to retrieve ozone resources with pending actions for cluster: %s", managedClusterId),
                responseObserver.getError()
            );
        }

        log.debug("Retrieved ozone resources with pending actions - {} volumes, {} buckets, {} locations",
                responseObserver.getVolumeNamespaceIds().size(),
                responseObserver.getBucketNamespaceIds().size(),
                responseObserver.getOzoneLocationIds().size());

        // The three id lists are taken from the observer after completion and passed to the
        // builder as they are.
        return OzoneResources.builder()
                .volumeNamespaceIds(responseObserver.getVolumeNamespaceIds())
                .bucketNamespaceIds(responseObserver.getBucketNamespaceIds())
                .ozoneLocationIds(responseObserver.getOzoneLocationIds())
                .build();
    }

    /**
     * Streams location updates in batches of partitionSize. Null or empty input is rejected, so at
     * least one request is sent. Returns true once the response stream has been waited on.
     */
    public boolean updateOzoneLocations(List<OzoneLocation> ozoneLocations) {
        if (ozoneLocations == null || ozoneLocations.isEmpty()) {
            throw new IllegalArgumentException("ozoneLocations cannot be null or empty");
        }

        log.debug("Updating {} ozone locations", ozoneLocations.size());

        UpdateOzoneLocationsRequest.Builder builder = UpdateOzoneLocationsRequest.newBuilder();
        UpdateOzoneLocationsResponseObserver responseObserver = new UpdateOzoneLocationsResponseObserver();
        StreamObserver<UpdateOzoneLocationsRequest> requestObserver = ozoneLocationServiceStub
                .updateOzoneLocations(responseObserver);

        // Domain locations are converted to protobuf messages before batching, so the partitions
        // hold the wire type.
        final List<com.wellerix.migration.cma.master_agent.v1.OzoneLocation> ozoneLocationInfos = ozoneLocations.stream()
                .map(OzoneLocationMapper::toOzoneLocation)
                .toList();

        log.trace("Sending {} ozone location updates in {} partitions.",
                ozoneLocationInfos.size(), calculatePartitionCount(ozoneLocationInfos.size()));

        ListUtils.partition(ozoneLocationInfos, partitionSize)
                .forEach(partition -> {
                    // Clear before adding: the builder is shared by all batches, and without
                    // clearing, the second request for 150 locations at size 100 would hold 150
                    // entries instead of 50.
                    UpdateOzoneLocationsRequest request = builder
                            .clearOzoneLocationInfo()
                            .addAllOzoneLocationInfo(partition)
                            .build();
                    requestObserver.onNext(request);
                });

        // The stream is completed before waiting, so the server knows every batch has been sent.
        requestObserver.onCompleted();
        responseObserver.awaitCompletion();
        log.debug("Successfully updated {} ozone locations", ozoneLocations.size());
        return true;
    }

    /**
     * Unary delete of one location by id; a null id is rejected before any request is built.
     */
    public void deleteOzoneLocation(Long locationId) {
        if (locationId == null) {
            throw new IllegalArgumentException("locationId cannot be null");
        }

        log.debug("Deleting ozone location with ID: {}", locationId);

        DeleteOzoneLocationRequest request = DeleteOzoneLocationRequest.newBuilder()
                .setOzoneLocationId(locationId)
                .build();

        ozoneLocationServiceBlockingStub.deleteOzoneLocation(request);

        log.debug("Successfully deleted ozone location with ID: {}", locationId);
    }
}
