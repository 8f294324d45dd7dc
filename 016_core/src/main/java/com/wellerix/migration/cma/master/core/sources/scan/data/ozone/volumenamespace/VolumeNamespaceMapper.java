/*
 * Converts stored VolumeNamespace entities to VolumeNamespaceView objects and back, either one at
 * a time, as a list, or as a page. To build a view it copies the entity fields, parses the tags
 * metadata through BucketNamespaceMapper, and works out the location status from the change events
 * and the stored status. It then lays any pending modify event's non-null values over the view, so
 * readers see the requested state before it is applied. To build an entity it copies only the
 * fields a client may set and formats the tags back.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Holds only static methods; the private constructor below stops anyone from creating an instance.
 */
public class VolumeNamespaceMapper {
    private VolumeNamespaceMapper() {

    }
    
    /**
     * Maps only the content of the current page but keeps its Pageable and total count. For
     * example, a page of 20 entities out of 57 becomes a page of 20 views that still reports 57 in
     * total.
     */
    public static Page<VolumeNamespaceView> toViews(final Page<VolumeNamespace> volumeNamespaces) {
        return new PageImpl<>(
            volumeNamespaces.stream()
                    .map(VolumeNamespaceMapper::toView)
                    .toList(),
            volumeNamespaces.getPageable(),
            volumeNamespaces.getTotalElements());
    }

    /**
     * Since toView returns null for a null entity, a null entry in the list becomes a null view
     * rather than an error.
     */
    public static List<VolumeNamespaceView> toViews(List<VolumeNamespace> volumeNamespaces) {
        return volumeNamespaces.stream().map(VolumeNamespaceMapper::toView).toList();
    }

    /**
     * Copies id and clusterId, but not serviceId or the read-only values such as creationTime,
     * refCount and usedNamespace, so those never come from a client.
     */
    public static VolumeNamespace toEntity(VolumeNamespaceView view) {
        if (view == null) {
            return null;
        }
        return VolumeNamespace.builder()
                .id(view.getId())
                .clusterId(view.getClusterId())
                .name(view.getName())
                .admin(view.getAdmin())
                .owner(view.getOwner())
                .userName(view.getUserName())
                .groupName(view.getGroupName())
                .permission(view.getPermission())
                .nsQuota(view.getNsQuota())
                .dsQuota(view.getDsQuota())
                .tagsMetadata(BucketNamespaceMapper.formatTagsMetadata(view.getTagsMetadata()))
                .build();
    }

    /**
     * The entity's change events are read twice: once for locationStatus and once for the pending
     * overlay. The repository methods that feed this mapper load those events through an entity
     * graph.
     */
    public static VolumeNamespaceView toView(VolumeNamespace entity) {
        if (entity == null) {
            return null;
        }
        VolumeNamespaceView view = VolumeNamespaceView.builder()
                .id(entity.getId())
                .name(entity.getName())
                .serviceId(entity.getServiceId())
                .admin(entity.getAdmin())
                .owner(entity.getOwner())
                .userName(entity.getUserName())
                .groupName(entity.getGroupName())
                .permission(entity.getPermission())
                .creationTime(entity.getCreationTime())
                .modificationTime(entity.getModificationTime())
                .refCount(entity.getRefCount())
                .nsQuota(entity.getNsQuota())
                .dsQuota(entity.getDsQuota())
                .usedNamespace(entity.getUsedNamespace())
                .tagsMetadata(BucketNamespaceMapper.parseTagsMetadata(entity.getTagsMetadata()))
                .locationStatus(LocationUtils.computeLocationStatus(
                        entity.getVolumeNamespaceChangeEvents(), entity.getLocationStatus()))
                .build();
        // Runs after build so the pending values replace the persisted ones. locationStatus has
        // already been computed and is left unchanged.
        applyPendingModifyOverlay(view, entity.getVolumeNamespaceChangeEvents());
        return view;
    }

    /**
     * A null field in the pending payload means the field is not being changed. For example, a
     * payload with owner set and nsQuota null replaces the owner and keeps the stored nsQuota. If
     * there is no pending modify event, the view is left as built.
     */
    private static void applyPendingModifyOverlay(VolumeNamespaceView view,
                                                  List<VolumeNamespaceChangeEvent> events) {
        LocationUtils.findPendingModifyEvent(events)
                .map(VolumeNamespaceChangeEvent::getPayloadEntity)
                .ifPresent(payload -> {
                    if (payload.getName() != null) {
                        view.setName(payload.getName());
                    }
                    if (payload.getOwner() != null) {
                        view.setOwner(payload.getOwner());
                    }
                    if (payload.getNsQuota() != null) {
                        view.setNsQuota(payload.getNsQuota());
                    }
                    if (payload.getDsQuota() != null) {
                        view.setDsQuota(payload.getDsQuota());
                    }
                });
    }
}
