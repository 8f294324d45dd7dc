package com.wellerix.migration.cma.master.grpc.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;

import java.util.List;

/**
 * Utility class for mapping HdfsSnapshot objects and related transfer objects (DTO).
 * This class should not be instantiated.
 */
public class HdfsSnapshotMapper {

    /**
     * It is a utility class. It shouldn't be instantiated.
     */
    private HdfsSnapshotMapper() {
        // Utility class
    }

    /**
     * Converts a SnapshotInfo to an HdfsSnapshot.
     *
     * @param snapshotInfo The SnapshotInfo to be converted.
     * @return The converted HdfsSnapshot.
     */
    public static HdfsSnapshot toHdfsSnapshot(SnapshotInfo snapshotInfo) {
        // A null input yields null, so toHdfsSnapshotList keeps a null entry for each null element
        // instead of dropping it.
        if (snapshotInfo == null) {
            return null;
        }

        HdfsSnapshot.HdfsSnapshotBuilder<?, ?> builder = HdfsSnapshot.builder()
                .id(snapshotInfo.getSnapshotId())
                .name(snapshotInfo.getSnapshotName());

        // Without the detail message, createdBy and createdTime are left unset on the builder.
        if (snapshotInfo.hasSnapshotInfoDetail()) {
            builder.createdBy(snapshotInfo.getSnapshotInfoDetail().getCreatedBy())
                    .createdTime(DateUtils.toLocalDateTime(snapshotInfo.getSnapshotInfoDetail().getCreatedTime()));
        }

        // An action id of 0 becomes null. An empty action type becomes null, but any other name
        // must match an FSActionType constant, or valueOf throws and the whole conversion fails.
        List<SnapshotChangeEvent> snapshotChangeEvents = snapshotInfo.getSnapshotActionsList()
                .stream()
                .<SnapshotChangeEvent>map(action -> SnapshotChangeEvent.builder()
                        .id(action.getActionId() != 0 ? action.getActionId() : null)
                        .payload(action.getPayload())
                        .payloadEntity(JsonUtils.deserializePayload(action.getPayload(), BaseSnapshot.class))
                        .actionType(!action.getActionType().isEmpty() ? FSActionType.valueOf(action.getActionType()) : null)
                        .completedAt(action.hasCompletedAt() ? DateUtils.toLocalDateTime(action.getCompletedAt()) : null)
                        .build())
                .toList();

        builder.snapshotChangeEvents(snapshotChangeEvents);

        // The location object is always attached. When the snapshottable detail is absent, its id
        // and path are both null rather than the location being omitted.
        builder.snapshottableHdfsLocation(HdfsLocation.builder()
                .id(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableStorageId() : null)
                .path(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableLocationName() : null)
                .build());

        return builder.build();
    }

    /**
     * Converts a list of SnapshotInfo to a list of HdfsSnapshot.
     *
     * @param snapshotInfos The list of SnapshotInfo to be converted.
     * @return The converted list of HdfsSnapshot.
     */
    public static List<HdfsSnapshot> toHdfsSnapshotList(List<SnapshotInfo> snapshotInfos) {
        // Both null and empty input return an immutable empty list.
        if (snapshotInfos == null || snapshotInfos.isEmpty()) {
            return List.of();
        }

        return snapshotInfos.stream()
                .map(HdfsSnapshotMapper::toHdfsSnapshot)
                .toList();
    }
}
