/*
 * Turns each streamed save request into OzoneSnapshot domain objects, mapping every snapshot and
 * its actions into SnapshotChangeEvents, and hands the batch to the OzoneSnapshotProvider together
 * with the request's bucket namespace ID. The mapping is written inline rather than taken from
 * OzoneSnapshotMapper, so it tags each snapshot with that ID, defaults createdBy to an empty
 * string and leaves action completion times unset. Nothing is replied per message; one Empty reply
 * is sent when the stream completes.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.snapshot;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.SaveOzoneSnapshotsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * gRPC observer for saving Ozone snapshots scan data.
 */
@Slf4j
public class SaveOzoneSnapshotsObserver extends BaseStreamObserver<SaveOzoneSnapshotsRequest, Empty> {
    
    private final OzoneSnapshotProvider ozoneSnapshotProvider;

    public SaveOzoneSnapshotsObserver(StreamObserver<Empty> responseObserver,
                                      OzoneSnapshotProvider ozoneSnapshotProvider) {
        super(responseObserver);
        this.ozoneSnapshotProvider = ozoneSnapshotProvider;
    }

    @Override
    protected void onNextImpl(SaveOzoneSnapshotsRequest scanResponse) {
        // A null request or one with no snapshots is logged and skipped without calling the
        // provider; the client still gets its Empty reply at completion.
        if (scanResponse == null || scanResponse.getSnapshotInfoCount() == 0) {
            log.warn("Received empty or null Ozone snapshots scan result request.");
            return;
        }


        long bucketNamespaceId = scanResponse.getBucketNamespaceId();

        // A -1 in the bucket namespace ID or in a snapshot ID is read as absent and stored as
        // null, and an action ID of 0 is stored as null. A non-empty action type must match an
        // FSActionType constant name exactly, since valueOf throws IllegalArgumentException
        // otherwise; an empty one becomes null.
        List<OzoneSnapshot> ozoneSnapshots = scanResponse.getSnapshotInfoList().stream()
                .<OzoneSnapshot>map(snap -> OzoneSnapshot.builder()
                        .snapshottableBucketNamespaceId(bucketNamespaceId == -1 ? null : bucketNamespaceId)
                        .id(snap.getSnapshotId() == -1 ? null : snap.getSnapshotId())
                        .name(snap.getSnapshotName())
                        .createdBy(snap.hasSnapshotInfoDetail() ? snap.getSnapshotInfoDetail().getCreatedBy() : "")
                        .createdTime(snap.hasSnapshotInfoDetail()
                         ? DateUtils.toLocalDateTime(snap.getSnapshotInfoDetail().getCreatedTime()) : null)
                        .snapshotChangeEvents(snap.getSnapshotActionsList().stream()
                                .<SnapshotChangeEvent>map(action -> SnapshotChangeEvent.builder()
                                        .id(action.getActionId() != 0 ? action.getActionId() : null)
                                        .payload(action.getPayload())
                                        .payloadEntity(JsonUtils.deserializePayload(action.getPayload(), BaseSnapshot.class))
                                        .actionType(action.getActionType().isEmpty() ? null : FSActionType.valueOf(action.getActionType()))
                                        .build())
                                .toList())
                        .build())
                .toList();
        
        // The raw request ID is passed here, so a -1 reaches the provider unchanged even though
        // the mapped snapshots carry null.
        ozoneSnapshotProvider.saveSnapshots(bucketNamespaceId, ozoneSnapshots);

        log.debug("Successfully saved {} snapshots for bucket namespace ID: {}",
                ozoneSnapshots.size(), bucketNamespaceId);

    }

    @Override
    public void onCompleted() {
        // The single Empty reply is emitted before the base completion runs.
        this.responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }
}
