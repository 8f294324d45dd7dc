/*
 * Converts bucket namespace data both ways between the gRPC messages and the persistence entity,
 * including each bucket's change events. Reading a message, toBucketNamespace turns protobuf's
 * unset defaults (0 and empty string) into null for ids, volume name and usage counters, and maps
 * each FsAction through toBucketNamespaceChangeEvent with the parent id. Writing a message,
 * toBucketNamespaceInfo swaps nulls for 0 or "" because protobuf builder setters reject null, and
 * maps each event through toFsAction. Lazy Hibernate associations are written only when already
 * loaded, so mapping never forces a load.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessControlInfo;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketFeatureInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketPolicyInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;

import java.util.List;
import java.util.Optional;

import org.hibernate.Hibernate;

/**
 * Mapping logic between grpc Bucket namespace components and the bucket namespace entity.
 */
public class BucketNamespaceMapper {
    /**
     * All members are static, so the class is never instantiated.
     */
    private BucketNamespaceMapper() {
    }

    /**
     * Converts a BucketNamespaceInfo gRPC message to a BucketNamespace entity.
     *
     * @param bucketNamespaceInfo the gRPC bucket namespace info
     * @return a new BucketNamespace entity
     */
    public static BucketNamespace toBucketNamespace(BucketNamespaceInfo bucketNamespaceInfo) {
        // build the change events list
        Long id = bucketNamespaceInfo.getId() != 0 ? bucketNamespaceInfo.getId() : null;
        // The id is resolved first because every event is stamped with it. When the message id is
        // 0, each event gets a null bucketNamespaceId rather than 0.
        List<BucketNamespaceChangeEvent> changeEvents = bucketNamespaceInfo.getChangeEventsList()
                .stream()
                .map(fsAction -> toBucketNamespaceChangeEvent(fsAction, id))
                .toList();

        // build the volume namespace entity
        // only build the volume entity if we have at least name or id
        VolumeNamespace volumeEntity = null;
        // Proto3 scalars read 0 or "" when unset, so a volume entity is built only if one of them
        // is set. For example, id 7 with an empty name gives VolumeNamespace(id=7, name=null), and
        // both unset leaves volumeNamespace null.
        if (bucketNamespaceInfo.getVolumeNamespaceId() != 0 || !bucketNamespaceInfo.getVolumeName().isEmpty()) {
            volumeEntity = VolumeNamespace.builder()
                    .id(bucketNamespaceInfo.getVolumeNamespaceId() != 0 ? bucketNamespaceInfo.getVolumeNamespaceId() : null)
                    .name(!bucketNamespaceInfo.getVolumeName().isEmpty() ? bucketNamespaceInfo.getVolumeName() : null)
                    .build();
        }

        // Nested messages such as policy, feature and quota come back as default instances when
        // unset, so their getters never return null. Their empty strings and false values pass
        // through as they are. Id, volumeNamespaceId, usedBytes and usedNamespace map 0 to null,
        // so a real zero and an unset value both become null.
        return BucketNamespace.builder()
                .id(id)
                .name(bucketNamespaceInfo.getName())
                .volumeNamespaceId(bucketNamespaceInfo.getVolumeNamespaceId() != 0 ? bucketNamespaceInfo.getVolumeNamespaceId() : null)
                .volumeNamespace(volumeEntity)
                .owner(bucketNamespaceInfo.getAccessControlInfo().getOwner())
                .creationTime(DateUtils.toLocalDateTime(bucketNamespaceInfo.getAccessInfo().getCreationTime()))
                .modificationTime(DateUtils.toLocalDateTime(bucketNamespaceInfo.getAccessInfo().getModificationTime()))
                .encryption(bucketNamespaceInfo.getBucketPolicyInfo().getEncryption())
                .replicationFactor(bucketNamespaceInfo.getBucketPolicyInfo().getReplicationFactor())
                .replicationType(bucketNamespaceInfo.getBucketPolicyInfo().getReplicationType())
                .storageTypeClass(bucketNamespaceInfo.getBucketPolicyInfo().getStorageTypeClass())
                .bucketLayout(bucketNamespaceInfo.getBucketFeatureInfo().getBucketLayout())
                .versioningEnabled(bucketNamespaceInfo.getBucketFeatureInfo().getVersioningEnabled())
                .snapshottable(bucketNamespaceInfo.getBucketFeatureInfo().getSnapshottable())
                .nsQuota(GrpcUtils.grpcToJava(bucketNamespaceInfo.getQuotaInfo().getNsQuota()))
                .dsQuota(GrpcUtils.grpcToJava(bucketNamespaceInfo.getQuotaInfo().getDsQuota()))
                .usedBytes(bucketNamespaceInfo.getQuotaInfo().getUsedBytes() != 0 ? bucketNamespaceInfo.getQuotaInfo().getUsedBytes() : null)
                .usedNamespace(bucketNamespaceInfo.getQuotaInfo().getUsedNamespace() != 0 ? bucketNamespaceInfo.getQuotaInfo().getUsedNamespace() : null)
                .tagsMetadata(bucketNamespaceInfo.getTagsMetadata())
                .bucketNamespaceChangeEvents(changeEvents)
                .build();
    }

    /**
     * Converts a gRPC FsAction to a BucketNamespaceChangeEvent entity.
     *
     * @param fsAction the gRPC file system action
     * @param bucketNamespaceId the bucket namespace ID
     * @return a new BucketNamespaceChangeEvent entity
     */
    public static BucketNamespaceChangeEvent toBucketNamespaceChangeEvent(FsAction fsAction, Long bucketNamespaceId) {
        // The payload is kept as raw JSON and also parsed by JsonUtils into a BucketNamespace. The
        // action type string is the enum name written by toFsAction. An actionId of 0 becomes a
        // null id.
        return  BucketNamespaceChangeEvent.builder()
                .id(fsAction.getActionId() != 0 ? fsAction.getActionId() : null)
                .bucketNamespaceId(bucketNamespaceId)
                .actionType(FSActionType.fromString(fsAction.getActionType()))
                .payload(fsAction.getPayload())
                .payloadEntity(JsonUtils.deserializePayload(fsAction.getPayload(), BucketNamespace.class))
                .completedAt(DateUtils.toLocalDateTime(fsAction.getCompletedAt()))
                .build();
    }

    /**
     * Converts a BucketNamespace entity to a BucketNamespaceInfo gRPC message.
     *
     * @param bucketNamespace the bucket namespace entity
     * @return a new BucketNamespaceInfo gRPC message
     */
    public static BucketNamespaceInfo toBucketNamespaceInfo(BucketNamespace bucketNamespace) {

        // The null-to-default swaps mirror toBucketNamespace, which maps 0 back to null. So a null
        // id or volumeNamespaceId comes back as null after a round trip.
        BucketNamespaceInfo.Builder builder = BucketNamespaceInfo.newBuilder()
                .setId(Optional.ofNullable(bucketNamespace.getId()).orElse(0L))
                .setName(Optional.ofNullable(bucketNamespace.getName()).orElse(""))
                .setVolumeNamespaceId(Optional.ofNullable(bucketNamespace.getVolumeNamespaceId()).orElse(0L))
                .setTagsMetadata(Optional.ofNullable(bucketNamespace.getTagsMetadata()).orElse(""));

        // set the volume name if initialized and not null
        if (Hibernate.isInitialized(bucketNamespace.getVolumeNamespace())) {
            // isInitialized guards against an unloaded lazy proxy, and the null check is still
            // needed when no volume is attached. In either case volumeName stays at its proto
            // default "".
            if (bucketNamespace.getVolumeNamespace() != null) {
                builder.setVolumeName(Optional.ofNullable(bucketNamespace.getVolumeNamespace().getName()).orElse(""));
            }
        }

        // set the access control info
        AccessControlInfo.Builder accessControlBuilder = AccessControlInfo.newBuilder()
                .setOwner(Optional.ofNullable(bucketNamespace.getOwner()).orElse(""));
        builder.setAccessControlInfo(accessControlBuilder.build());

        // set the access info
        AccessInfo.Builder accessInfoBuilder = AccessInfo.newBuilder()
                .setCreationTime(DateUtils.toGrpcTimestamp(bucketNamespace.getCreationTime()))
                .setModificationTime(DateUtils.toGrpcTimestamp(bucketNamespace.getModificationTime()));
        builder.setAccessInfo(accessInfoBuilder.build());

        // set the bucket policy info
        BucketPolicyInfo.Builder policyBuilder = BucketPolicyInfo.newBuilder()
                .setEncryption(Optional.ofNullable(bucketNamespace.getEncryption()).orElse(""))
                .setReplicationFactor(Optional.ofNullable(bucketNamespace.getReplicationFactor()).orElse(""))
                .setReplicationType(Optional.ofNullable(bucketNamespace.getReplicationType()).orElse(""))
                .setStorageTypeClass(Optional.ofNullable(bucketNamespace.getStorageTypeClass()).orElse(""));
        builder.setBucketPolicyInfo(policyBuilder.build());

        // set the bucket feature info
        BucketFeatureInfo.Builder featureBuilder = BucketFeatureInfo.newBuilder()
                .setBucketLayout(Optional.ofNullable(bucketNamespace.getBucketLayout()).orElse(""));
        // Boolean flags are set only when non-null. A null therefore reaches the receiver as proto
        // false, and toBucketNamespace reads it back as false, not null.
        if (bucketNamespace.getVersioningEnabled() != null) {
            featureBuilder.setVersioningEnabled(bucketNamespace.getVersioningEnabled());
        }
        if (bucketNamespace.getSnapshottable() != null) {
            featureBuilder.setSnapshottable(bucketNamespace.getSnapshottable());
        }
        builder.setBucketFeatureInfo(featureBuilder.build());

        // set the quota info
        QuotaInfo.Builder quotaBuilder = QuotaInfo.newBuilder()
                .setNsQuota(GrpcUtils.javaToGrpc(bucketNamespace.getNsQuota()))
                .setDsQuota(GrpcUtils.javaToGrpc(bucketNamespace.getDsQuota()))
                .setUsedNamespace(Optional.ofNullable(bucketNamespace.getUsedNamespace()).orElse(0L))
                .setUsedBytes(Optional.ofNullable(bucketNamespace.getUsedBytes()).orElse(0L));
        // The quotas go through GrpcUtils.javaToGrpc, the counterpart of grpcToJava in
        // toBucketNamespace. Null usage counters are sent as 0 and read back as null.
        builder.setQuotaInfo(quotaBuilder.build());

        // set the change events
        if (Hibernate.isInitialized(bucketNamespace.getBucketNamespaceChangeEvents())) {
            // Same pattern as the volume: an unloaded lazy collection or a null list adds no
            // events, so the message carries an empty list.
            if (bucketNamespace.getBucketNamespaceChangeEvents() != null) {
                // Events keep the entity list's order; each is converted on its own by toFsAction.
                List<FsAction> changeEventInfos = bucketNamespace.getBucketNamespaceChangeEvents().stream()
                        .map(BucketNamespaceMapper::toFsAction)
                        .toList();
                builder.addAllChangeEvents(changeEventInfos);
            }
        }

        return builder.build();
    }

    /**
     * Converts a BucketNamespaceChangeEvent entity to a gRPC FsAction.
     *
     * @param changeEvent the bucket namespace change event entity
     * @return a new FsAction gRPC message
     */
    public static FsAction toFsAction(BucketNamespaceChangeEvent changeEvent) {
        // The event's bucketNamespaceId is not written. On the way back, toBucketNamespace
        // restores it from the parent message id.
        FsAction.Builder builder = FsAction.newBuilder();
        builder.setActionId(Optional.ofNullable(changeEvent.getId()).orElse(0L));
        // A null action type is sent as ""; otherwise the enum name() is the string that
        // FSActionType.fromString parses when reading.
        builder.setActionType(changeEvent.getActionType() != null ? changeEvent.getActionType().name() : "");
        builder.setPayload(Optional.ofNullable(changeEvent.getPayload()).orElse(""));
        // completedAt may be null on the entity; DateUtils.toGrpcTimestamp handles the conversion.
        builder.setCompletedAt(DateUtils.toGrpcTimestamp(changeEvent.getCompletedAt()));
        return builder.build();
    }
}
