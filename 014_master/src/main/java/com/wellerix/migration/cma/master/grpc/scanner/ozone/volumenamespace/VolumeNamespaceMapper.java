/*
 * Converts Ozone volume-namespace records between the gRPC VolumeNamespaceInfo message and the
 * VolumeNamespace domain entity, in both directions. Inbound, toVolumeNamespace flattens the
 * nested access-control, ACL, access and quota sub-messages into one entity and maps each FsAction
 * through toVolumeNamespaceChangeEvent. Outbound, toVolumeNamespaceInfo rebuilds those
 * sub-messages, replacing every null with the protobuf default, and sends back only change events
 * that have no completion time, each through toFsAction. Zero numbers and null values are treated
 * as the same "absent" value, so an absent value survives a round trip but a real zero does not.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ozone.volumenamespace;

import static com.wellerix.migration.cma.master.commons.utils.GrpcUtils.grpcToJava;
import static com.wellerix.migration.cma.master.commons.utils.GrpcUtils.javaToGrpc;
import static com.wellerix.migration.cma.master.grpc.utils.DateUtils.toGrpcTimestamp;
import static com.wellerix.migration.cma.master.grpc.utils.DateUtils.toLocalDateTime;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.grpc.utils.DateUtils;
import com.wellerix.migration.cma.master_agent.v1.AccessControlInfo;
import com.wellerix.migration.cma.master_agent.v1.AccessInfo;
import com.wellerix.migration.cma.master_agent.v1.AclInfo;
import com.wellerix.migration.cma.master_agent.v1.FsAction;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.QuotaInfo;
import com.wellerix.migration.cma.master_agent.v1.VolumeNamespaceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Hibernate;

public class VolumeNamespaceMapper {

    private VolumeNamespaceMapper() {}

    public static VolumeNamespace toVolumeNamespace(VolumeNamespaceInfo volumeNamespaceInfo) {
        // A zero id counts as "no id" and becomes null. For example, id 0 gives a null id, while
        // id 42 is kept and every change event built below gets volumeNamespaceId 42.
        Long id = volumeNamespaceInfo.getId() == 0 ? null : volumeNamespaceInfo.getId();
        // The id is computed before the events so each event can point back to its namespace. The
        // stream result is copied into an ArrayList because Stream.toList returns an unmodifiable
        // list, and the entity needs a list it can change.
        List<VolumeNamespaceChangeEvent> volumeNamespaceChangeEvents = new ArrayList<>(volumeNamespaceInfo.getChangeEventsList().stream()
                .map(fsAction -> VolumeNamespaceMapper.toVolumeNamespaceChangeEvent(fsAction, id))
                .toList());
        // Each nested sub-message is read through its getter. The refCount and usedNamespace
        // values follow the same rule as the id: 0 becomes null.
        return VolumeNamespace.builder()
                .id(id)
                .clusterId(ClusterPK.builder()
                        .clusterId(volumeNamespaceInfo.getManagedClusterId().getClusterId())
                        .serverId(volumeNamespaceInfo.getManagedClusterId().getServerId()).build())
                .name(volumeNamespaceInfo.getName())
                .serviceId(volumeNamespaceInfo.getServiceId())
                .admin(volumeNamespaceInfo.getAccessControlInfo().getAdmin())
                .owner(volumeNamespaceInfo.getAccessControlInfo().getOwner())
                .userName(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getUserName())
                .groupName(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getGroupName())
                .permission(volumeNamespaceInfo.getAccessControlInfo().getAclInfo().getPermission())
                .creationTime(toLocalDateTime(volumeNamespaceInfo.getAccessInfo().getCreationTime()))
                .modificationTime(toLocalDateTime(volumeNamespaceInfo.getAccessInfo().getModificationTime()))
                .refCount(volumeNamespaceInfo.getAccessInfo().getRefCount() == 0 ? null : volumeNamespaceInfo.getAccessInfo().getRefCount())
                .nsQuota(grpcToJava(volumeNamespaceInfo.getQuotaInfo().getNsQuota()))
                .dsQuota(grpcToJava(volumeNamespaceInfo.getQuotaInfo().getDsQuota()))
                .usedNamespace(volumeNamespaceInfo.getQuotaInfo().getUsedNamespace() == 0 ? null : volumeNamespaceInfo.getQuotaInfo().getUsedNamespace())
                .tagsMetadata(volumeNamespaceInfo.getTagsMetadata())
                .volumeNamespaceChangeEvents(volumeNamespaceChangeEvents)
                .build();
    }

    /**
     * The raw JSON payload is stored as-is, and a copy is also parsed into a VolumeNamespace
     * entity. A zero actionId becomes a null id, so the event is treated as not yet persisted.
     */
    public static VolumeNamespaceChangeEvent toVolumeNamespaceChangeEvent(FsAction fsAction, Long volumeNamespaceId) {
        return VolumeNamespaceChangeEvent.builder()
                .id(fsAction.getActionId() == 0 ? null : fsAction.getActionId())
                .volumeNamespaceId(volumeNamespaceId)
                .actionType(FSActionType.fromString(fsAction.getActionType()))
                .payload(fsAction.getPayload())
                .payloadEntity(JsonUtils.deserializePayload(fsAction.getPayload(), VolumeNamespace.class))
                .completedAt(toLocalDateTime(fsAction.getCompletedAt()))
                .build();
    }

    /**
     * Builds a small message with only id and name. Every other field keeps its protobuf default,
     * and no change events are included. A null id becomes 0 and a null name becomes "".
     */
    public static VolumeNamespaceInfo toVolumeNamespaceWithOnlyNameInfo(VolumeNamespace volumeNamespace) {
        return VolumeNamespaceInfo.newBuilder()
                .setId(Optional.ofNullable(volumeNamespace.getId()).orElse(0L))
                .setName(Optional.ofNullable(volumeNamespace.getName()).orElse(""))
                .build();
    }

    /**
     * Protobuf setters reject null, so each nullable field is unwrapped with Optional and falls
     * back to 0L or "". The managed cluster id is set only when the entity has one. Otherwise the
     * message carries no cluster id at all.
     */
    public static VolumeNamespaceInfo toVolumeNamespaceInfo(VolumeNamespace volumeNamespace) {
        VolumeNamespaceInfo.Builder volumeNamespaceInfoBuilder = VolumeNamespaceInfo.newBuilder();
        volumeNamespaceInfoBuilder.setId(Optional.ofNullable(volumeNamespace.getId()).orElse(0L));
        if (volumeNamespace.getClusterId() != null) {
            volumeNamespaceInfoBuilder.setManagedClusterId(ManagedClusterId.newBuilder()
                    .setServerId(Optional.ofNullable(volumeNamespace.getClusterId().getServerId()).orElse(0L))
                    .setClusterId(Optional.ofNullable(volumeNamespace.getClusterId().getClusterId()).orElse(""))
                    .build());
        }
        volumeNamespaceInfoBuilder.setName(Optional.ofNullable(volumeNamespace.getName()).orElse(""));
        volumeNamespaceInfoBuilder.setServiceId(Optional.ofNullable(volumeNamespace.getServiceId()).orElse(""));
        AccessControlInfo.Builder accessControlInfoBuilder = AccessControlInfo.newBuilder()
                .setAdmin(Optional.ofNullable(volumeNamespace.getAdmin()).orElse(""))
                .setOwner(Optional.ofNullable(volumeNamespace.getOwner()).orElse(""));
        AclInfo.Builder aclInfoBuilder = AclInfo.newBuilder()
                .setUserName(Optional.ofNullable(volumeNamespace.getUserName()).orElse(""))
                .setGroupName(Optional.ofNullable(volumeNamespace.getGroupName()).orElse(""))
                .setPermission(Optional.ofNullable(volumeNamespace.getPermission()).orElse(""));
        accessControlInfoBuilder.setAclInfo(aclInfoBuilder.build());
        volumeNamespaceInfoBuilder.setAccessControlInfo(accessControlInfoBuilder.build());
        // Timestamps are set only when present, so a null creation or modification time leaves
        // that field unset instead of passing null to the converter.
        AccessInfo.Builder accessInfoBuilder = AccessInfo.newBuilder()
                .setRefCount(Optional.ofNullable(volumeNamespace.getRefCount()).orElse(0L));
        Optional.ofNullable(volumeNamespace.getCreationTime()).map(DateUtils::toGrpcTimestamp).ifPresent(accessInfoBuilder::setCreationTime);
        Optional.ofNullable(volumeNamespace.getModificationTime()).map(DateUtils::toGrpcTimestamp).ifPresent(accessInfoBuilder::setModificationTime);
        volumeNamespaceInfoBuilder.setAccessInfo(accessInfoBuilder.build());
        QuotaInfo.Builder quotaInfoBuilder = QuotaInfo
                .newBuilder()
                .setNsQuota(javaToGrpc(volumeNamespace.getNsQuota()))
                .setDsQuota(javaToGrpc(volumeNamespace.getDsQuota()))
                .setUsedNamespace(Optional.ofNullable(volumeNamespace.getUsedNamespace()).orElse(0L))
                .setUsedBytes(0);
        volumeNamespaceInfoBuilder.setQuotaInfo(quotaInfoBuilder.build());
        volumeNamespaceInfoBuilder.setTagsMetadata(Optional.ofNullable(volumeNamespace.getTagsMetadata()).orElse(""));
        // Hibernate.isInitialized runs before the stream so that an unloaded lazy collection is
        // skipped rather than loaded. Hibernate also reports null as initialized, so the explicit
        // null check is still needed.
        if (Hibernate.isInitialized(volumeNamespace.getVolumeNamespaceChangeEvents()) && volumeNamespace.getVolumeNamespaceChangeEvents() != null) {
            // Only pending events are sent: any event with a completedAt time is dropped. For
            // example, three events where one is completed produce two FsAction entries.
            List<FsAction> changeEventInfos = volumeNamespace.getVolumeNamespaceChangeEvents().stream()
                    .filter(volumeNamespaceChangeEvent -> volumeNamespaceChangeEvent.getCompletedAt() == null)
                    .map(VolumeNamespaceMapper::toFsAction)
                    .toList();
            volumeNamespaceInfoBuilder.addAllChangeEvents(changeEventInfos);
        }
        return volumeNamespaceInfoBuilder.build();
    }

    public static FsAction toFsAction(VolumeNamespaceChangeEvent volumeNamespaceChangeEvent) {
        FsAction.Builder fsActionInfoBuilder = FsAction.newBuilder();
        fsActionInfoBuilder.setActionId(Optional.ofNullable(volumeNamespaceChangeEvent.getId()).orElse(0L));
        // The enum constant name is the action type string. A null type is sent as "".
        fsActionInfoBuilder.setActionType(volumeNamespaceChangeEvent.getActionType() != null ? volumeNamespaceChangeEvent.getActionType().name() : "");
        fsActionInfoBuilder.setPayload(Optional.ofNullable(volumeNamespaceChangeEvent.getPayload()).orElse(""));
        // completedAt goes to toGrpcTimestamp without a null check. Through toVolumeNamespaceInfo
        // it is always null, because that caller has already filtered out completed events.
        fsActionInfoBuilder.setCompletedAt(toGrpcTimestamp(volumeNamespaceChangeEvent.getCompletedAt()));
        return fsActionInfoBuilder.build();
    }
}
