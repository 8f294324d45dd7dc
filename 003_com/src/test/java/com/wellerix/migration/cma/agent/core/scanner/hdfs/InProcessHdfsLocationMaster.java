/*
 * Implements the agent-facing HDFS location service in memory. Folder-scan saves and snapshottable
 * saves both pass through store, which keys each location by its path and assigns it an id.
 * Lookups read the same map, so they see whatever earlier saves put there. Snapshot saves are
 * handed to the master's SaveHdfsSnapshotsObserver with the provider given to the constructor, and
 * tests read locationsByPath directly.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static com.wellerix.migration.cma.agent.core.InProcessReplies.replyEach;

import com.google.protobuf.Empty;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.grpc.scanner.hdfs.SaveHdfsSnapshotsObserver;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationRequest;
import com.wellerix.migration.cma.master_agent.v1.GetHdfsLocationResponse;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocation;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocationServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsFolderScanResultResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshottableResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the master's HdfsLocationService in tests: keeps the locations the agent pushes, giving each new path
 * an id the way the master's store does, and answers lookups from what it keeps. Snapshots go to the master's own
 * observer and snapshot store.
 */
class InProcessHdfsLocationMaster extends HdfsLocationServiceGrpc.HdfsLocationServiceImplBase {

    /**
     * Package-private so tests can assert on it; a concurrent map because gRPC handlers may run on
     * other threads.
     */
    final Map<String, HdfsLocation> locationsByPath = new ConcurrentHashMap<>();
    /**
     * Incremented before use, so the first stored path gets id 1.
     */
    private final AtomicLong ids = new AtomicLong();
    private final HdfsSnapshotProvider snapshots;

    InProcessHdfsLocationMaster(HdfsSnapshotProvider snapshots) {
        this.snapshots = snapshots;
    }

    /**
     * Returns the stored copies, ids included, in the order of the input.
     */
    private List<HdfsLocation> store(List<HdfsLocation> locations) {
        List<HdfsLocation> saved = new ArrayList<>();
        for (HdfsLocation location : locations) {
            // A path seen before keeps its old id while the rest of the record is replaced, and
            // any id sent by the agent is ignored: storing /data then /data/sales gives ids 1 and
            // 2, and storing /data again keeps 1.
            HdfsLocation stored = locationsByPath.compute(location.getPathInfo().getPath(), (path, old) ->
                    location.toBuilder().setId(old != null ? old.getId() : ids.incrementAndGet()).build());
            saved.add(stored);
        }
        return saved;
    }

    @Override
    public StreamObserver<SaveHdfsFolderScanResultRequest> saveFolderScanResult(StreamObserver<SaveHdfsFolderScanResultResponse> responses) {
        // replyEach handles the request stream, and this function builds the reply for each
        // request from the locations it stores.
        return replyEach(responses, request -> SaveHdfsFolderScanResultResponse.newBuilder()
                .setManagedClusterId(request.getManagedClusterId())
                .addAllSavedHdfsLocations(store(request.getScannedHdfsLocationsList()))
                .build());
    }

    @Override
    public void getHdfsLocations(GetHdfsLocationRequest request, StreamObserver<GetHdfsLocationResponse> response) {
        // Unknown paths are dropped, so the reply may list fewer locations than were asked for, in
        // the order of the request.
        response.onNext(GetHdfsLocationResponse.newBuilder()
                .setManagedClusterId(request.getManagedClusterId())
                .addAllHdfsLocations(request.getPathList().stream().map(locationsByPath::get).filter(l -> l != null).toList())
                .build());
        // One reply, then the call is completed.
        response.onCompleted();
    }

    @Override
    public StreamObserver<SaveHdfsSnapshottableRequest> saveSnapshottable(StreamObserver<SaveHdfsSnapshottableResponse> responses) {
        return replyEach(responses, request -> SaveHdfsSnapshottableResponse.newBuilder()
                .setManagedClusterId(request.getManagedClusterId())
                .addAllHdfsLocations(store(request.getHdfsLocationsList()))
                .build());
    }

    @Override
    public StreamObserver<SaveHdfsSnapshotsRequest> saveSnapshots(StreamObserver<Empty> response) {
        // Snapshots take the master's own observer and store, so what is saved can be read back
        // from H2.
        return new SaveHdfsSnapshotsObserver(response, snapshots);
    }
}
