package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.SaveHdfsSnapshotsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream observer for saving HDFS snapshots scan results.
 * This class processes incoming requests and sends back responses to the response observer.
 * It delegates the actual saving operation to the HDFS snapshot provider.
 */
public class SaveHdfsSnapshotsObserver extends BaseStreamObserver<SaveHdfsSnapshotsRequest, Empty> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveHdfsSnapshotsObserver.class);

    /**
     * The HDFS snapshot provider used to save snapshots.
     */
    private final HdfsSnapshotProvider hdfsSnapshotProvider;

    /**
     * Constructs a new SaveHdfsSnapshotsObserver.
     *
     * @param responseObserver      The stream observer for sending responses back to the client.
     * @param hdfsSnapshotProvider  The provider used to save snapshots.
     */
    public SaveHdfsSnapshotsObserver(StreamObserver<Empty> responseObserver,
                                    HdfsSnapshotProvider hdfsSnapshotProvider) {
        super(responseObserver);
        this.hdfsSnapshotProvider = hdfsSnapshotProvider;
    }

    /**
     * Implementation of onNextImpl from BaseStreamObserver.
     * Processes a snapshots scan result request and saves the snapshots.
     *
     * @param request The snapshots scan result request containing HDFS snapshots.
     */
    @Override
    protected void onNextImpl(SaveHdfsSnapshotsRequest request) {
        // Empty or null requests save nothing and only log a warning.
        if(request == null || request.getSnapshotInfoCount() == 0){
            LOGGER.warn("Received empty or null HDFS snapshots scan result request.");
            return;
        }

        // A location id of -1 means no location. Each snapshot gets a null
        // snapshottableFsLocationId, but the provider still receives the raw -1.
        long locationId = request.getLocationId();

        // This mapping differs from HdfsSnapshotMapper. createdBy defaults to an empty string
        // instead of staying unset, completedAt is not copied, and no snapshottable location is
        // attached. Action ids of 0 and empty action types become null, and unknown action type
        // names make valueOf throw.
        List<HdfsSnapshot> hdfsSnapshots = request.getSnapshotInfoList()
                .stream()
                .<HdfsSnapshot>map(snapshotInfo -> HdfsSnapshot.builder()
                        .snapshottableFsLocationId(locationId == -1 ? null : locationId)
                        .id(snapshotInfo.getSnapshotId() != 0 ? snapshotInfo.getSnapshotId() : null)
                        .name(snapshotInfo.getSnapshotName())
                        .createdBy(snapshotInfo.hasSnapshotInfoDetail() ? snapshotInfo.getSnapshotInfoDetail().getCreatedBy() : "")
                        .createdTime(snapshotInfo.hasSnapshotInfoDetail() ? DateUtils.toLocalDateTime(snapshotInfo.getSnapshotInfoDetail().getCreatedTime()) : null)
                        .snapshotChangeEvents(snapshotInfo.getSnapshotActionsList()
                                .stream()
                                .<SnapshotChangeEvent>map(action -> SnapshotChangeEvent.builder()
                                        .id(action.getActionId() != 0 ? action.getActionId() : null)
                                        .payload(action.getPayload())
                                        .payloadEntity(JsonUtils.deserializePayload(action.getPayload(), BaseSnapshot.class))
                                        .actionType(!action.getActionType().isEmpty() ? FSActionType.valueOf(action.getActionType())
                                                : null)
                                        .build())
                                .toList())
                        .build())
                .toList();

        // Save the snapshots with the location ID from the request
        hdfsSnapshotProvider.saveSnapshots(locationId, hdfsSnapshots);
        // The count is the number of snapshots in this request only, not the stream total.
        LOGGER.debug("Successfully saved {} snapshots for location ID: {}", hdfsSnapshots.size(), locationId);
    }

    /**
     * Completes the stream and sends back an empty response.
     */
    @Override
    public void onCompleted() {
        // Exactly one empty response is sent per stream, at completion, regardless of how many
        // requests were processed or skipped.
        responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }

}
