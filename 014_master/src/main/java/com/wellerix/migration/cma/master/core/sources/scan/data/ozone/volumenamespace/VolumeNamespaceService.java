/*
 * Stores the Ozone volume namespaces of a cluster and keeps, for each volume, change events whose
 * missing completedAt marks them as open. saveVolumeNamespaces replaces the stored set by name: it
 * updates matched rows, closes their open CREATE events and deletes rows absent from the input.
 * saveAndCollectOzoneVolumeDeletes matches incoming OzoneVolume records by id and then by name. It
 * inserts unmatched ones with a CREATE event and reconciles changed ones through
 * OzoneUtils.reconcileModifyEntity and applyReconciliation. Stored volumes that were not matched
 * come back as pending deletes, which executeVolumeDeletes applies afterwards; saveOzoneVolumes
 * runs both steps in one transactional call. The other methods read volumes, apply partial updates
 * that merge events, summarise open event actions and delete single volumes.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FsChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.volumenamespace.VolumeNamespaceProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils.PendingDelete;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils.ReconciliationResult;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils.SaveReconciliationResult;
import com.wellerix.migration.cma.master.core.loader.ozone.mapper.OzoneVolumeMapper;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneVolume;
import com.wellerix.migration.cma.master.core.sources.scan.data.VolumeNamespaceChangeEventService;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * The bean is registered only when the cma.instance.type property is not 'agent'.
 */
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Service
@Validated
@Slf4j
public class VolumeNamespaceService implements VolumeNamespaceProvider {

    private final VolumeNamespaceRepository volumeNamespaceRepository;
    /**
     * Change events are saved and deleted through this service, separately from the volume rows.
     */
    private final VolumeNamespaceChangeEventService changeEventService;

    /**
     * Stored rows that match an input by name keep their id and events and take the input's
     * fields. Unmatched inputs become new rows, and stored names missing from the input are
     * deleted. Two stored volumes with the same name make Collectors.toMap throw. If the input
     * repeats a name, the values of the later entry win.
     */
    @Transactional
    @Override
    public List<VolumeNamespace> saveVolumeNamespaces(
            ManagedClusterPK managedClusterId, List<VolumeNamespace> volumesToSave) {
        // The derived ClusterPK scopes the lookup and is stamped on every input at the top of the
        // loop.
        ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);

        Map<String, VolumeNamespace> volumeNamespaces =
                volumeNamespaceRepository.findByClusterId(clusterPK).stream().collect(Collectors.toMap(VolumeNamespace::getName, Function.identity()));
        List<String> ozoneVolumeNames = volumesToSave.stream().map(VolumeNamespace::getName).toList();

        // ozoneVolumeNames is a List, so each membership check scans it. A stored row whose name
        // is missing is deleted and also removed from the map, so it is not saved again at the
        // end.
        volumeNamespaces.entrySet().removeIf(
                entry -> {
                    if (!ozoneVolumeNames.contains(entry.getKey())) {
                        volumeNamespaceRepository.delete(entry.getValue());
                        return true;
                    } else {
                        return false;
                    }
                });

        for (VolumeNamespace volumeToSave : volumesToSave) {
            // Every input gets the cluster id, but only unmatched inputs are themselves persisted;
            // for matched ones the stored entity is updated instead.
            volumeToSave.setClusterId(clusterPK);
            // locationStatus is not copied from the input here; a matched volume is always set to
            // SCANNED below.
            if (volumeNamespaces.containsKey(volumeToSave.getName())) {
                VolumeNamespace volumeNamespace = volumeNamespaces.get(volumeToSave.getName());
                volumeNamespace.setServiceId(volumeToSave.getServiceId());
                volumeNamespace.setAdmin(volumeToSave.getAdmin());
                volumeNamespace.setOwner(volumeToSave.getOwner());
                volumeNamespace.setUserName(volumeToSave.getUserName());
                volumeNamespace.setGroupName(volumeToSave.getGroupName());
                volumeNamespace.setPermission(volumeToSave.getPermission());
                volumeNamespace.setModificationTime(volumeToSave.getModificationTime());
                volumeNamespace.setDsQuota(volumeToSave.getDsQuota());
                volumeNamespace.setNsQuota(volumeToSave.getNsQuota());
                volumeNamespace.setRefCount(volumeToSave.getRefCount());
                volumeNamespace.setTagsMetadata(volumeToSave.getTagsMetadata());

                // This runs after setModificationTime, so open CREATE events are closed with the
                // incoming modification time. For example, an incoming time of 10:00 gives
                // completedAt 10:00 on every open CREATE event of that volume.
                volumeNamespace.getVolumeNamespaceChangeEvents().stream()
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                        .forEach(snapshotChangeEvent -> snapshotChangeEvent.setCompletedAt(volumeNamespace.getModificationTime()));

                // All events of the volume are saved, not only the ones closed just above.
                changeEventService.saveAll(volumeNamespace.getVolumeNamespaceChangeEvents());
                volumeNamespace.setLocationStatus(FSLocationStatus.SCANNED);
            } else {
                // New inputs enter the map so the single saveAllAndFlush below inserts them along
                // with the updated rows.
                volumeNamespaces.put(volumeToSave.getName(), volumeToSave);
            }
        }

        // The returned list follows the map's iteration order, not the order of volumesToSave.
        return volumeNamespaceRepository.saveAllAndFlush(volumeNamespaces.values());
    }

    /**
     * Deletes are applied only after every incoming volume has been matched or inserted. The
     * returned map gives a name-to-id entry for every incoming volume.
     */
    @Transactional
    public Map<String, Long> saveOzoneVolumes(List<OzoneVolume> volumes, ClusterPK clusterId) {
        var result = saveAndCollectOzoneVolumeDeletes(volumes, clusterId);
        executeVolumeDeletes(result.pendingDeletes());
        return result.nameToId();
    }

    public SaveReconciliationResult<VolumeNamespace, VolumeNamespaceChangeEvent>
            saveAndCollectOzoneVolumeDeletes(List<OzoneVolume> volumes, ClusterPK clusterId) {
        List<VolumeNamespace> allVolumes = volumeNamespaceRepository.findByClusterId(clusterId);

        // Both maps are built over the same stored rows; duplicate names or ids among them make
        // Collectors.toMap throw.
        Map<String, VolumeNamespace> byName = allVolumes.stream()
                .collect(Collectors.toMap(VolumeNamespace::getName, Function.identity()));
        Map<Long, VolumeNamespace> byId = allVolumes.stream()
                .collect(Collectors.toMap(VolumeNamespace::getId, Function.identity()));
        // Only open events count. If a volume has several, the one with the larger id is kept; for
        // example, ids 7 and 9 keep 9.
        Map<Long, VolumeNamespaceChangeEvent> pendingEvents =
                changeEventService.findByVolumeNamespaceIdIn(byId.keySet()).stream()
                        .filter(e -> e.getCompletedAt() == null)
                        .collect(Collectors.toMap(
                                VolumeNamespaceChangeEvent::getVolumeNamespaceId,
                                Function.identity(),
                                (e1, e2) -> e2.getId() > e1.getId() ? e2 : e1));

        Map<String, Long> nameToId = new HashMap<>();
        Set<Long> matchedIds = new HashSet<>();
        List<PendingDelete<VolumeNamespace, VolumeNamespaceChangeEvent>> pendingDeletes =
                new ArrayList<>();

        for (OzoneVolume incoming : volumes) {
            // An id match wins over a name match, so a stored volume whose name changed is still
            // found when the incoming record carries its id; records without an id fall back to
            // the name.
            VolumeNamespace matched = incoming.getId() != null ? byId.get(incoming.getId()) : null;
            if (matched == null) {
                matched = byName.get(incoming.getName());
            }

            if (matched == null) {
                // saveAndFlush comes first because the generated id is needed for the CREATE
                // event's volumeNamespaceId. The status is set to NEW and saved afterwards.
                VolumeNamespace saved =
                        volumeNamespaceRepository.saveAndFlush(
                                OzoneVolumeMapper.toEntity(incoming, clusterId));
                changeEventService.saveAll(
                        List.of(buildVolumeEvent(FSActionType.CREATE, saved.getId(), null)));
                saved.setLocationStatus(FSLocationStatus.NEW);
                volumeNamespaceRepository.save(saved);
                nameToId.put(saved.getName(), saved.getId());
                continue;
            }

            // matchedIds keeps the matched row out of the pending-delete pass below.
            matchedIds.add(matched.getId());
            nameToId.put(incoming.getName(), matched.getId());
            VolumeNamespaceChangeEvent pendingEvent = pendingEvents.get(matched.getId());
            FSActionType existingAction =
                    pendingEvent != null ? pendingEvent.getActionType() : null;
            // An empty diff writes nothing: no event, no entity save, no status change.
            Map<String, String> diff = OzoneVolumeMapper.diff(matched, incoming);

            if (!diff.isEmpty()) {
                // The open event's action, if any, combined with MODIFY decides what happens to
                // the entity, which event action applies and whether the diff becomes the payload.
                applyReconciliation(
                        OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.MODIFY),
                        matched,
                        incoming,
                        pendingEvent,
                        diff);
            }
        }

        // Stored volumes absent from the input are queued for deletion, together with their open
        // event if they have one.
        for (VolumeNamespace dbVolume : allVolumes) {
            if (matchedIds.contains(dbVolume.getId())) {
                continue;
            }
            VolumeNamespaceChangeEvent pendingEvent = pendingEvents.get(dbVolume.getId());
            pendingDeletes.add(new PendingDelete<>(dbVolume, pendingEvent));
        }

        // nameToId holds every incoming volume, inserted or matched. pendingDeletes holds every
        // stored volume that was not matched.
        return new SaveReconciliationResult<>(nameToId, pendingDeletes);
    }

    /**
     * The list is expected to come from saveAndCollectOzoneVolumeDeletes. Entries are applied in
     * list order, each on its own.
     */
    public void executeVolumeDeletes(
            List<PendingDelete<VolumeNamespace, VolumeNamespaceChangeEvent>> pendingDeletes) {
        for (PendingDelete<VolumeNamespace, VolumeNamespaceChangeEvent> pendingDelete :
                pendingDeletes) {
            // The open event's action, if any, and DELETE decide whether the row is dropped or only
            // a delete event is recorded. No diff is available here, so the payload comes from an
            // empty map.
            FSActionType existingAction = pendingDelete.pendingEvent() != null
                    ? pendingDelete.pendingEvent().getActionType() : null;
            ReconciliationResult result =
                    OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.DELETE);
            // There is no incoming record for a volume being removed, so null is passed in its
            // place.
            applyReconciliation(result, pendingDelete.entity(), null, pendingDelete.pendingEvent(), Map.of());
        }
    }

    /**
     * Applies one reconciliation result to a stored volume. It first sets the status from the
     * event action, then handles the entity itself, then brings the open event in line with the
     * event action.
     */
    private void applyReconciliation(
            ReconciliationResult result,
            VolumeNamespace entity,
            OzoneVolume incoming,
            VolumeNamespaceChangeEvent pendingEvent,
            Map<String, String> diff) {

        // The status is set before any save so that the saves below persist it.
        entity.setLocationStatus(LocationUtils.fromActionType(result.eventAction()));

        // On an entity DELETE, the open event is removed before the row and no new event is
        // recorded.
        if (result.entityAction() == FSActionType.DELETE) {
            if (pendingEvent != null) changeEventService.deleteAll(List.of(pendingEvent));
            volumeNamespaceRepository.delete(entity);
            return;
        }

        // Only a MODIFY result copies the incoming fields into the entity and saves it.
        if (result.entityAction() == FSActionType.MODIFY) {
            OzoneVolumeMapper.updateEntity(entity, incoming);
            volumeNamespaceRepository.save(entity);
        }

        // The payload is the JSON of the diff only when the result asks for it; deletes pass an
        // empty map.
        String payload = result.setPayload() ? JsonUtils.serializePayload(diff) : null;

        // When the open event already has the required action, it is reused and saved only if its
        // payload changed. For example, an open MODIFY with payload A and a new diff B gets
        // payload B and no new row.
        if (pendingEvent != null && pendingEvent.getActionType() == result.eventAction()) {
            if (!Objects.equals(pendingEvent.getPayload(), payload)) {
                pendingEvent.setPayload(payload);
                changeEventService.saveAll(List.of(pendingEvent));
            }
            return;
        }

        // A different action replaces the open event rather than adding a second one, so this path
        // leaves at most one open event per volume.
        if (pendingEvent != null) {
            changeEventService.deleteAll(List.of(pendingEvent));
        }

        changeEventService.saveAll(
                List.of(buildVolumeEvent(result.eventAction(), entity.getId(), payload)));
        // The entity is saved again so that the status set at the start is persisted on this path
        // too.
        volumeNamespaceRepository.save(entity);
    }

    /**
     * completedAt is left unset, so the built event starts out open.
     */
    private static VolumeNamespaceChangeEvent buildVolumeEvent(
            FSActionType actionType, Long volumeId, String payload) {
        return VolumeNamespaceChangeEvent.builder()
                .actionType(actionType)
                .volumeNamespaceId(volumeId)
                .payload(payload)
                .build();
    }

    @Transactional(readOnly = true)
    public Optional<VolumeNamespace> getById(Long volumeNamespaceId) {
        return volumeNamespaceRepository.findById(volumeNamespaceId);
    }

    /**
     * The page is limited to volumes of the given cluster.
     */
    @Transactional(readOnly = true)
    public Page<VolumeNamespace> getByManagedClusterId(
            ManagedClusterPK managedClusterId, PageRequest pageRequest) {
        return volumeNamespaceRepository.findAllByClusterId(
                ClusterUtils.getClusterId(managedClusterId), pageRequest);
    }

    @Transactional(readOnly = true)
    @Override
    public List<VolumeNamespace> getVolumeNamespacesByNames(
            ManagedClusterPK managedClusterId, List<String> volumeNamespacesNames) {
        // Names are matched only within the given cluster.
        return volumeNamespaceRepository.findByNameInAndClusterId(
                volumeNamespacesNames, ClusterUtils.getClusterId(managedClusterId));
    }

    @Transactional(readOnly = true)
    @Override
    public List<VolumeNamespace> getVolumeNamespaces(List<Long> volumeNamespaceIds) {
        // A null or empty list returns an empty result without querying the repository.
        if (CollectionUtils.isEmpty(volumeNamespaceIds)) {
            return List.of();
        }

        LOGGER.debug("Getting {} volume namespaces in bulk", volumeNamespaceIds.size());
        return volumeNamespaceRepository.findAllByIdIn(volumeNamespaceIds);
    }

    /**
     * This is a partial update of existing volumes. It returns false without saving when no input
     * has an id or when any id is not found. Duplicate ids also fail: ids [5, 5] find one row, and
     * 1 is not 2.
     */
    @Transactional
    @Override
    public boolean updateVolumeNamespaces(List<VolumeNamespace> volumeNamespaces) {
        // Inputs without an id are dropped here and again in mapToVolumeNamespaces.
        List<Long> volumeNamespaceIds = volumeNamespaces.stream()
                .map(VolumeNamespace::getId)
                .filter(Objects::nonNull)
                .toList();

        if (volumeNamespaceIds.isEmpty()) {
            LOGGER.warn("No volume namespace IDs provided for update");
            return false;
        }

        Map<Long, VolumeNamespace> existingVolumeNamespacesMap = volumeNamespaceRepository
                .findAllById(volumeNamespaceIds)
                .stream()
                .collect(Collectors.toMap(VolumeNamespace::getId, volumeNamespace -> volumeNamespace));

        if (existingVolumeNamespacesMap.size() != volumeNamespaceIds.size()) {
            LOGGER.warn("Not all volume namespaces found. Expected: {}, Found: {}",
                    volumeNamespaceIds.size(), existingVolumeNamespacesMap.size());
            return false;
        }

        List<VolumeNamespace> updatedVolumeNamespaces =
                mapToVolumeNamespaces(volumeNamespaces, existingVolumeNamespacesMap);

        // The loaded entities are saved, not the input objects.
        volumeNamespaceRepository.saveAllAndFlush(updatedVolumeNamespaces);

        LOGGER.debug("Successfully updated {} volume namespaces", updatedVolumeNamespaces.size());
        return true;
    }

    /**
     * Each input with an id is mapped to its loaded entity after copying fields and merging
     * events. Callers must make sure every id is present in the map.
     */
    @NotNull
    private List<VolumeNamespace> mapToVolumeNamespaces(
            List<VolumeNamespace> volumeNamespaces,
            Map<Long, VolumeNamespace> existingVolumeNamespacesMap) {

        return volumeNamespaces.stream()
                .filter(volumeNamespace -> volumeNamespace.getId() != null)
                .map(volumeNamespace -> {
                    VolumeNamespace existing = existingVolumeNamespacesMap.get(volumeNamespace.getId());
                    applyVolumeNamespaceUpdates(existing, volumeNamespace);
                    mergeEvents(existing, volumeNamespace);
                    return existing;
                })
                .toList();
    }

    /**
     * Only non-null source fields are copied, and a blank serviceId is also ignored, so this path
     * cannot clear a field to null.
     */
    private void applyVolumeNamespaceUpdates(VolumeNamespace existing, VolumeNamespace source) {
        if (source.getName() != null) {
            existing.setName(source.getName());
        }

        if (source.getAdmin() != null) {
            existing.setAdmin(source.getAdmin());
        }

        if (source.getOwner() != null) {
            existing.setOwner(source.getOwner());
        }

        if (source.getUserName() != null) {
            existing.setUserName(source.getUserName());
        }

        if (source.getGroupName() != null) {
            existing.setGroupName(source.getGroupName());
        }

        if (source.getPermission() != null) {
            existing.setPermission(source.getPermission());
        }

        if (source.getModificationTime() != null) {
            existing.setModificationTime(source.getModificationTime());
        }

        if (source.getDsQuota() != null) {
            existing.setDsQuota(source.getDsQuota());
        }

        if (source.getNsQuota() != null) {
            existing.setNsQuota(source.getNsQuota());
        }

        if (source.getRefCount() != null) {
            existing.setRefCount(source.getRefCount());
        }

        if (source.getTagsMetadata() != null) {
            existing.setTagsMetadata(source.getTagsMetadata());
        }

        if (source.getServiceId() != null && !source.getServiceId().isBlank()) {
            existing.setServiceId(source.getServiceId());
        }

        // Update status if provided, but don't override MARKED_FOR_DELETE
        if (!FSLocationStatus.MARKED_FOR_DELETE.equals(existing.getLocationStatus())
                && source.getLocationStatus() != null) {
            existing.setLocationStatus(source.getLocationStatus());
        }
    }

    /**
     * Scanned events whose id is already on the entity only update completedAt. All other events
     * are appended to the entity with its id.
     */
    private void mergeEvents(VolumeNamespace existing, VolumeNamespace scanned) {
        if (scanned.getVolumeNamespaceChangeEvents() == null
                || scanned.getVolumeNamespaceChangeEvents().isEmpty()) {
            return;
        }

        if (existing.getVolumeNamespaceChangeEvents() == null) {
            existing.setVolumeNamespaceChangeEvents(new ArrayList<>());
        }

        // Lookup by id of the events already attached to the stored volume.
        Map<Long, VolumeNamespaceChangeEvent> existingEventsById = existing.getVolumeNamespaceChangeEvents()
                .stream()
                .collect(Collectors.toMap(
                        VolumeNamespaceChangeEvent::getId,
                        Function.identity()));

        for (VolumeNamespaceChangeEvent event : scanned.getVolumeNamespaceChangeEvents()) {
            if (event.getId() != null && existingEventsById.containsKey(event.getId())) {
                // Update completedAt for existing events
                LocalDateTime completedAt =
                        event.getCompletedAt() != null ? event.getCompletedAt() : scanned.getModificationTime();
                existingEventsById.get(event.getId()).setCompletedAt(completedAt);
            } else {
                // Add new events
                event.setVolumeNamespaceId(existing.getId());
                existing.getVolumeNamespaceChangeEvents().add(event);
            }
        }
    }

    /**
     * Returns one action per volume from its open events. When a volume has several, the action
     * with the higher FSActionType ordinal wins, so the enum order decides. Empty or null input
     * returns an empty map without a query.
     */
    @Transactional(readOnly = true)
    public Map<Long, FSActionType> getPendingActionTypesByIds(Collection<Long> volumeIds) {
        if (CollectionUtils.isEmpty(volumeIds)) {
            return Map.of();
        }
        return changeEventService.findByVolumeNamespaceIdIn(volumeIds).stream()
                .filter(e -> e.getCompletedAt() == null)
                .collect(Collectors.toMap(
                        VolumeNamespaceChangeEvent::getVolumeNamespaceId,
                        FsChangeEvent::getActionType,
                        (e1, e2) -> e2.ordinal() > e1.ordinal() ? e2 : e1));
    }

    /**
     * This works like getPendingActionTypesByIds but reads the events already loaded on the given
     * entities. Volumes with no open event are left out of the map.
     */
    public Map<Long, FSActionType> getPendingActionTypes(List<VolumeNamespace> volumes) {
        return volumes.stream()
                .flatMap(v -> v.getVolumeNamespaceChangeEvents().stream()
                        .filter(e -> e.getCompletedAt() == null)
                        .map(e -> Map.entry(v.getId(), e.getActionType())))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e2.ordinal() > e1.ordinal() ? e2 : e1));
    }

    @Transactional(readOnly = true)
    public List<Long> getVolumeNamespaceIdsWithPendingChangeEvents(ManagedClusterPK managedClusterId) {
        // The query is scoped to the cluster derived from the managed cluster id.
        return volumeNamespaceRepository.findIdsWithPendingChangeEvents(
                ClusterUtils.getClusterId(managedClusterId));
    }

    @Transactional
    @Override
    public void deleteVolumeNamespace(Long volumeNamespaceId) {
        // A null id is ignored rather than passed to deleteById.
        if (volumeNamespaceId == null) {
            return;
        }
        volumeNamespaceRepository.deleteById(volumeNamespaceId);
    }

    @Transactional
    public void deleteVolumeNamespace(Long volumeNamespaceId, ManagedClusterPK managedClusterId) {
        if (volumeNamespaceId == null) {
            return;
        }
        // The volume is deleted only if it exists and belongs to this cluster; otherwise nothing
        // happens and no error is raised.
        ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);
        volumeNamespaceRepository
                .findById(volumeNamespaceId)
                .filter(v -> clusterPK.equals(v.getClusterId()))
                .ifPresent(volumeNamespaceRepository::delete);
    }

}
