/*
 * Serves HDFS scan and snapshot calls from agents over gRPC. Streaming save and update calls each
 * get a fresh observer tied to the location or snapshot provider. Location lookup, snapshot
 * deletion and the per-transition snapshot query each send a single reply. Domain objects become
 * protobuf messages through HdfsLocationMapper and FsSnapshotMapper, and protobuf cluster IDs
 * become cluster keys through ManagedClusterMapper.
 */
package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.core.replicationmanager.ReplicationSnapshotManager;
import com.wellerix.migration.cma.master.grpc.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.grpc.scanner.FsSnapshotMapper;
import com.wellerix.migration.cma.master_agent.v1.DeleteSnapshotRequest;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionRequest;
import com.wellerix.migration.cma.master_agent.v1.GetSnapshotsWithActionResponse;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Slf4j
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
public class HdfsLocationMasterService extends HdfsLocationServiceGrpc.HdfsLocationServiceImplBase {

    private final HdfsLocationProvider hdfsLocationProvider;

    private final HdfsSnapshotProvider hdfsSnapshotProvider;

    private final ReplicationSnapshotManager replicationSnapshotManager;

    /**
     * The observer owns the stream: it receives the batches and sends the response, so this method
     * only wires it to the location provider.
     */
    @Override
    public StreamObserver<SaveHdfsFolderScanResultRequest> saveFolderScanResult(StreamObserver<SaveHdfsFolderScanResultResponse> responseObserver) {
        return new SaveHdfsFolderScanObserver(responseObserver, hdfsLocationProvider);
    }

    /**
     * Responds with the request's cluster ID and each found location stripped to ID, path and ACL
     * fields. There is no try/catch here, so a provider exception leaves the method and goes to
     * the gRPC server instead of through onError.
     */
    @Override
    public void getHdfsLocations(GetHdfsLocationRequest request, StreamObserver<GetHdfsLocationResponse> responseObserver) {
        com.wellerix.migration.cma.master_agent.v1.ManagedClusterId managedClusterId = request.getManagedClusterId();
        List<HdfsLocation> hdfsLocations = hdfsLocationProvider.collectHdfsLocationsByPaths(ManagedClusterMapper.toManagedClusterPK(managedClusterId), request.getPathList());
        responseObserver.onNext(GetHdfsLocationResponse.newBuilder()
                .setManagedClusterId(managedClusterId)
                .addAllHdfsLocations(hdfsLocations.stream()
                        .map(HdfsLocationMapper::toHdfsLocationWithOnlyPathInfo)
                        .toList())
                .build());

        responseObserver.onCompleted();
    }

    @Override
    public StreamObserver<SaveHdfsSnapshottableRequest> saveSnapshottable(StreamObserver<SaveHdfsSnapshottableResponse> responseObserver) {
        // Snapshottable results go to the location provider, not the snapshot provider.
        return new SaveHdfsSnapshottableObserver(responseObserver, hdfsLocationProvider);
    }

    @Override
    public StreamObserver<SaveHdfsSnapshotsRequest> saveSnapshots(StreamObserver<Empty> responseObserver) {
        // Snapshot saves and updates each use their own per-call observer over the snapshot
        // provider.
        return new SaveHdfsSnapshotsObserver(responseObserver, hdfsSnapshotProvider);
    }

    @Override
    public StreamObserver<UpdateSnapshotsRequest> updateSnapshots(StreamObserver<Empty> responseObserver) {
        return new UpdateSnapshotsObserver(responseObserver, hdfsSnapshotProvider);
    }

    @Override
    public void deleteSnapshot(DeleteSnapshotRequest request, StreamObserver<Empty> responseObserver) {
        // An unset snapshot ID reads as 0 and is passed to deleteSnapshot unchanged.
        long snapshotId = request.getSnapshotId();
        log.debug("Deleting snapshot with ID: {}", snapshotId);
        
        hdfsSnapshotProvider.deleteSnapshot(snapshotId);
        
        // The empty reply is sent only after deleteSnapshot returns; an exception from it skips
        // both calls.
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }

    @Override
    public void getSnapshotsWithAction(GetSnapshotsWithActionRequest request, 
                                          StreamObserver<GetSnapshotsWithActionResponse> responseObserver) {
        long transitionId = request.getTransitionId();
        ManagedClusterId managedClusterId = request.getManagedClusterId();
        
        log.debug("Getting snapshots with action for transition ID: {}, managed cluster: {}", 
                transitionId, managedClusterId);
        
        try {
            // The protobuf cluster ID is converted to a cluster key before the manager call, and
            // FsSnapshotMapper then builds the reply entries from the returned snapshots.
            List<HdfsSnapshot> snapshots = replicationSnapshotManager.getHdfsSnapshotsWithActions(transitionId, ManagedClusterMapper.toManagedClusterPK(managedClusterId));
            List<SnapshotInfo> snapshotInfos = FsSnapshotMapper.targetBaseSnapshotInfoList(snapshots);
            
            GetSnapshotsWithActionResponse response = GetSnapshotsWithActionResponse.newBuilder()
                    .addAllSnapshotInfo(snapshotInfos)
                    .build();
            
            responseObserver.onNext(response);
            responseObserver.onCompleted();
            
            // Logged after the reply is completed, so the count matches the entries sent.
            log.debug("Successfully retrieved {} snapshots with action for transition ID: {}", snapshots.size(), transitionId);
        } catch (Exception e) {
            log.error("Error retrieving snapshots with action for transition ID: {}", transitionId, e);
            // Failures from the manager or mapper reach the client through onError, which
            // grpc-java reports as UNKNOWN for plain exceptions.
            responseObserver.onError(e);
        }
    }

}
