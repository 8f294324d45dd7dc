package com.wellerix.migration.cma.master.grpc.scanner.ozone.snapshot;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;

import java.util.List;

/**
 * Utility class for converting between snapshot protobuf
 * objects and domain objects.
 */
public class OzoneSnapshotMapper {

    /**
     * Only static conversion methods are offered, so instances are never created.
     */
    private OzoneSnapshotMapper() {
    }

    /**
     * Converts a protobuf SnapshotInfo object to an OzoneSnapshot
     * domain object.
     *
     * @param snapshotInfo the protobuf SnapshotInfo object
     * @return OzoneSnapshot domain object, or null if input is null
     */
    public static OzoneSnapshot toOzoneSnapshot(SnapshotInfo snapshotInfo) {
        if (snapshotInfo == null) {
            return null;
        }

        OzoneSnapshot.OzoneSnapshotBuilder<?, ?> builder = OzoneSnapshot.builder()
                .id(snapshotInfo.getSnapshotId())
                .name(snapshotInfo.getSnapshotName());

        // Without the detail message, createdBy and createdTime are left unset on the builder
        // rather than filled with protobuf defaults.
        if (snapshotInfo.hasSnapshotInfoDetail()) {
            builder
                    .createdBy(snapshotInfo.getSnapshotInfoDetail().getCreatedBy())
                    .createdTime(DateUtils.toLocalDateTime(snapshotInfo.getSnapshotInfoDetail().getCreatedTime()));
        }

        // An action ID of 0, the protobuf default, becomes null. An empty action type becomes
        // null, and any other string that matches no FSActionType constant makes valueOf throw
        // IllegalArgumentException.
        builder.snapshotChangeEvents(snapshotInfo.getSnapshotActionsList().stream()
                .<SnapshotChangeEvent>map(action -> SnapshotChangeEvent.builder()
                        .id(action.getActionId() != 0 ? action.getActionId() : null)
                        .payload(action.getPayload())
                        .payloadEntity(JsonUtils.deserializePayload(action.getPayload(), BaseSnapshot.class))
                        .actionType(action.getActionType().isEmpty() ? null : FSActionType.valueOf(action.getActionType()))
                        .completedAt(action.hasCompletedAt() ? DateUtils.toLocalDateTime(action.getCompletedAt()) : null)
                        .build())
                .toList());

        // The namespace object is always attached, so a snapshot without snapshottable detail gets
        // a namespace whose ID and name are both null.
        builder.snapshottableBucketNamespace(BucketNamespace.builder()
                .id(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableStorageId() : null)
                .name(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableLocationName() : null)
                .build());


        return builder.build();
    }

    /**
     * Converts a list of protobuf SnapshotInfo objects to a list of
     * OzoneSnapshot domain objects.
     *
     * @param snapshotInfoList the list of protobuf SnapshotInfo objects
     * @return List of OzoneSnapshot domain objects
     */
    public static List<OzoneSnapshot> toOzoneSnapshotList(List<SnapshotInfo> snapshotInfoList) {
        // Null and empty input both give an immutable empty list.
        if (snapshotInfoList == null || snapshotInfoList.isEmpty()) {
            return List.of();
        }

        // The result is unmodifiable and keeps the input order.
        return snapshotInfoList.stream()
                .map(OzoneSnapshotMapper::toOzoneSnapshot)
                .toList();
    }

}
