/*
 * Converts HDFS location and snapshot data between the domain objects and the generated protobuf
 * messages. Each direction works one group at a time. Going to the message, a sub-message (path,
 * ACL, access times, blocks, quota, snapshottable) is set only when at least one of its source
 * fields is non-null, and its missing fields are filled with empty strings, zero, false or default
 * timestamps. Going back, each group is read only when its has-check passes. Because of those
 * fillers a round trip is not exact: a null user name sent next to a set group name comes back as
 * an empty string.
 */
package com.wellerix.migration.cma.agent.core.scanner.hdfs;

import static com.wellerix.migration.cma.master.grpc.utils.DateUtils.toGrpcTimestamp;
import static com.wellerix.migration.cma.master.grpc.utils.DateUtils.toLocalDateTime;
import static com.wellerix.migration.cma.master.commons.utils.GrpcUtils.grpcToJava;
import static com.wellerix.migration.cma.master.commons.utils.GrpcUtils.javaToGrpc;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.BlockInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.HdfsLocation;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.PathInfo;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail;
import com.wellerix.migration.cma.master_agent.v1.SnapshottableInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail;
import com.google.protobuf.Timestamp;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HdfsLocationMapper {
    private HdfsLocationMapper() {
    }

    /**
     * The message id is never set here, whatever the domain object holds. Path, size and ACL are
     * sent only when the path is non-null.
     */
    public static HdfsLocation toHdfsLocationWithoutId(com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation hdfsLocation) {
        var builder = HdfsLocation.newBuilder();

        if (hdfsLocation.getPath() != null) {
            var pathBuilder = PathInfo.newBuilder()
                    .setPath(hdfsLocation.getPath())
                    .setFileSize(javaToGrpc(hdfsLocation.getFileSize()));
            // For example, userName hdfs with a null group and permission still sends an ACL, with
            // group and permission as empty strings.
            if (hdfsLocation.getUserName() != null || hdfsLocation.getGroupName() != null || hdfsLocation.getPermission() != null) {
                pathBuilder.setAclInfo(AclInfo.newBuilder()
                        .setUserName(Optional.ofNullable(hdfsLocation.getUserName()).orElse(""))
                        .setGroupName(Optional.ofNullable(hdfsLocation.getGroupName()).orElse(""))
                        .setPermission(Optional.ofNullable(hdfsLocation.getPermission()).orElse(""))
                        .build());
            }

            builder.setPathInfo(pathBuilder.build());
        }

        // If only one of the two times is known, the other is sent as the default Timestamp rather
        // than left out.
        if (hdfsLocation.getAccessTime() != null || hdfsLocation.getModificationTime() != null) {
            builder.setAccessInfo(AccessInfo.newBuilder()
                    .setAccessTime(hdfsLocation.getAccessTime() != null ? toGrpcTimestamp(hdfsLocation.getAccessTime()) : Timestamp.getDefaultInstance())
                    .setModificationTime(hdfsLocation.getModificationTime() != null ? toGrpcTimestamp(hdfsLocation.getModificationTime()) : Timestamp.getDefaultInstance())
                    .build());
        }

        // The sub-message is built as soon as any one of the three values is non-null, and all
        // three then go through javaToGrpc.
        if (hdfsLocation.getReplication() != null || hdfsLocation.getPreferredBlockSize() != null || hdfsLocation.getBlocksCount() != null) {
            builder.setBlockInfo(BlockInfo.newBuilder()
                    .setReplication(javaToGrpc(hdfsLocation.getReplication()))
                    .setPreferredBlockSize(javaToGrpc(hdfsLocation.getPreferredBlockSize()))
                    .setBlocksCount(javaToGrpc(hdfsLocation.getBlocksCount()))
                    .build());
        }

        if (hdfsLocation.getDsQuota() != null || hdfsLocation.getNsQuota() != null) {
            builder.setQuotaInfo(QuotaInfo.newBuilder()
                    .setDsQuota(javaToGrpc(hdfsLocation.getDsQuota()))
                    .setNsQuota(javaToGrpc(hdfsLocation.getNsQuota()))
                    .build());
        }

        // A null flag is sent as false and a null parent id as 0, so the receiver cannot tell
        // these from a real false or 0.
        if (hdfsLocation.getSnapshottable() != null || hdfsLocation.getSnapshottableParentId() != null) {
            builder.setSnapshottableInfo(SnapshottableInfo.newBuilder()
                    .setSnapshottable(hdfsLocation.getSnapshottable() != null && hdfsLocation.getSnapshottable())
                    .setSnapshottableParentId(hdfsLocation.getSnapshottableParentId() != null ? hdfsLocation.getSnapshottableParentId() : 0)
                    .build());
        }

        return builder.build();
    }

    /**
     * Converts in the opposite direction, despite sharing the name. Unlike the other overload it
     * copies the id, but only when it is non-zero, since 0 is the proto value of an unset number.
     */
    public static com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation toHdfsLocationWithoutId(HdfsLocation hdfsLocation, ManagedClusterId managedClusterId) {
        var builder = com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation.builder();

        if (hdfsLocation.getId() != 0) {
            builder.id(hdfsLocation.getId());
        }

        // A null cluster id leaves clusterId unset.
        if (managedClusterId != null) {
            builder.clusterId(ManagedClusterMapper.toClusterId(managedClusterId));
        }

        if (hdfsLocation.hasPathInfo()) {
            var pathInfo = hdfsLocation.getPathInfo();
            builder.path(pathInfo.getPath())
                    .fileSize(grpcToJava(pathInfo.getFileSize()));

            // ACL fields are copied only when the sub-message exists; empty strings filled in by
            // the sender arrive as empty strings, not null.
            if (pathInfo.hasAclInfo()) {
                builder.userName(pathInfo.getAclInfo().getUserName())
                        .groupName(pathInfo.getAclInfo().getGroupName())
                        .permission(pathInfo.getAclInfo().getPermission());
            }
        }

        // Both times are converted whenever the group exists, including one the sender filled with
        // the default Timestamp.
        if (hdfsLocation.hasAccessInfo()) {
            var accessInfo = hdfsLocation.getAccessInfo();
            builder.accessTime(toLocalDateTime(accessInfo.getAccessTime()))
                    .modificationTime(toLocalDateTime(accessInfo.getModificationTime()));
        }

        if (hdfsLocation.hasBlockInfo()) {
            var blockInfo = hdfsLocation.getBlockInfo();
            builder.replication(grpcToJava(blockInfo.getReplication()))
                    .preferredBlockSize(grpcToJava(blockInfo.getPreferredBlockSize()))
                    .blocksCount(grpcToJava(blockInfo.getBlocksCount()));
        }

        if (hdfsLocation.hasQuotaInfo()) {
            var quoteInfo = hdfsLocation.getQuotaInfo();

            builder.dsQuota(grpcToJava(quoteInfo.getDsQuota()))
                    .nsQuota(grpcToJava(quoteInfo.getNsQuota()));
        }

        if (hdfsLocation.hasSnapshottableInfo()) {
            var snapshottableInfo = hdfsLocation.getSnapshottableInfo();

            // Values the sender defaulted to false and 0 come back as false and 0, not null.
            builder.snapshottable(snapshottableInfo.getSnapshottable())
                    .snapshottableParentId(snapshottableInfo.getSnapshottableParentId());
        }

        return builder.build();
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise there is one entry per
     * snapshot, in input order.
     */
    public static List<SnapshotInfo> targetBaseSnapshotInfos(List<HdfsSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            return List.of();
        }

        // A null element maps to a null entry, and Stream.toList keeps it.
        return snapshots.stream()
                .map(HdfsLocationMapper::targetBaseSnapshotInfo)
                .toList();
    }

    /**
     * Builds one SnapshotInfo, defaulting a null id to 0 and a null name to an empty string.
     */
    private static SnapshotInfo targetBaseSnapshotInfo(HdfsSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }

        var builder = SnapshotInfo.newBuilder()
                .setSnapshotId(Objects.requireNonNullElse(snapshot.getId(), 0L))
                .setSnapshotName(Objects.requireNonNullElse(snapshot.getName(), ""));

        // The detail is only sent when createdBy or createdTime is set.
        if (snapshot.getCreatedBy() != null || snapshot.getCreatedTime() != null) {
            // createdBy falls back to an empty string, while a null createdTime is left unset so
            // the receiver can test hasCreatedTime.
            var snapshotInfoDetailBuilder = SnapshotInfoDetail.newBuilder()
                    .setCreatedBy(Objects.requireNonNullElse(snapshot.getCreatedBy(), ""));
            if (snapshot.getCreatedTime() != null) {
                snapshotInfoDetailBuilder.setCreatedTime(toGrpcTimestamp(snapshot.getCreatedTime()));
            }

            builder.setSnapshotInfoDetail(snapshotInfoDetailBuilder.build());
        }
        // Each change event becomes an FsAction. A null id becomes 0, a null payload or action
        // type becomes an empty string, and a null completion time becomes the default Timestamp.
        if (snapshot.getSnapshotChangeEvents() != null) {
            builder.addAllSnapshotActions(snapshot.getSnapshotChangeEvents().stream().map(s -> {
                var fsactionBuilder = FsAction.newBuilder()
                        .setActionId(s.getId() != null ? s.getId() : 0L)
                        .setPayload(Optional.ofNullable(s.getPayload()).orElse(""))
                        .setActionType(s.getActionType() != null ? s.getActionType().name() : "")
                        .setCompletedAt(s.getCompletedAt() != null ? toGrpcTimestamp(s.getCompletedAt()) : Timestamp.getDefaultInstance());

                return fsactionBuilder.build();
            }).toList());
        }
        // Sent only when the snapshottable id exists. The storage id comes from it and defaults to
        // 0. The path comes from the linked location and falls back to an empty string when the
        // location or its path is missing.
        if (snapshot.getSnapshottableId() != null) {
            String path = "";
            if (snapshot.getSnapshottableHdfsLocation() != null && snapshot.getSnapshottableHdfsLocation().getPath() != null) {
                path = snapshot.getSnapshottableHdfsLocation().getPath();
            }
            builder.setSnapshottableInfoDetail(SnapshottableInfoDetail.newBuilder()
                    .setSnapshottableStorageId(snapshot.getSnapshottableId().getRefSnapshotStorageId() != null ? snapshot.getSnapshottableId().getRefSnapshotStorageId() : 0L)
                    .setSnapshottableLocationName(path)
                    .build());
        }
        return builder.build();
    }

    /**
     * Reverses targetBaseSnapshotInfo; null input returns null.
     */
    public static HdfsSnapshot toHdfsSnapshot(SnapshotInfo snapshotInfo) {
        if (snapshotInfo == null) {
            return null;
        }

        var builder = HdfsSnapshot.builder()
                .id(snapshotInfo.getSnapshotId())
                .name(snapshotInfo.getSnapshotName());

        // createdTime is read only when hasCreatedTime is true, which matches the sender leaving
        // it unset when null.
        if (snapshotInfo.hasSnapshotInfoDetail()) {
            builder.createdBy(snapshotInfo.getSnapshotInfoDetail().getCreatedBy());
            if (snapshotInfo.getSnapshotInfoDetail().hasCreatedTime()) {
                builder.createdTime(toLocalDateTime(snapshotInfo.getSnapshotInfoDetail().getCreatedTime()));
            }
        }

        // Undoes the FsAction defaults: action id 0, an empty action type and a missing completion
        // time all become null. Any other action type must match an FSActionType constant name
        // exactly, or valueOf throws IllegalArgumentException. The payload is kept raw and also
        // passed to JsonUtils.deserializePayload with HdfsSnapshot as the target type. With no
        // actions the result is an empty list, never null.
        builder.snapshotChangeEvents(snapshotInfo.getSnapshotActionsList().stream()
                .<SnapshotChangeEvent>map(s -> SnapshotChangeEvent.builder()
                        .id(s.getActionId() != 0 ? s.getActionId() : null)
                        .payload(s.getPayload())
                        .payloadEntity(JsonUtils.deserializePayload(s.getPayload(), HdfsSnapshot.class))
                        .actionType(!s.getActionType().isEmpty() ? FSActionType.valueOf(s.getActionType()) : null)
                        .completedAt(s.hasCompletedAt() ? toLocalDateTime(s.getCompletedAt()) : null)
                        .build()).toList());

        // A location object is always attached, even when the message has no snapshottable detail;
        // in that case its id and path are both null. The storage id lands in the location's id,
        // not in a snapshottable id object as on the sending side.
        builder.snapshottableHdfsLocation(com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation.builder()
                .id(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableStorageId() : null)
                .path(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableLocationName() : null)
                .build());

        return builder.build();
    }
}
