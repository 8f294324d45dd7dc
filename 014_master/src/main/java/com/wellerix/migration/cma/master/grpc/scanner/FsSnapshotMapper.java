/*
 * Turns snapshot domain objects into the gRPC SnapshotInfo messages, either one at a time or as a
 * list. targetBaseSnapshotInfo fills in the id and name, a detail block with the creator and
 * creation time, one action per change event and, when there is a snapshottable id, a block whose
 * location name comes from getLocationName. Null ids become 0 and null strings become "", because
 * generated protobuf setters reject null.
 */
package com.wellerix.migration.cma.master.grpc.scanner;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail;
import com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsSnapshotMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FsSnapshotMapper.class);
    private FsSnapshotMapper() {
    }

    /**
     * A null snapshot yields null rather than an empty message, so the list methods can return
     * null elements.
     */
    public static SnapshotInfo targetBaseSnapshotInfo(BaseSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }

        SnapshotInfo.Builder builder = SnapshotInfo.newBuilder()
                .setSnapshotId(snapshot.getId() != null ? snapshot.getId() : 0)
                .setSnapshotName(Optional.ofNullable(snapshot.getName()).orElse(""));


        SnapshotInfoDetail.Builder detailBuilder = SnapshotInfoDetail.newBuilder()
                .setCreatedBy(Optional.ofNullable(snapshot.getCreatedBy()).orElse(""))
                .setCreatedTime(DateUtils.toGrpcTimestamp(snapshot.getCreatedTime()));

        builder.setSnapshotInfoDetail(detailBuilder.build());

        // Events with a null action type are dropped, and a null or empty event list adds no
        // actions. The other events keep their order, each with its id (0 if null), the name of
        // its enum constant and its payload.
        if (snapshot.getSnapshotChangeEvents() != null && !snapshot.getSnapshotChangeEvents().isEmpty()) {
            List<FsAction> snapshotActions = snapshot.getSnapshotChangeEvents().stream()
                    .filter(event -> event.getActionType() != null)
                    .map(event -> {
                        FsAction.Builder actionBuilder = FsAction.newBuilder()
                                .setActionId(event.getId() != null ? event.getId() : 0)
                                .setActionType(event.getActionType().name());
                        actionBuilder.setPayload(Optional.ofNullable(event.getPayload()).orElse(""));

                        return actionBuilder.build();
                    }).toList();

            builder.addAllSnapshotActions(snapshotActions);
        }

        // The snapshottable block is set only when a snapshottable id exists.
        if (snapshot.getSnapshottableId() != null) {
            builder.setSnapshottableInfoDetail(SnapshottableInfoDetail.newBuilder()
                    .setSnapshottableStorageId(snapshot.getSnapshottableId().getRefSnapshotStorageId())
                    .setSnapshottableLocationName(getLocationName(snapshot))
                    .build());
        }

        return builder.build();
    }

    //TODO adjust logic for ozone
    public static String getLocationName(BaseSnapshot snapshot) {
        // An HDFS snapshot reports its snapshottable location path, and an Ozone snapshot with a
        // bucket namespace reports its own name. Every other case, including an HDFS snapshot
        // without a location, logs a warning and returns "".
        if (snapshot instanceof HdfsSnapshot hdfsSnapshot && hdfsSnapshot.getSnapshottableHdfsLocation() != null) {
            return hdfsSnapshot.getSnapshottableHdfsLocation().getPath();
        } else if (snapshot instanceof OzoneSnapshot ozoneSnapshot && ozoneSnapshot.getSnapshottableBucketNamespace() != null) {
            return ozoneSnapshot.getName();
        } else {
            LOGGER.warn("Snapshottable location name not found for snapshot id: {} as it is not a recognized object: {} ", snapshot.getId(), snapshot.getClass().getName());
        }

        return "";
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise there is one entry per
     * snapshot, in the same order.
     */
    public static List<SnapshotInfo> targetBaseSnapshotInfoList(List<? extends BaseSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            return List.of();
        }

        return snapshots.stream()
                .map(FsSnapshotMapper::targetBaseSnapshotInfo)
                .toList();
    }

    /**
     * Delegates to targetBaseSnapshotInfoList for callers that hold a List of exactly
     * BaseSnapshot.
     */
    public static List<SnapshotInfo> targetBaseSnapshotInfos(List<BaseSnapshot> targetBaseSnapshots) {
        return targetBaseSnapshotInfoList(targetBaseSnapshots);
    }

}
