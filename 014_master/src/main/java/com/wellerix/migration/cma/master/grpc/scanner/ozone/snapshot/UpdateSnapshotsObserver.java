/*
 * Maps each streamed update request's snapshots through OzoneSnapshotMapper, which, unlike the
 * save path, keeps action completion times. It then asks the OzoneSnapshotProvider to update them,
 * with one provider call per message. Results only reach the log; the client receives one Empty
 * reply when the stream completes.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.snapshot;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * gRPC observer for updating Ozone snapshots.
 */
@Slf4j
public class UpdateSnapshotsObserver extends BaseStreamObserver<UpdateSnapshotsRequest, Empty> {
    
    private final OzoneSnapshotProvider ozoneSnapshotProvider;
    
    public UpdateSnapshotsObserver(StreamObserver<Empty> responseObserver,
                                   OzoneSnapshotProvider ozoneSnapshotProvider) {
        super(responseObserver);
        this.ozoneSnapshotProvider = ozoneSnapshotProvider;
    }

    @Override
    protected void onNextImpl(UpdateSnapshotsRequest requestSchemas) {
        // Null or snapshot-less requests are skipped with a warning, without a provider call.
        if (requestSchemas == null || requestSchemas.getSnapshotInfoCount() == 0) {
            log.warn("Received empty or null update snapshots request.");
            return;
        }
        
        List<OzoneSnapshot> snapshots = OzoneSnapshotMapper.toOzoneSnapshotList(requestSchemas.getSnapshotInfoList());
        // A false result is only logged as a warning; no error goes back to the caller, and later
        // messages are still processed.
        boolean success = ozoneSnapshotProvider.updateSnapshots(snapshots);
        if (success) {
            log.trace("Successfully updated snapshots {}", snapshots.size());
        } else {
            log.warn("Failed to update some snapshots");
        }
    }
    
    @Override
    public void onCompleted() {
        this.responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }
}
