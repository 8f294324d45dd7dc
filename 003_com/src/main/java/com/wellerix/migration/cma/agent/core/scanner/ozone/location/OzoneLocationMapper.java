/*
 * Converts Ozone location and snapshot records between the gRPC messages exchanged with the master
 * and the domain entities, in both directions, through static methods only. Going to gRPC, null
 * entity fields become 0 or empty strings and are grouped into nested path, ACL, access, block and
 * quota sections, with change events mapped one by one through toFsAction. Coming back, zero ids
 * turn into null, nested sections are read only when the message marks them present, and each
 * change event is linked to the location id and has its JSON payload deserialized. Snapshot lists
 * are mapped the same way by targetBaseSnapshotInfos and reversed one at a time by
 * toOzoneSnapshot. No state is kept between calls.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.location;

import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.BlockInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.OzoneLocation;
import com.wellerix.migration.cma.master_agent.v1.PathInfo;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfo;
import com.wellerix.migration.cma.master_agent.v1.SnapshotInfoDetail;
import com.wellerix.migration.cma.master_agent.v1.SnapshottableInfoDetail;
import com.google.protobuf.Timestamp;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.hibernate.Hibernate;

/**
 * Utility class responsible for mapping OzoneLocation between gRPC message and Hibernate entity representations.
 */
public class OzoneLocationMapper {

    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private OzoneLocationMapper() {
    }

    /**
     * Entity to gRPC. A null entity yields the default message, whose id of 0 the reverse mapping
     * turns back into a null id.
     */
    public static OzoneLocation toOzoneLocation(com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation ozoneLocation) {
        if (ozoneLocation == null) {
            return OzoneLocation.getDefaultInstance();
        }

        // Protobuf setters reject null, so each nullable field gets a fallback: a null id or
        // bucket namespace id becomes 0L.
        OzoneLocation.Builder ozoneLocationBuilder = OzoneLocation.newBuilder()
                .setId(Optional.ofNullable(ozoneLocation.getId()).orElse(0L))
                .setBucketNamespaceId(Optional.ofNullable(ozoneLocation.getBucketNamespaceId())
                        .orElse(0L));

        PathInfo.Builder pathInfoBuilder = PathInfo.newBuilder()
                .setPath(Optional.ofNullable(ozoneLocation.getPath()).orElse(""))
                .setFileSize(GrpcUtils.javaToGrpc(ozoneLocation.getFileSize()));

        // Null ACL strings are sent as "", so the receiver gets "" and not null for a missing
        // user, group or permission.
        AclInfo.Builder aclInfoBuilder = AclInfo.newBuilder()
                .setUserName(Optional.ofNullable(ozoneLocation.getUserName()).orElse(""))
                .setGroupName(Optional.ofNullable(ozoneLocation.getGroupName()).orElse(""))
                .setPermission(Optional.ofNullable(ozoneLocation.getPermission()).orElse(""));

        // Inner messages are built before the outer ones because build() fixes a message's
        // contents; later builder changes would not reach the parent.
        pathInfoBuilder.setAclInfo(aclInfoBuilder.build());
        ozoneLocationBuilder.setPathInfo(pathInfoBuilder.build());

        AccessInfo.Builder accessInfoBuilder = AccessInfo.newBuilder()
                .setAccessTime(DateUtils.toGrpcTimestamp(ozoneLocation.getAccessTime()))
                .setModificationTime(DateUtils.toGrpcTimestamp(ozoneLocation.getModificationTime()));

        ozoneLocationBuilder.setAccessInfo(accessInfoBuilder.build());

        // Block info is attached only when at least one of replication, preferred block size or
        // block count is non-null, so the receiver's hasBlockInfo() stays false for entries with
        // no block data and those entity fields stay unset.
        if (ozoneLocation.getReplication() != null || ozoneLocation.getPreferredBlockSize() != null
                || ozoneLocation.getBlocksCount() != null) {


            BlockInfo.Builder blockInfoBuilder = BlockInfo.newBuilder()
                    .setReplication(GrpcUtils.javaToGrpc(ozoneLocation.getReplication()))
                    .setPreferredBlockSize(GrpcUtils.javaToGrpc(ozoneLocation.getPreferredBlockSize()))
                    .setBlocksCount(GrpcUtils.javaToGrpc(ozoneLocation.getBlocksCount()));

            ozoneLocationBuilder.setBlockInfo(blockInfoBuilder.build());
        }

        // Used namespace and used bytes are always sent as 0; the reverse mapping reads back only
        // the namespace and disk-space quotas.
        QuotaInfo.Builder quotaInfoBuilder = QuotaInfo.newBuilder()
                .setNsQuota(GrpcUtils.javaToGrpc(ozoneLocation.getNsQuota()))
                .setDsQuota(GrpcUtils.javaToGrpc(ozoneLocation.getDsQuota()))
                .setUsedNamespace(0L)
                .setUsedBytes(0L);

        ozoneLocationBuilder.setQuotaInfo(quotaInfoBuilder.build());

        // Streaming over an uninitialized lazy Hibernate collection would load it, and outside an
        // open session that load fails, so uninitialized event collections are skipped and the
        // message then carries no change events.
        if (Hibernate.isInitialized(ozoneLocation.getOzoneLocationChangeEvents())) {
            if (ozoneLocation.getOzoneLocationChangeEvents() != null) {
                List<FsAction> changeEventInfos = ozoneLocation.getOzoneLocationChangeEvents().stream()
                        .map(OzoneLocationMapper::toFsAction)
                        .toList();

                ozoneLocationBuilder.addAllChangeEvents(changeEventInfos);
            }
        }

        return ozoneLocationBuilder.build();
    }

    /**
     * Maps one change event; the event itself must be non-null. The action type is sent as the
     * enum name and "" when absent, and the reverse mapping parses it with
     * FSActionType.fromString.
     */
    public static FsAction toFsAction(OzoneLocationChangeEvent changeEvent) {
        FsAction.Builder eventInfoBuilder = FsAction.newBuilder();
        eventInfoBuilder.setActionId(Optional.ofNullable(changeEvent.getId()).orElse(0L));
        eventInfoBuilder.setActionType(changeEvent.getActionType() != null ? changeEvent.getActionType().name() : "");
        eventInfoBuilder.setPayload(Optional.ofNullable(changeEvent.getPayload()).orElse(""));
        eventInfoBuilder.setCompletedAt(DateUtils.toGrpcTimestamp(changeEvent.getCompletedAt()));

        return eventInfoBuilder.build();
    }

    /**
     * gRPC to entity. An id of 0 means unset and becomes null, so a message built from a null
     * entity gives an entity with null id and null bucket namespace id.
     */
    public static com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation toOzoneLocation(OzoneLocation ozoneLocation) {
        Long ozoneLocationId = ozoneLocation.getId() != 0 ? ozoneLocation.getId() : null;

        // Events are converted first so that each one carries the resolved location id; with id 0
        // every event gets a null locationId.
        List<OzoneLocationChangeEvent> changeEvents = ozoneLocation.getChangeEventsList().stream()
                .map(fsAction -> toOzoneLocationChangeEvent(fsAction, ozoneLocationId))
                .toList();

        com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation.OzoneLocationBuilder<?, ?> ozoneLocationBuilder =
                com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation.builder()
                        .bucketNamespaceId(ozoneLocation.getBucketNamespaceId() != 0 ?
                                ozoneLocation.getBucketNamespaceId() : null)
                        .id(ozoneLocationId);

        // Path and ACL fields are copied only when their sections are present; an empty path sent
        // as "" stays "" and is not turned into null.
        if (ozoneLocation.hasPathInfo()) {
            PathInfo pathInfo = ozoneLocation.getPathInfo();

            ozoneLocationBuilder
                    .path(pathInfo.getPath())
                    .fileSize(GrpcUtils.grpcToJava(pathInfo.getFileSize()));

            if (pathInfo.hasAclInfo()) {
                ozoneLocationBuilder
                        .userName(pathInfo.getAclInfo().getUserName())
                        .groupName(pathInfo.getAclInfo().getGroupName())
                        .permission(pathInfo.getAclInfo().getPermission());
            }
        }

        // Access and modification times are both read from the access section, which the forward
        // mapping always sets.
        if (ozoneLocation.hasAccessInfo()) {
            AccessInfo accessInfo = ozoneLocation.getAccessInfo();
            ozoneLocationBuilder
                    .accessTime(DateUtils.toLocalDateTime(accessInfo.getAccessTime()))
                    .modificationTime(DateUtils.toLocalDateTime(accessInfo.getModificationTime()));
        }

        // Without a block section the replication, block size and block count remain unset on the
        // entity.
        if (ozoneLocation.hasBlockInfo()) {
            BlockInfo blockInfo = ozoneLocation.getBlockInfo();
            ozoneLocationBuilder
                    .replication(GrpcUtils.grpcToJava(blockInfo.getReplication()))
                    .preferredBlockSize(GrpcUtils.grpcToJava(blockInfo.getPreferredBlockSize()))
                    .blocksCount(GrpcUtils.grpcToJava(blockInfo.getBlocksCount()));
        }

        // Only the disk-space and namespace quotas are restored; used namespace and used bytes
        // have no entity fields here.
        if (ozoneLocation.hasQuotaInfo()) {
            QuotaInfo quotaInfo = ozoneLocation.getQuotaInfo();
            ozoneLocationBuilder
                    .dsQuota(GrpcUtils.grpcToJava(quotaInfo.getDsQuota()))
                    .nsQuota(GrpcUtils.grpcToJava(quotaInfo.getNsQuota()));
        }

        // The event list is always set, so a message without events yields an empty list and not
        // null.
        ozoneLocationBuilder.ozoneLocationChangeEvents(changeEvents);

        return ozoneLocationBuilder.build();
    }

    /**
     * A zero action id becomes null. The raw payload is kept, and it is also deserialized as an
     * OzoneLocation into payloadEntity.
     */
    public static OzoneLocationChangeEvent toOzoneLocationChangeEvent(FsAction fsAction, Long ozoneLocationId) {
        return OzoneLocationChangeEvent.builder()
                .id(fsAction.getActionId() != 0 ? fsAction.getActionId() : null)
                .locationId(ozoneLocationId)
                .actionType(FSActionType.fromString(fsAction.getActionType()))
                .payload(fsAction.getPayload())
                .payloadEntity(JsonUtils.deserializePayload(
                        fsAction.getPayload(),
                        com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation.class))
                .completedAt(DateUtils.toLocalDateTime(fsAction.getCompletedAt()))
                .build();
    }

    /**
     * A null or empty input gives an empty immutable list; otherwise the result has one entry per
     * snapshot, and a null snapshot becomes a null entry because Stream.toList allows nulls.
     */
    public static List<SnapshotInfo> targetBaseSnapshotInfos(List<OzoneSnapshot> snapshots) {
        if (snapshots == null || snapshots.isEmpty()) {
            return List.of(); // no snapshots provided
        }

        return snapshots.stream()
                .map(OzoneLocationMapper::targetBaseSnapshotInfo)
                .toList();
    }

    /**
     * Builds one snapshot message; id and name fall back to 0 and "" because protobuf setters
     * reject null.
     */
    private static SnapshotInfo targetBaseSnapshotInfo(OzoneSnapshot baseSnapshot) {
        if (baseSnapshot == null) {
            return null;
        }

        SnapshotInfo.Builder snapshotInfoBuilder = SnapshotInfo.newBuilder()
                .setSnapshotId(Objects.requireNonNullElse(baseSnapshot.getId(), 0L))
                .setSnapshotName(Objects.requireNonNullElse(baseSnapshot.getName(), ""));

        // Check if we have any detail data to set
        if (baseSnapshot.getCreatedBy() != null || baseSnapshot.getCreatedTime() != null) {
            // The detail section is added when either creator or creation time is known; createdBy
            // falls back to "".
            SnapshotInfoDetail.Builder snapshotDetailBuilder = SnapshotInfoDetail.newBuilder()
                    .setCreatedBy(Objects.requireNonNullElse(baseSnapshot.getCreatedBy(), ""));

            // Creation time is set only when known, so the receiver's hasCreatedTime() reflects
            // whether a time existed.
            if (baseSnapshot.getCreatedTime() != null) {
                snapshotDetailBuilder.setCreatedTime(DateUtils.toGrpcTimestamp(baseSnapshot.getCreatedTime()));
            }

            snapshotInfoBuilder.setSnapshotInfoDetail(snapshotDetailBuilder.build());
        }

        // Map snapshot actions if they exist
        if (baseSnapshot.getSnapshotChangeEvents() != null) {
            // Each snapshot change event becomes an FsAction with the same 0 and "" fallbacks as
            // toFsAction; a missing completion time is sent as the default Timestamp.
            snapshotInfoBuilder.addAllSnapshotActions(
                    baseSnapshot.getSnapshotChangeEvents().stream()
                            .map(action -> {
                                FsAction.Builder actionBuilder = FsAction.newBuilder()
                                        .setActionId(action.getId() != null ? action.getId() : 0L)
                                        .setPayload(Optional.ofNullable(action.getPayload()).orElse(""))
                                        .setActionType(action.getActionType() != null ? action.getActionType().name() : "")
                                        .setCompletedAt(action.getCompletedAt() != null ?
                                                DateUtils.toGrpcTimestamp(action.getCompletedAt()) :
                                                Timestamp.getDefaultInstance());
                                return actionBuilder.build();
                            })
                            .toList()
            );
        }

        // Map snapshottable info detail if it exists
        if (baseSnapshot.getSnapshottableId() != null) {
            // The location name stays "" unless both the namespace and its name are non-null.
            String bucketNamespaceName = "";
            if (baseSnapshot.getSnapshottableBucketNamespace() != null &&
                baseSnapshot.getSnapshottableBucketNamespace().getName() != null) {
                bucketNamespaceName = baseSnapshot.getSnapshottableBucketNamespace().getName();
            }

            // The storage id comes from the snapshottable id's reference storage id, or 0 when
            // that is null.
            snapshotInfoBuilder.setSnapshottableInfoDetail(
                    SnapshottableInfoDetail.newBuilder()
                            .setSnapshottableStorageId(baseSnapshot.getSnapshottableId().getRefSnapshotStorageId() != null ?
                                    baseSnapshot.getSnapshottableId().getRefSnapshotStorageId() : 0L)
                            .setSnapshottableLocationName(bucketNamespaceName)
                            .build()
            );
        }

        return snapshotInfoBuilder.build();
    }

    /**
     * gRPC to snapshot entity. Unlike the location mapping, id and name are copied as they are, so
     * an id of 0 stays 0.
     */
    public static OzoneSnapshot toOzoneSnapshot(SnapshotInfo snapshotInfo) {
        if (snapshotInfo == null) {
            return null;
        }

        OzoneSnapshot.OzoneSnapshotBuilder<?, ?> ozoneSnapshotBuilder = OzoneSnapshot.builder()
                .id(snapshotInfo.getSnapshotId())
                .name(snapshotInfo.getSnapshotName());

        if (snapshotInfo.hasSnapshotInfoDetail()) {
            ozoneSnapshotBuilder.createdBy(snapshotInfo.getSnapshotInfoDetail().getCreatedBy());
            if (snapshotInfo.getSnapshotInfoDetail().hasCreatedTime()) {
                ozoneSnapshotBuilder.createdTime(DateUtils.toLocalDateTime(snapshotInfo.getSnapshotInfoDetail().getCreatedTime()));
            }
        }

        // Each action gets a null id when the id is 0 and a null completion time when none is
        // present. A non-empty action type goes through FSActionType.valueOf, which needs the
        // exact enum name the sender wrote with name() and throws IllegalArgumentException
        // otherwise. The payload is deserialized as an OzoneSnapshot.
        ozoneSnapshotBuilder.snapshotChangeEvents(snapshotInfo.getSnapshotActionsList().stream().<SnapshotChangeEvent>map(
                snapshot -> SnapshotChangeEvent.builder()
                        .id(snapshot.getActionId() != 0 ? snapshot.getActionId() : null)
                        .payload(snapshot.getPayload())
                        .payloadEntity(JsonUtils.deserializePayload(
                                snapshot.getPayload(),
                                OzoneSnapshot.class))
                        .actionType(!snapshot.getActionType().isEmpty() ? FSActionType.valueOf(snapshot.getActionType()) : null)
                        .completedAt(snapshot.hasCompletedAt() ? DateUtils.toLocalDateTime(snapshot.getCompletedAt()) : null)
                        .build()
        ).toList());

        // A BucketNamespace is always attached, even without a snapshottable section, in which
        // case its id and name are null; when the section is present its id is the snapshottable
        // storage id.
        ozoneSnapshotBuilder.snapshottableBucketNamespace(BucketNamespace.builder()
                .id(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableStorageId() : null)
                .name(snapshotInfo.hasSnapshottableInfoDetail() ? snapshotInfo.getSnapshottableInfoDetail().getSnapshottableLocationName() : null)
                .build());

        return ozoneSnapshotBuilder.build();
    }
}
