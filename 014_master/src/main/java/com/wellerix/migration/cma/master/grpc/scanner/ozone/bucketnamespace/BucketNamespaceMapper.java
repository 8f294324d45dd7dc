/*
 * Converts Ozone bucket namespace data between the protobuf messages exchanged with agents and the
 * domain entities. Inbound, protobuf defaults such as a zero id or an empty volume name are read
 * as absent and become null. Outbound, null fields become protobuf defaults (0 or empty string),
 * and lazily loaded associations are copied only if already initialized. Only change events
 * without a completion time are sent. toBucketNamespace and toBucketNamespaceInfo are the two
 * directions, and toBucketNamespaceChangeEvent and toFsAction handle single change events.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessControlInfo;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketFeatureInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketNamespaceInfo;
import com.wellerix.migration.cma.master_agent.v1.BucketPolicyInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Hibernate;

public class BucketNamespaceMapper {
    /**
     * Holds static helpers only and is not instantiable.
     */
    private BucketNamespaceMapper() {
    }

    public static BucketNamespace toBucketNamespace(BucketNamespaceInfo bucketNamespaceInfo) {
        // A zero id means the message carries no id, so the entity gets null. The same value is
        // stamped onto every mapped change event.
        Long bucketNamespaceId = bucketNamespaceInfo.getId() != 0L ? bucketNamespaceInfo.getId() : null;
        // Stream.toList yields an unmodifiable list, so it is copied into an ArrayList to give the
        // entity a modifiable collection.
        List<BucketNamespaceChangeEvent> changeEvents = new ArrayList<>(bucketNamespaceInfo.getChangeEventsList().stream()
                .map(fsAction -> toBucketNamespaceChangeEvent(fsAction, bucketNamespaceId)).toList());

        VolumeNamespace volumeNamespace = null;
        // A volume is built when either the id or the name is present, and each part is null if
        // absent. Example: id 0 with name vol1 gives a volume with a null id and name vol1, while
        // id 0 with an empty name gives no volume.
        if (bucketNamespaceInfo.getVolumeNamespaceId() != 0L || !bucketNamespaceInfo.getVolumeName().isEmpty()) {
            volumeNamespace = VolumeNamespace.builder()
                    .id(bucketNamespaceInfo.getVolumeNamespaceId() != 0L ? bucketNamespaceInfo.getVolumeNamespaceId() : null)
                    .name(!bucketNamespaceInfo.getVolumeName().isEmpty() ? bucketNamespaceInfo.getVolumeName() : null)
                    .build();
        }

        // String fields such as name, owner and the policy values pass through as-is, so empty
        // strings stay empty rather than becoming null. A zero usedBytes or usedNamespace becomes
        // null.
        return BucketNamespace.builder()
                .id(bucketNamespaceId)
                .name(bucketNamespaceInfo.getName())
                .volumeNamespaceId(bucketNamespaceInfo.getVolumeNamespaceId() != 0L ? bucketNamespaceInfo.getVolumeNamespaceId() : null)
                .volumeNamespace(volumeNamespace)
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
                .usedBytes(bucketNamespaceInfo.getQuotaInfo().getUsedBytes() != 0L ? bucketNamespaceInfo.getQuotaInfo().getUsedBytes() : null)
                .usedNamespace(bucketNamespaceInfo.getQuotaInfo().getUsedNamespace() != 0L ? bucketNamespaceInfo.getQuotaInfo().getUsedNamespace() : null)
                .tagsMetadata(bucketNamespaceInfo.getTagsMetadata())
                .bucketNamespaceChangeEvents(changeEvents)
                .build();
    }

    /**
     * The raw payload is kept and is also deserialized into a BucketNamespace. A zero action id
     * becomes null.
     */
    public static BucketNamespaceChangeEvent toBucketNamespaceChangeEvent(FsAction fsAction, Long bucketNamespaceId) {
        return BucketNamespaceChangeEvent.builder()
                .id(fsAction.getActionId() != 0L ? fsAction.getActionId() : null)
                .bucketNamespaceId(bucketNamespaceId)
                .actionType(FSActionType.fromString(fsAction.getActionType()))
                .payload(fsAction.getPayload())
                .payloadEntity(JsonUtils.deserializePayload(fsAction.getPayload(), BucketNamespace.class))
                .completedAt(DateUtils.toLocalDateTime(fsAction.getCompletedAt()))
                .build();
    }

    /**
     * Builds a reply carrying only id and name, with a null id sent as 0 and a null name as an
     * empty string.
     */
    public static BucketNamespaceInfo toBucketNamespaceWithOnlyNameInfo(BucketNamespace bucketNamespace) {
        return BucketNamespaceInfo.newBuilder()
                .setId(Optional.ofNullable(bucketNamespace.getId()).orElse(0L))
                .setName(Optional.ofNullable(bucketNamespace.getName()).orElse(""))
                .build();
    }

    /**
     * Protobuf setters reject null, so every nullable field is defaulted through Optional before
     * it is set.
     */
    public static BucketNamespaceInfo toBucketNamespaceInfo(BucketNamespace bucketNamespace) {
        BucketNamespaceInfo.Builder builder = BucketNamespaceInfo.newBuilder()
                .setId(Optional.ofNullable(bucketNamespace.getId()).orElse(0L))
                .setName(Optional.ofNullable(bucketNamespace.getName()).orElse(""))
                .setVolumeNamespaceId(Optional.ofNullable(bucketNamespace.getVolumeNamespaceId()).orElse(0L))
                .setTagsMetadata(Optional.ofNullable(bucketNamespace.getTagsMetadata()).orElse(""));

        // The volume name is read only when the association is already initialized, so mapping
        // does not trigger a lazy load. Otherwise volumeName stays empty.
        if (Hibernate.isInitialized(bucketNamespace.getVolumeNamespace()) && bucketNamespace.getVolumeNamespace() != null) {
            builder.setVolumeName(Optional.ofNullable(bucketNamespace.getVolumeNamespace().getName()).orElse(""));
        }

        AccessControlInfo.Builder accessControlBuilder = AccessControlInfo.newBuilder()
                .setOwner(Optional.ofNullable(bucketNamespace.getOwner()).orElse(""));
        builder.setAccessControlInfo(accessControlBuilder.build());

        AccessInfo.Builder accessInfoBuilder = AccessInfo.newBuilder();
        // Timestamps are set only when present. An absent time leaves the field unset in the
        // message.
        Optional.ofNullable(bucketNamespace.getCreationTime())
                .map(DateUtils::toGrpcTimestamp)
                .ifPresent(accessInfoBuilder::setCreationTime);
        Optional.ofNullable(bucketNamespace.getModificationTime())
                .map(DateUtils::toGrpcTimestamp)
                .ifPresent(accessInfoBuilder::setModificationTime);

        builder.setAccessInfo(accessInfoBuilder.build());

        BucketPolicyInfo.Builder policyBuilder = BucketPolicyInfo.newBuilder()
                .setEncryption(Optional.ofNullable(bucketNamespace.getEncryption()).orElse(""))
                .setReplicationFactor(Optional.ofNullable(bucketNamespace.getReplicationFactor()).orElse(""))
                .setReplicationType(Optional.ofNullable(bucketNamespace.getReplicationType()).orElse(""))
                .setStorageTypeClass(Optional.ofNullable(bucketNamespace.getStorageTypeClass()).orElse(""));
        builder.setBucketPolicyInfo(policyBuilder.build());

        BucketFeatureInfo.Builder featureBuilder = BucketFeatureInfo.newBuilder()
                .setBucketLayout(Optional.ofNullable(bucketNamespace.getBucketLayout()).orElse(""));
        // The boolean flags are set only when non-null. A null leaves the protobuf default of
        // false.
        if (bucketNamespace.getVersioningEnabled() != null) {
            featureBuilder.setVersioningEnabled(bucketNamespace.getVersioningEnabled());
        }
        if (bucketNamespace.getSnapshottable() != null) {
            featureBuilder.setSnapshottable(bucketNamespace.getSnapshottable());
        }
        builder.setBucketFeatureInfo(featureBuilder.build());

        // Null used counts are sent as 0, which toBucketNamespace turns back into null.
        QuotaInfo.Builder quotaBuilder = QuotaInfo.newBuilder()
                .setNsQuota(GrpcUtils.javaToGrpc(bucketNamespace.getNsQuota()))
                .setDsQuota(GrpcUtils.javaToGrpc(bucketNamespace.getDsQuota()))
                .setUsedNamespace(Optional.ofNullable(bucketNamespace.getUsedNamespace()).orElse(0L))
                .setUsedBytes(Optional.ofNullable(bucketNamespace.getUsedBytes()).orElse(0L));
        builder.setQuotaInfo(quotaBuilder.build());

        // Only pending events, those with no completedAt, are sent, and only if the collection is
        // already loaded.
        if (Hibernate.isInitialized(bucketNamespace.getBucketNamespaceChangeEvents()) && bucketNamespace.getBucketNamespaceChangeEvents() != null) {
            List<FsAction> changeEventInfos = bucketNamespace.getBucketNamespaceChangeEvents().stream()
                    .filter(event -> event.getCompletedAt() == null)
                    .map(BucketNamespaceMapper::toFsAction)
                    .toList();
            builder.addAllChangeEvents(changeEventInfos);
        }

        return builder.build();
    }

    public static FsAction toFsAction(BucketNamespaceChangeEvent changeEvent) {
        FsAction.Builder builder = FsAction.newBuilder();
        builder.setActionId(Optional.ofNullable(changeEvent.getId()).orElse(0L));
        // A missing action type is sent as an empty string; otherwise the enum constant's name is
        // sent.
        builder.setActionType(changeEvent.getActionType() != null ? changeEvent.getActionType().name() : "");
        builder.setPayload(Optional.ofNullable(changeEvent.getPayload()).orElse(""));
        // completedAt goes to DateUtils unchanged. When called from toBucketNamespaceInfo it is
        // always null, because only pending events reach this point.
        builder.setCompletedAt(DateUtils.toGrpcTimestamp(changeEvent.getCompletedAt()));
        return builder.build();
    }
}
