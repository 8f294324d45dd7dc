/*
 * Converts volume namespace records three ways: protobuf VolumeNamespaceInfo messages into
 * VolumeNamespace domain objects, Ozone client volumes into VolumeNamespace, and VolumeNamespace
 * back into VolumeNamespaceInfo. Change events travel with them as FsAction messages, and the
 * message-level methods convert them one element at a time through their own pair of methods.
 * Protobuf has no null. The message-to-domain direction therefore turns 0 ids and counts into
 * null, and the domain-to-message direction replaces each null with 0 or "" before calling a
 * setter. Every member is static.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.volumenamespace;

import com.wellerix.migration.cma.agent.core.clusters.ManagedClusterMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneAgentUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.GrpcUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;
import com.wellerix.migration.cma.master_agent.v1.AccessControlInfo;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;

import org.apache.hadoop.ozone.client.OzoneVolume;
import org.hibernate.Hibernate;

/**
 * Mapper class for converting between
 * VolumeNamespace domain objects and protobuf messages.
 */
public class VolumeNamespaceMapper {

    private VolumeNamespaceMapper() {
        // Private constructor to prevent instantiation
    }

    /**
     * Converts a protobuf VolumeNamespaceInfo to a VolumeNamespace domain object.
     *
     * @param volumeNamespaceInfo the protobuf VolumeNamespaceInfo to convert
     * @return the corresponding VolumeNamespace domain object
     */
    public static VolumeNamespace toVolumeNamespace(VolumeNamespaceInfo volumeNamespaceInfo) {
        // Protobuf reports an unset int64 as 0, so 0 becomes null: an id of 0 yields a domain
        // object with no id, while 42 stays 42. The same value is handed to every change event as
        // its parent id.
        Long volumeNamespaceId = volumeNamespaceInfo.getId() == 0 ? null : volumeNamespaceInfo.getId();
        // Each FsAction becomes a change event linked to the id computed above. An empty event
        // list yields an empty immutable list, not null.
        List<VolumeNamespaceChangeEvent> changeEvents = volumeNamespaceInfo.getChangeEventsList().stream()
                .map(fsAction -> toVolumeNamespaceChangeEvent(fsAction, volumeNamespaceId))
                .toList();

        // Nested messages are read through protobuf getters, which return default instances when a
        // field is unset. A message without access-control, access or quota info therefore gives
        // empty strings and zero values instead of throwing. refCount and usedNamespace follow the
        // same 0-to-null rule as the id.
        return VolumeNamespace.builder()
                .id(volumeNamespaceId)
                .clusterId(ManagedClusterMapper.toClusterId(volumeNamespaceInfo.getManagedClusterId()))
                .name(volumeNamespaceInfo.getName())
                .serviceId(volumeNamespaceInfo.getServiceId())
                .admin(volumeNamespaceInfo.getAccessControlInfo().getAdmin())
                .owner(volumeNamespaceInfo.getAccessControlInfo().getOwner())
                .userName(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getUserName())
                .groupName(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getGroupName())
                .permission(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getPermission())
                .creationTime(DateUtils.toLocalDateTime(volumeNamespaceInfo.getAccessInfo().getCreationTime()))
                .modificationTime(DateUtils.toLocalDateTime(volumeNamespaceInfo.getAccessInfo().getModificationTime()))
                .refCount(volumeNamespaceInfo.getAccessInfo().getRefCount() != 0 ? volumeNamespaceInfo.getAccessInfo().getRefCount() : null)
                .nsQuota(GrpcUtils.grpcToJava(volumeNamespaceInfo.getQuotaInfo().getNsQuota()))
                .dsQuota(GrpcUtils.grpcToJava(volumeNamespaceInfo.getQuotaInfo().getDsQuota()))
                .usedNamespace(volumeNamespaceInfo.getQuotaInfo().getUsedNamespace() != 0 ? volumeNamespaceInfo.getQuotaInfo().getUsedNamespace() : null)
                .tagsMetadata(volumeNamespaceInfo.getTagsMetadata())
                .volumeNamespaceChangeEvents(changeEvents)
                .build();
    }

    /**
     * Converts a protobuf FsAction to a VolumeNamespaceChangeEvent domain object.
     *
     * @param fsAction          the protobuf FsAction to convert
     * @param volumeNamespaceId the ID of the parent volume namespace
     * @return the corresponding VolumeNamespaceChangeEvent domain object
     */
    public static VolumeNamespaceChangeEvent toVolumeNamespaceChangeEvent(FsAction fsAction, Long volumeNamespaceId) {
        // Reverse of toFsAction. An actionId of 0 becomes null, and the action type string goes
        // through FSActionType.fromString. The JSON payload is kept both as the raw string and
        // parsed into a VolumeNamespace as payloadEntity.
        return VolumeNamespaceChangeEvent.builder()
                .id(fsAction.getActionId() != 0 ? fsAction.getActionId() : null)
                .volumeNamespaceId(volumeNamespaceId)
                .actionType(FSActionType.fromString(fsAction.getActionType()))
                .payload(fsAction.getPayload())
                .payloadEntity(JsonUtils.deserializePayload(fsAction.getPayload(), VolumeNamespace.class))
                .completedAt(DateUtils.toLocalDateTime(fsAction.getCompletedAt()))
                .build();
    }

    /**
     * Maps every Ozone volume with the same cluster and service id. The single-volume overload
     * returns null for a null volume, and Stream.toList accepts nulls, so a null input element
     * gives a null output element at the same position.
     */
    public static List<VolumeNamespace> toVolumeNamespaces(List<OzoneVolume> ozoneVolumes,
                                                           ClusterPK clusterId,
                                                           String serviceId) {
        return ozoneVolumes.stream()
                .map(ozoneVolume -> toVolumeNamespace(ozoneVolume, clusterId, serviceId))
                .toList();
    }

    /**
     * Converts in the JVM default zone, so the same Ozone instant can give different wall-clock
     * values on agents running in different zones. A null instant gives null.
     */
    private static LocalDateTime toLocalDateTime(Instant instant) {
        return Optional.ofNullable(instant)
                .map(i -> LocalDateTime.ofInstant(i, ZoneId.systemDefault()))
                .orElse(null);
    }

    /**
     * Builds a domain object from a live Ozone volume. OzoneAgentUtils.getPermission reduces the
     * ACLs to one user, group and permission, and the private toLocalDateTime converts the
     * timestamps. nsQuota takes the namespace quota and dsQuota the byte quota as reported, and
     * BucketNamespaceMapper.formatTagsMetadata formats the metadata. No id and no change events
     * are set.
     */
    public static VolumeNamespace toVolumeNamespace(OzoneVolume ozoneVolume,
                                                    ClusterPK clusterId,
                                                    String serviceId) {
        // A null volume yields null instead of throwing, so callers of either overload must allow
        // null results.
        if (ozoneVolume == null) {
            return null;
        }

        OzoneAgentUtils.LocationPermission locationPermission = OzoneAgentUtils.getPermission(ozoneVolume.getAcls(), false);

        return VolumeNamespace.builder()
                .clusterId(clusterId)
                .name(ozoneVolume.getName())
                .serviceId(serviceId)
                .admin(ozoneVolume.getAdmin())
                .owner(ozoneVolume.getOwner())
                .userName(locationPermission.userName())
                .groupName(locationPermission.groupName())
                .permission(locationPermission.permission())
                .creationTime(toLocalDateTime(ozoneVolume.getCreationTime()))
                .modificationTime(toLocalDateTime(ozoneVolume.getModificationTime()))
                .refCount(ozoneVolume.getRefCount())
                .nsQuota(ozoneVolume.getQuotaInNamespace())
                .dsQuota(ozoneVolume.getQuotaInBytes())
                .usedNamespace(ozoneVolume.getUsedNamespace())
                .tagsMetadata(BucketNamespaceMapper.formatTagsMetadata(ozoneVolume.getMetadata()))
                .build();
    }

    /**
     * Converts a VolumeNamespace domain object to a protobuf VolumeNamespaceInfo.
     *
     * @param volumeNamespace the VolumeNamespace domain object to convert
     * @return the corresponding protobuf VolumeNamespaceInfo
     */
    public static VolumeNamespaceInfo toVolumeNamespaceInfo(VolumeNamespace volumeNamespace) {
        // Protobuf setters reject null, so each nullable field is replaced with 0 or "" before it
        // reaches a setter. For example, a namespace with no id and no name is sent with id 0 and
        // name "". Read back through toVolumeNamespace, the id returns as null but the name stays
        // "".
        VolumeNamespaceInfo.Builder builder = VolumeNamespaceInfo.newBuilder();

        builder.setId(Optional.ofNullable(volumeNamespace.getId()).orElse(0L));
        // A null cluster id leaves the managed cluster field unset instead of sending a zero
        // server id and an empty cluster id.
        if (volumeNamespace.getClusterId() != null) {
            builder.setManagedClusterId(ManagedClusterId.newBuilder()
                    .setServerId(Optional.ofNullable(volumeNamespace.getClusterId().getServerId()).orElse(0L))
                    .setClusterId(Optional.ofNullable(volumeNamespace.getClusterId().getClusterId()).orElse(""))
                    .build());
        }
        builder.setName(Optional.ofNullable(volumeNamespace.getName()).orElse(""));
        builder.setServiceId(Optional.ofNullable(volumeNamespace.getServiceId()).orElse(""));
        // AccessControl Info
        AccessControlInfo.Builder accessControlBuilder = AccessControlInfo.newBuilder()
                .setAdmin(Optional.ofNullable(volumeNamespace.getAdmin()).orElse(""))
                .setOwner(Optional.ofNullable(volumeNamespace.getOwner()).orElse(""));
        //   ACL Info
        AclInfo.Builder aclBuilder = AclInfo.newBuilder()
                .setUserName(Optional.ofNullable(volumeNamespace.getUserName()).orElse(""))
                .setGroupName(Optional.ofNullable(volumeNamespace.getGroupName()).orElse(""))
                .setPermission(Optional.ofNullable(volumeNamespace.getPermission()).orElse(""));
        // The ACL message is built and nested into the access-control builder before that builder
        // is built, so the outer message carries the ACL data.
        accessControlBuilder.setAclInfo(aclBuilder.build());
        builder.setAccessControlInfo(accessControlBuilder.build());
        // Access Info
        AccessInfo.Builder accessInfoBuilder = AccessInfo.newBuilder()
                .setRefCount(Optional.ofNullable(volumeNamespace.getRefCount()).orElse(0L))
                .setCreationTime(DateUtils.toGrpcTimestamp(volumeNamespace.getCreationTime()))
                .setModificationTime(DateUtils.toGrpcTimestamp(volumeNamespace.getModificationTime()));
        builder.setAccessInfo(accessInfoBuilder.build());
        // Quota Info
        QuotaInfo.Builder quotaBuilder = QuotaInfo.newBuilder()
                .setNsQuota(GrpcUtils.javaToGrpc(volumeNamespace.getNsQuota()))
                .setDsQuota(GrpcUtils.javaToGrpc(volumeNamespace.getDsQuota()))
                .setUsedNamespace(Optional.ofNullable(volumeNamespace.getUsedNamespace()).orElse(0L))
                .setUsedBytes(0);
        // The quota message always carries usedBytes 0, and toVolumeNamespace does not read that
        // field back.
        builder.setQuotaInfo(quotaBuilder.build());
        builder.setTagsMetadata(Optional.ofNullable(volumeNamespace.getTagsMetadata()).orElse(""));

        // Hibernate.isInitialized is false for a lazy collection that was never loaded, so such
        // events are skipped instead of fetched, which outside an open session would fail. It
        // returns true for null, hence the separate null check. Messages built from detached
        // entities with unloaded events carry no change events.
        if (Hibernate.isInitialized(volumeNamespace.getVolumeNamespaceChangeEvents())
                && volumeNamespace.getVolumeNamespaceChangeEvents() != null) {
            List<FsAction> changeEventInfos = volumeNamespace.getVolumeNamespaceChangeEvents().stream()
                    .map(VolumeNamespaceMapper::toFsAction)
                    .toList();
            builder.addAllChangeEvents(changeEventInfos);
        }

        return builder.build();
    }

    /**
     * Converts a VolumeNamespaceChangeEvent domain object to a protobuf FsAction.
     *
     * @param changeEvent the VolumeNamespaceChangeEvent domain object to convert
     * @return the corresponding protobuf FsAction
     */
    public static FsAction toFsAction(VolumeNamespaceChangeEvent changeEvent) {
        // Mirror of toVolumeNamespaceChangeEvent: a null id becomes 0 and a null payload becomes
        // "". payloadEntity and the parent namespace id are not sent, because the receiving
        // conversion rebuilds them from the payload and from the enclosing message.
        FsAction.Builder builder = FsAction.newBuilder();

        builder.setActionId(Optional.ofNullable(changeEvent.getId()).orElse(0L));
        // The enum's name() is the string the receiving side passes to FSActionType.fromString. A
        // null type is sent as "".
        builder.setActionType(changeEvent.getActionType() != null ? changeEvent.getActionType().name() : "");
        builder.setPayload(Optional.ofNullable(changeEvent.getPayload()).orElse(""));
        builder.setCompletedAt(DateUtils.toGrpcTimestamp(changeEvent.getCompletedAt()));

        return builder.build();
    }
}
