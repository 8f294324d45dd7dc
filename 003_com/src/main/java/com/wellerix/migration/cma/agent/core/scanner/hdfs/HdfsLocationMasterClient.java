/*
 * Sends HDFS scan results and snapshot data from the agent to the master over gRPC, and reads
 * locations and snapshots back. Each bulk save opens a client stream on the async stub and splits
 * the items into messages of at most partitionSize entries. It reuses one request builder per
 * call, so header fields repeat in every message, then half-closes the stream and blocks on a
 * response observer until the master ends its side. Lookups and deletes of single items use the
 * blocking stub instead. The only shared state is the two stubs and the partition size, all set
 * once in the constructor, so public methods need no call order.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper.toManagedClusterId;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshottableResult;
import com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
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
public class HdfsLocationMasterClient {

    // Messages
    public static final String WAITING = "Waiting for the responses to be received...";

    /**
     * Used for the unary calls getHdfsLocations and deleteSnapshot, which return or throw on the
     * calling thread.
     */
    private final HdfsLocationServiceGrpc.HdfsLocationServiceBlockingStub hdfsLocationServiceBlockingStub;
    /**
     * Used for the streaming saves and for getSnapshotsWithActions, whose results arrive on
     * observer callbacks, so every caller here waits with awaitCompletion.
     */
    private final HdfsLocationServiceGrpc.HdfsLocationServiceStub hdfsLocationServiceStub;
    /**
     * Maximum entries per streamed message. It must be positive: ListUtils.partition rejects a
     * size of zero or less, and calculatePartitionCount would divide by zero.
     */
    @Getter
    private final int partitionSize;

    /**
     * Both stubs are injected for the gRPC client channel configured under the name cma-master.
     */
    public HdfsLocationMasterClient(@GrpcClient("cma-master") HdfsLocationServiceGrpc.HdfsLocationServiceBlockingStub hdfsLocationServiceBlockingStub,
                                    @GrpcClient("cma-master") HdfsLocationServiceGrpc.HdfsLocationServiceStub hdfsLocationServiceStub,
                                    HdfsScannerProperties hdfsScannerProperties) {
        this.hdfsLocationServiceBlockingStub = hdfsLocationServiceBlockingStub;
        this.hdfsLocationServiceStub = hdfsLocationServiceStub;
        // An unset property binds as null, so the default of 100 applies.
        this.partitionSize = Optional.ofNullable(hdfsScannerProperties.partitionSize()).orElse(100);
    }

    /**
     * Gives the number of messages a list of totalSize items splits into, and is used only in
     * trace logs. With partitionSize 100, 250 gives (250 + 99) / 100 = 3, 100 gives 1 and 0 gives
     * 0.
     */
    private int calculatePartitionCount(int totalSize) {
        return (totalSize + partitionSize - 1) / partitionSize; // Ceiling division
    }

    /**
     * Streams one folder scan to the master and returns the locations the master reports as saved.
     * Throws ApiException if the response stream ended with an error.
     */
    public List<HdfsLocation> saveFolderScanResult(HdfsScanFolderResult hdfsScanFolderResult) {

        List<com.wellerix.migration.cma.master_agent.v1.HdfsLocation> hdfsLocations = hdfsScanFolderResult.scannedHdfsLocations().stream()
                .map(HdfsLocationMapper::toHdfsLocationWithoutId)
                .toList();
        SaveHdfsFolderScanResultRequest.Builder builder = SaveHdfsFolderScanResultRequest.newBuilder()
                .setManagedClusterId(toManagedClusterId(hdfsScanFolderResult.clusterId()))
                .setParentPath(hdfsScanFolderResult.parentPath())
                .setScanMode(hdfsScanFolderResult.fsScanningModeType().name());

        // The principal is optional, and protobuf setters reject null, so it is set only when
        // present.
        if (hdfsScanFolderResult.kerberosPrincipal() != null) {
            builder.setPrincipal(hdfsScanFolderResult.kerberosPrincipal());
        }
        SaveHdfsFolderScanResultResponseObserver responseStreamObserver = SaveHdfsFolderScanResultResponseObserverFactory.create();
        // Opening the client stream requires the response observer, so the observer is created
        // before any message is sent.
        StreamObserver<SaveHdfsFolderScanResultRequest> requestStreamObserver = hdfsLocationServiceStub.saveFolderScanResult(responseStreamObserver);
        if (!hdfsLocations.isEmpty()) {
            log.trace("Sending {} HDFS locations in {} partitions.", hdfsLocations.size(), calculatePartitionCount(hdfsLocations.size()));
            // Each partition becomes one message. Clearing the repeated field before adding keeps
            // earlier partitions out of later messages, while cluster id, parent path, scan mode
            // and principal stay on every message. With 250 locations and size 100, messages of
            // 100, 100 and 50 are sent.
            ListUtils.partition(hdfsLocations, partitionSize).stream()
                    .map(locations -> {
                        builder.clearScannedHdfsLocations();
                        return builder.addAllScannedHdfsLocations(locations).build();
                    })
                    .forEach(requestStreamObserver::onNext);
        } else {
            log.trace("No HDFS locations to send, sending empty result for parent path: {}", hdfsScanFolderResult.parentPath());
            // ListUtils.partition yields no partitions for an empty list, so without this
            // header-only message the parent path and cluster would never reach the master.
            requestStreamObserver.onNext(builder.build());
        }
        log.trace("Sent all HDFS locations in partitions.");
        // Half-closes the request stream after the last partition, and no onNext may follow it.
        requestStreamObserver.onCompleted();
        log.trace(WAITING);
        // Blocks until the observer sees onCompleted or onError; the error and the saved list are
        // read only after this returns.
        responseStreamObserver.awaitCompletion();
        if (responseStreamObserver.getError() != null) {
            throw new ApiException("Failed to save the HDFS folder scan result", responseStreamObserver.getError());
        }
        log.trace("Received {} saved HDFS locations.", responseStreamObserver.getSavedHdfsLocations().size());
        // Saved locations accumulate across all response messages in arrival order.
        return responseStreamObserver.getSavedHdfsLocations();
    }

    /**
     * Looks up all given paths in one blocking request. A gRPC failure surfaces as the blocking
     * stub's runtime exception.
     */
    public List<HdfsLocation> getHdfsLocations(ManagedClusterPK managedClusterId, List<String> paths) {
        GetHdfsLocationRequest request = GetHdfsLocationRequest.newBuilder()
                .setManagedClusterId(toManagedClusterId(managedClusterId))
                .addAllPath(paths)
                .build();
        GetHdfsLocationResponse response = hdfsLocationServiceBlockingStub.getHdfsLocations(request);
        // Each result is mapped with the cluster id taken from the response, not the one passed
        // in.
        return response.getHdfsLocationsList().stream()
                .map(hdfsLocation -> HdfsLocationMapper.toHdfsLocationWithoutId(hdfsLocation, response.getManagedClusterId()))
                .toList();
    }

    /**
     * Follows the same streaming pattern as saveFolderScanResult for snapshottable locations, but
     * the header carries only the cluster id.
     */
    public List<HdfsLocation> saveSnapshottable(HdfsSnapshottableResult hdfsScanSnapshotResult) {

        List<com.wellerix.migration.cma.master_agent.v1.HdfsLocation> hdfsLocations = hdfsScanSnapshotResult.scannedHdfsLocations().stream()
                .map(HdfsLocationMapper::toHdfsLocationWithoutId)
                .toList();
        SaveHdfsSnapshottableRequest.Builder builder = SaveHdfsSnapshottableRequest.newBuilder()
                .setManagedClusterId(toManagedClusterId(hdfsScanSnapshotResult.clusterId()));

        SaveHdfsSnapshottableResponseObserver responseStreamObserver = SaveHdfsSnapshottableResponseObserverFactory.create();
        StreamObserver<SaveHdfsSnapshottableRequest> requestStreamObserver = hdfsLocationServiceStub.saveSnapshottable(responseStreamObserver);
        if (!hdfsLocations.isEmpty()) {
            log.trace("Sending {} HDFS snapshottable locations in {} partitions.", hdfsLocations.size(), calculatePartitionCount(hdfsLocations.size()));
            // Clearing the builder's locations per partition keeps each message limited to its own
            // slice.
            ListUtils.partition(hdfsLocations, partitionSize).stream()
                    .map(locations -> {
                        builder.clearHdfsLocations();
                        return builder.addAllHdfsLocations(locations).build();
                    })
                    .forEach(requestStreamObserver::onNext);
        } else {
            log.trace("No HDFS snapshottable locations to send, sending empty result for cluster: {}", hdfsScanSnapshotResult.clusterId());
            // An empty result still sends one message holding only the cluster id, because
            // partitioning an empty list produces no messages.
            requestStreamObserver.onNext(builder.build());
        }

        requestStreamObserver.onCompleted();
        log.trace(WAITING);
        responseStreamObserver.awaitCompletion();
        // Returns what the observer collected across all responses once the stream has ended.
        return responseStreamObserver.getSavedHdfsLocations();
    }

    /**
     * Streams all snapshots of one location and returns true once awaitCompletion has returned.
     */
    public boolean saveSnapshots(Long locationId, List<HdfsSnapshot> snapshots) {
        // The protobuf setter takes a primitive long, so a null id is rejected here with a clear
        // message instead of failing on unboxing.
        if (locationId == null) {
            throw new IllegalArgumentException("locationId cannot be null");
        }
        SaveHdfsSnapshotsRequest.Builder builder = SaveHdfsSnapshotsRequest.newBuilder()
                .setLocationId(locationId);

        SaveHdfsSnapshotsResponseObserver responseStreamObserver = SaveHdfsSnapshotsResponseObserverFactory.create();
        StreamObserver<SaveHdfsSnapshotsRequest> requestStreamObserver = hdfsLocationServiceStub.saveSnapshots(responseStreamObserver);

        // Snapshots are converted with targetBaseSnapshotInfos first, and the partitioning and
        // counts apply to the converted list.
        List<SnapshotInfo> snapshotInfos = HdfsLocationMapper.targetBaseSnapshotInfos(snapshots);
        if (!snapshotInfos.isEmpty()) {
            log.trace("Sending {} HDFS snapshots in {} partitions.", snapshotInfos.size(), calculatePartitionCount(snapshotInfos.size()));
            ListUtils.partition(snapshotInfos, partitionSize).stream()
                    .map(infos -> {
                        // Without this clear, the second message would repeat the first
                        // partition's entries.
                        builder.clearSnapshotInfo();
                        return builder.addAllSnapshotInfo(infos).build();
                    })
                    .forEach(requestStreamObserver::onNext);
        } else {
            log.trace("No HDFS snapshots to send, sending empty result for location: {}", locationId);
            // An empty list still sends one message carrying only the location id.
            requestStreamObserver.onNext(builder.build());
        }

        requestStreamObserver.onCompleted();
        log.trace(WAITING);
        responseStreamObserver.awaitCompletion();
        log.debug("Saved snapshots for location ID: {}", locationId);
        return true;
    }

    /**
     * Streams snapshot updates in partitions and returns true once awaitCompletion has returned. A
     * null or empty input list is rejected up front.
     */
    public boolean updateSnapshots(List<HdfsSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            throw new IllegalArgumentException("snapshots cannot be null or empty");
        }
        UpdateSnapshotsRequest.Builder builder = UpdateSnapshotsRequest.newBuilder();

        UpdateSnapshotsResponseObserver responseStreamObserver = new UpdateSnapshotsResponseObserver();
        StreamObserver<UpdateSnapshotsRequest> requestStreamObserver = hdfsLocationServiceStub.updateSnapshots(responseStreamObserver);

        List<SnapshotInfo> snapshotInfos = HdfsLocationMapper.targetBaseSnapshotInfos(snapshots);

        log.trace("Sending {} HDFS snapshot updates in {} partitions.", snapshotInfos.size(), calculatePartitionCount(snapshotInfos.size()));
        ListUtils.partition(snapshotInfos, partitionSize).stream()
                .map(infos -> {
                    // Each message carries only its own partition, since the builder is reused
                    // across partitions.
                    builder.clearSnapshotInfo();
                    return builder.addAllSnapshotInfo(infos).build();
                })
                .forEach(requestStreamObserver::onNext);

        requestStreamObserver.onCompleted();
        log.trace(WAITING);
        responseStreamObserver.awaitCompletion();
        log.debug("Updated {} snapshots", snapshots.size());
        return true;
    }

    /**
     * Performs a blocking unary delete; the id is checked first because the protobuf setter takes
     * a primitive long.
     */
    public void deleteSnapshot(Long snapshotId) {
        if (snapshotId == null) {
            throw new IllegalArgumentException("snapshotId cannot be null");
        }
        log.debug("Deleting snapshot with ID: {}", snapshotId);
        DeleteSnapshotRequest request = DeleteSnapshotRequest.newBuilder()
                .setSnapshotId(snapshotId)
                .build();
        hdfsLocationServiceBlockingStub.deleteSnapshot(request);
        log.debug("Successfully deleted snapshot with ID: {}", snapshotId);
    }

    /**
     * Both ids are required. The request goes out on the async stub, this thread blocks in
     * awaitCompletion, and then the collected responses are mapped to domain snapshots.
     */
    public List<HdfsSnapshot> getSnapshotsWithActions(Long transitionId, ManagedClusterPK managedClusterId) {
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
        // Returns right away; results reach responseObserver on gRPC callbacks.
        hdfsLocationServiceStub.getSnapshotsWithAction(request, responseObserver);
        log.trace(WAITING);
        responseObserver.awaitCompletion();
        List<HdfsSnapshot> snapshots = responseObserver.getSnapshots().stream()
                .map(HdfsLocationMapper::toHdfsSnapshot)
                .toList();
        log.debug("Retrieved {} snapshots with action for transition ID: {} and cluster: {}", snapshots.size(), transitionId, managedClusterId);
        return snapshots;
    }
}
