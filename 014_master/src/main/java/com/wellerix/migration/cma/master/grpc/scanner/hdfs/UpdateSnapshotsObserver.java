package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.grpc.commons.BaseStreamObserver;
import com.wellerix.migration.cma.master_agent.v1.UpdateSnapshotsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream observer for updating HDFS snapshot entities based on information received from agents.
 * This class processes incoming request and sends back completion responses to the response observer.
 * It delegates the actual update operation to the HDFS snapshot provider.
 */
public class UpdateSnapshotsObserver extends BaseStreamObserver<UpdateSnapshotsRequest, Empty> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateSnapshotsObserver.class);

    /**
     * The HDFS snapshot provider used to update snapshots.
     */
    private final HdfsSnapshotProvider hdfsSnapshotProvider;

    /**
     * Constructs a new UpdateSnapshotsObserver.
     *
     * @param responseObserver      The stream observer for sending responses back to the client.
     * @param hdfsSnapshotProvider  The provider used to update snapshots.
     */
    public UpdateSnapshotsObserver(StreamObserver<Empty> responseObserver,
                                  HdfsSnapshotProvider hdfsSnapshotProvider) {
        super(responseObserver);
        this.hdfsSnapshotProvider = hdfsSnapshotProvider;
    }

    /**
     * Implementation of onNextImpl from BaseStreamObserver.
     * Processes an update snapshots request and updates the snapshots.
     *
     * @param request The update snapshots request containing HDFS snapshots to update.
     */
    @Override
    protected void onNextImpl(UpdateSnapshotsRequest request) {
        // Because empty requests return here, the mapper always gets a non-empty list.
        if (request == null || request.getSnapshotInfoCount() == 0) {
            LOGGER.warn("Received empty or null update snapshots request.");
            return;
        }

        List<HdfsSnapshot> snapshots = HdfsSnapshotMapper.toHdfsSnapshotList(request.getSnapshotInfoList());
        // A false result is only logged. The stream continues, and the client still receives the
        // normal empty response at completion.
        boolean success = hdfsSnapshotProvider.updateSnapshots(snapshots);
        if (success) {
            LOGGER.trace("Successfully updated snapshots: {}", snapshots.size());
        } else {
            LOGGER.warn("Failed to update some snapshots");
        }
    }

    /**
     * Completes the stream and sends back an empty response.
     */
    @Override
    public void onCompleted() {
        // Exactly one empty response is sent per stream, regardless of how many updates failed.
        responseObserver.onNext(Empty.getDefaultInstance());
        super.onCompleted();
    }
}
