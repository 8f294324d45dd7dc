/*
 * Stores Ozone bucket namespace records under their volume namespace, brings them in line with
 * bucket scan results, and records change events for what changed. saveBucketNamespaces replaces a
 * volume's buckets by name. saveOzoneBuckets matches each incoming bucket by id, then by name,
 * creates or reconciles it, and collects stored buckets missing from the scan as pending deletes.
 * It then runs those deletes, which also remove the bucket's location trees and its open change
 * event. The other methods read buckets, apply partial updates with event merging, report pending
 * change actions and delete buckets, optionally limited to one cluster. All methods share the
 * injected repositories; the location service is set later through a lazy setter.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace.BucketNamespaceProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.loader.ozone.mapper.OzoneBucketMapper;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneBucket;
import com.wellerix.migration.cma.master.core.sources.scan.data.BucketNamespaceChangeEventService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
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
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class BucketNamespaceService implements BucketNamespaceProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(BucketNamespaceService.class);

  private final BucketNamespaceRepository bucketNamespaceRepository;
  private final VolumeNamespaceService volumeNamespaceService;
  private final BucketNamespaceChangeEventService changeEventService;
  private final OzoneLocationRepository ozoneLocationRepository;

  @Setter(onMethod_ = @Autowired, onParam_ = @Lazy)
  private OzoneLocationService ozoneLocationService;

  /**
   * Replaces the volume's bucket set by name: stored buckets absent from bucketsToSave are
   * deleted, matching ones take the incoming attributes, and unknown names are inserted as given.
   * For example, stored {a, b} and incoming {b, c} delete a, update b and insert c, and the
   * returned list holds b and c. Throws IllegalArgumentException when the volume namespace id is
   * unknown.
   */
  @Override
  @Transactional
  public List<BucketNamespace> saveBucketNamespaces(final Long volumeNamespaceId, final List<BucketNamespace> bucketsToSave) {
    final VolumeNamespace volumeNamespace = volumeNamespaceService
      .getById(volumeNamespaceId)
      .orElseThrow(() -> new IllegalArgumentException("Volume namespace Id is not valid: " + volumeNamespaceId));

    // Collectors.toMap throws IllegalStateException if two stored buckets in this volume share a
    // name.
    final Map<String, BucketNamespace> bucketNamespaces = bucketNamespaceRepository.findByVolumeNamespaceId(volumeNamespaceId).stream().collect(Collectors.toMap(BucketNamespace::getName, Function.identity()));

    final List<String> ozoneBucketNames = bucketsToSave.stream().map(BucketNamespace::getName).toList();

    // A stored bucket is deleted when its name appears nowhere in the incoming list.
    bucketNamespaces.entrySet().stream()
      .filter(bucketNamespaceEntry -> !ozoneBucketNames.contains(bucketNamespaceEntry.getKey()))
      .forEach(bucketNamespaceEntry -> bucketNamespaceRepository.delete(bucketNamespaceEntry.getValue()));
    // Deleted buckets must not be saved again below
    bucketNamespaces.keySet().retainAll(ozoneBucketNames);

    for (BucketNamespace bucketToSave : bucketsToSave) {
      // Cluster and volume ids are set on every incoming bucket, but for buckets that already
      // exist only the stored entity is saved below.
      bucketToSave.setClusterId(volumeNamespace.getClusterId());
      bucketToSave.setVolumeNamespaceId(volumeNamespaceId);

      if (bucketNamespaces.containsKey(bucketToSave.getName())) {
        final BucketNamespace bucketNamespace = bucketNamespaces.get(bucketToSave.getName());
        bucketNamespace.setOwner(bucketToSave.getOwner());
        bucketNamespace.setBucketLayout(bucketToSave.getBucketLayout());
        bucketNamespace.setEncryption(bucketToSave.getEncryption());
        bucketNamespace.setReplicationFactor(bucketToSave.getReplicationFactor());
        bucketNamespace.setReplicationType(bucketToSave.getReplicationType());
        bucketNamespace.setStorageTypeClass(bucketToSave.getStorageTypeClass());
        bucketNamespace.setVersioningEnabled(bucketToSave.getVersioningEnabled());
        bucketNamespace.setTagsMetadata(bucketToSave.getTagsMetadata());

        // Any open CREATE event on the stored bucket is closed with the stored bucket's own
        // modification time, not the incoming one's.
        bucketNamespace.getBucketNamespaceChangeEvents().stream()
          .filter((snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE))
          .filter((snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null))
          .forEach((snapshotChangeEvent -> snapshotChangeEvent
            .setCompletedAt(bucketNamespace.getModificationTime())));
        changeEventService.saveAll(bucketNamespace.getBucketNamespaceChangeEvents());
        // Updated buckets are marked SCANNED; newly inserted buckets keep whatever location status
        // the caller set.
        bucketNamespace.setLocationStatus(FSLocationStatus.SCANNED);
      } else {
        bucketNamespaces.put(bucketToSave.getName(), bucketToSave);
      }
    }
    // Saves updated and new buckets in one batch and flushes, so the returned entities carry their
    // generated ids.
    return bucketNamespaceRepository.saveAllAndFlush(bucketNamespaces.values());
  }

  /**
   * Saves Ozone buckets using the {@link OzoneBucket} DTO.
   *
   * @return map of bucket name → entity ID for all saved/updated buckets
   */
  @Transactional
  public Map<String, Long> saveOzoneBuckets(final List<OzoneBucket> buckets, final Long volumeId, final ClusterPK clusterId) {
    // Upserts run first and deletes after, both inside this method's transaction; because
    // saveAndCollectOzoneBucketDeletes has no @Transactional of its own, its work joins this one.
    final OzoneUtils.SaveReconciliationResult<BucketNamespace, BucketNamespaceChangeEvent> result =
        saveAndCollectOzoneBucketDeletes(buckets, volumeId, clusterId);
    executeBucketDeletes(result.pendingDeletes());
    return result.nameToId();
  }

  /**
   * Upsert-saves a list of {@link OzoneBucket} DTOs into the given volume.
   *
   * <p>For each bucket: if it does not exist in the DB a new record is created; if it exists and
   * any field changed, a {@code MODIFY} event is reconciled.
   *
   * <p>Buckets that exist in the DB but are absent from {@code buckets} are collected as pending
   * deletes, with their pending change event if any. Their intents are resolved by the caller via
   * {@link #executeBucketDeletes}.
   *
   * @return a {@link OzoneUtils.SaveReconciliationResult} containing the name→ID map for all upserted buckets
   *     and the list of pending bucket DELETE reconciliations
   */
  public OzoneUtils.SaveReconciliationResult<BucketNamespace, BucketNamespaceChangeEvent> saveAndCollectOzoneBucketDeletes(final List<OzoneBucket> buckets,
                                                                                                                           final Long volumeId,
                                                                                                                           final ClusterPK clusterId) {
    // All stored buckets of the volume are loaded once and indexed both by name and by id, so each
    // incoming bucket is matched without a further query.
    final List<BucketNamespace> allBuckets = bucketNamespaceRepository.findByVolumeNamespaceId(volumeId);
    final Map<String, BucketNamespace> byName = allBuckets.stream().collect(Collectors.toMap(BucketNamespace::getName, Function.identity()));
    final Map<Long, BucketNamespace> byId = allBuckets.stream().collect(Collectors.toMap(BucketNamespace::getId, Function.identity()));
    // Only events with no completion time count as pending; when a bucket has several, the one
    // with the highest id wins, so open events 7 and 9 on the same bucket leave event 9.
    final Map<Long, BucketNamespaceChangeEvent> pendingEvents = changeEventService.findByBucketNamespaceIdIn(byId.keySet())
        .stream()
        .filter(e -> e.getCompletedAt() == null)
        .collect(Collectors.toMap(BucketNamespaceChangeEvent::getBucketNamespaceId, Function.identity(), (e1, e2) -> e2.getId() > e1.getId() ? e2 : e1));

    final Map<String, Long> nameToId = new HashMap<>();
    final Set<Long> matchedIds = new HashSet<>();
    final List<OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent>> pendingDeletes = new ArrayList<>();

    for (final OzoneBucket incoming : buckets) {
      // Matching by id first lets a bucket whose name changed keep its stored record; the name
      // lookup is used only when the id is absent or unknown.
      BucketNamespace matched = incoming.getId() != null ? byId.get(incoming.getId()) : null;
      if (matched == null) {
        matched = byName.get(incoming.getName());
      }
      if (matched == null) {
        // saveAndFlush returns the entity with its generated id, which the CREATE event needs as
        // its bucket id; the status is then set to NEW and saved again.
        final BucketNamespace saved = bucketNamespaceRepository.saveAndFlush(
            OzoneBucketMapper.toEntity(incoming, volumeId, clusterId));
        changeEventService.saveAll(List.of(buildBucketEvent(FSActionType.CREATE, saved.getId(), null)));
        saved.setLocationStatus(FSLocationStatus.NEW);
        bucketNamespaceRepository.save(saved);
        nameToId.put(saved.getName(), saved.getId());
      } else {
        matchedIds.add(matched.getId());
        // The map is keyed by the incoming name, so a bucket matched by id under an old stored
        // name is reported under its new name.
        nameToId.put(incoming.getName(), matched.getId());
        final BucketNamespaceChangeEvent pendingEvent = pendingEvents.get(matched.getId());
        final FSActionType existingAction = pendingEvent != null ? pendingEvent.getActionType() : null;
        // An empty diff skips reconciliation entirely, so an unchanged bucket gets no event and
        // keeps its location status.
        final Map<String, String> diff = OzoneBucketMapper.diff(matched, incoming);
        if (!diff.isEmpty()) {
          // reconcileModifyEntity combines the action of the open event, if any, with MODIFY to
          // decide both what happens to the entity and which event action should be recorded.
          applyReconciliation(OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.MODIFY), matched, incoming, pendingEvent, diff);
        }
      }
    }

    // Enqueue DELETE reconciliation for entities not received in this scan
    for (final BucketNamespace dbBucket : allBuckets) {
      // A bucket absent from this scan is queued, together with its open change event if any.
      if (!matchedIds.contains(dbBucket.getId())) {
        // The open event, possibly null, travels with the entity so executeBucketDeletes can
        // reconcile it against DELETE.
        final BucketNamespaceChangeEvent pendingEvent = pendingEvents.get(dbBucket.getId());
        pendingDeletes.add(new OzoneUtils.PendingDelete<>(dbBucket, pendingEvent));
      }
    }

    // Nothing has been deleted yet at this point; the caller decides when to run the pending
    // deletes.
    return new OzoneUtils.SaveReconciliationResult<>(nameToId, pendingDeletes);
  }

  /**
   * Each pending delete is reconciled with DELETE against the action of its open event, or against
   * null when it has none, and passes no incoming bucket and an empty diff. An empty list does
   * nothing.
   */
  public void executeBucketDeletes(
      final List<OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent>> pendingDeletes) {
    for (final OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent> pendingDelete : pendingDeletes) {
      final FSActionType existingAction = pendingDelete.pendingEvent() != null ? pendingDelete.pendingEvent().getActionType() : null;
      final OzoneUtils.ReconciliationResult result = OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.DELETE);
      applyReconciliation(result, pendingDelete.entity(), null, pendingDelete.pendingEvent(), Map.of());
    }
  }

  /**
   * Applies one reconciliation outcome: sets the location status from the event action first, then
   * deletes the bucket, updates it, or leaves it as is, and finally makes the stored open event
   * match the event action and payload.
   */
  private void applyReconciliation(final OzoneUtils.ReconciliationResult result,
                                   final BucketNamespace entity,
                                   final OzoneBucket incoming,
                                   final BucketNamespaceChangeEvent pendingEvent,
                                   final Map<String, String> diff) {
    entity.setLocationStatus(LocationUtils.fromActionType(result.eventAction()));

    // On an entity DELETE the open event, the bucket's location trees and the bucket row are
    // removed, and the method returns before any new event is written.
    if (result.entityAction() == FSActionType.DELETE) {
      if (pendingEvent != null) {
        changeEventService.deleteAll(List.of(pendingEvent));
      }
      deleteOzoneLocationsForBucket(entity);
      bucketNamespaceRepository.delete(entity);
      return;
    }

    if (result.entityAction() == FSActionType.MODIFY) {
      OzoneBucketMapper.updateEntity(entity, incoming);
      bucketNamespaceRepository.save(entity);
    }

    // The diff is serialized into the payload only when the reconciliation asks for one; otherwise
    // the event payload is null.
    final String payload = result.setPayload() ? JsonUtils.serializePayload(diff) : null;
    // An open event that already has the target action is kept and saved again only when its
    // payload differs, so repeated scans with the same diff write nothing.
    if (pendingEvent != null && pendingEvent.getActionType() == result.eventAction()) {
      if (!Objects.equals(pendingEvent.getPayload(), payload)) {
        pendingEvent.setPayload(payload);
        changeEventService.saveAll(List.of(pendingEvent));
      }
    } else {
      // Otherwise the old open event is replaced by a new one for the target action, and the
      // entity is saved so its new location status is stored.
      if (pendingEvent != null) {
        changeEventService.deleteAll(List.of(pendingEvent));
      }
      changeEventService.saveAll(List.of(buildBucketEvent(result.eventAction(), entity.getId(), payload)));
      bucketNamespaceRepository.save(entity);
    }
  }

  /**
   * Builds an event without a completion time, which is what makes it count as pending in the
   * lookups in this class.
   */
  private static BucketNamespaceChangeEvent buildBucketEvent(final FSActionType actionType,
                                                              final Long bucketId,
                                                              final String payload) {
    return BucketNamespaceChangeEvent.builder()
        .actionType(actionType)
        .bucketNamespaceId(bucketId)
        .payload(payload)
        .build();
  }

  private void deleteOzoneLocationsForBucket(final BucketNamespace bucket) {
    // Root locations are the bucket's locations with a null parent; their trees are passed to the
    // location service for deletion, and the list may be empty.
    final List<Long> rootLocationIds = ozoneLocationRepository.findByBucketNamespaceIdAndParent(bucket.getId(), null).stream()
        .map(BaseLocation::getId)
        .toList();
    ozoneLocationService.deleteOzoneLocationTrees(rootLocationIds);
  }

  @Transactional
  public void setSnapshottable(final Long bucketNamespaceId, final boolean isSnapshottable) {
    // An unknown id is ignored without an error.
    bucketNamespaceRepository.findById(bucketNamespaceId)
      .ifPresent(bucketNamespace -> {
        bucketNamespace.setSnapshottable(isSnapshottable);
        bucketNamespaceRepository.saveAndFlush(bucketNamespace);
      });
  }

  @Override
  @Transactional(readOnly = true)
  public List<BucketNamespace> getBucketNamespacesByNames(final Long volumeNamespaceId, final List<String> bucketNamespacesNames) {
    // Returns only the names that exist in the given volume; unknown names are simply missing from
    // the result.
    return bucketNamespaceRepository.findByNameInAndVolumeNamespaceId(bucketNamespacesNames, volumeNamespaceId);
  }

  @Transactional(readOnly = true)
  public Optional<BucketNamespace> getById(final Long bucketNamespaceId) {
    return bucketNamespaceRepository.findById(bucketNamespaceId);
  }

  @Transactional(readOnly = true)
  public Page<BucketNamespace> getByVolumeNamespaceId(final Long volumeNamespaceId, final PageRequest pageRequest) {
    // Pages through one volume's buckets using the caller's page number, size and sort.
    return bucketNamespaceRepository.findAllByVolumeNamespaceId(volumeNamespaceId, pageRequest);
  }


  /**
   * Retrieves the ID of a bucket namespace for a given volume name and bucket name in the specified cluster.
   *
   * @param managedClusterId the managed cluster
   * @param volumeName the name of the volume to which the bucket belongs
   * @param bucketName the name of the bucket for which the ID is to be retrieved
   * @return the ID of the bucket namespace for the specified bucket name and volume name within the given cluster
   * @throws ValidationException if no bucket namespace is found for the specified inputs
   */
  @Transactional(readOnly = true)
  public Long getBucketIdByVolumeNameAndBucketName(@Valid @NotNull ManagedClusterPK managedClusterId,
      @NotBlank String volumeName, @NotBlank String bucketName) {
    // The managed cluster key is turned into a ClusterPK before the lookup, so buckets are matched
    // within that cluster only.
    return bucketNamespaceRepository.findBucketIdByVolumeNameAndBucketName(ClusterUtils.getClusterId(managedClusterId), volumeName, bucketName)
        .orElseThrow(() -> new ValidationException("Bucket does not exist: %s in volume %s".formatted(bucketName, volumeName)));
  }

  /**
   * Retrieves the full bucket path by bucket ID.
   *
   * @param bucketId the ID of the bucket
   * @return the full bucket path
   * @throws ValidationException if no bucket namespace is found for the specified bucket ID
   */
  @Transactional(readOnly = true)
  public String getBucketPathById(@NotNull Long bucketId) {
    return bucketNamespaceRepository.findBucketPathById(bucketId)
        .orElseThrow(() -> new ValidationException("Bucket with id %d does not exist".formatted(bucketId)));
  }

  @Override
  @Transactional(readOnly = true)
  public List<BucketNamespace> getBucketNamespaces(final List<Long> bucketNamespaceIds) {
    // A null or empty id list returns an empty list without querying the database.
    if (CollectionUtils.isEmpty(bucketNamespaceIds)) {
      return List.of();
    }
    return bucketNamespaceRepository.findAllByIdIn(bucketNamespaceIds);
  }

  /**
   * Applies updates all or nothing: returns false when no input carries an id or when any id is
   * not found, in which case nothing is saved. For example, ids 1, 2 and 5 with 5 missing find two
   * rows, so the sizes differ and the method returns false. Inputs without an id are skipped.
   */
  @Override
  @Transactional
  public boolean updateBucketNamespaces(final List<BucketNamespace> bucketNamespaces) {
    final List<Long> bucketNamespaceIds = bucketNamespaces.stream()
      .map(BucketNamespace::getId)
      .filter(Objects::nonNull)
      .toList();

    if (bucketNamespaceIds.isEmpty()) {
      LOGGER.warn("No bucket namespace IDs provided for update");
      return false;
    }

    // Updates go onto the stored entities, not the caller's objects, so fields the caller leaves
    // null keep their stored values.
    final Map<Long, BucketNamespace> existingBucketNamespacesMap = bucketNamespaceRepository.findAllById(bucketNamespaceIds)
      .stream().collect(Collectors.toMap(BucketNamespace::getId, bucketNamespace -> bucketNamespace));

    if (existingBucketNamespacesMap.size() != bucketNamespaceIds.size()) {
      LOGGER.warn("Not all bucket namespaces found. Expected: {}, Found: {}",
        bucketNamespaceIds.size(), existingBucketNamespacesMap.size());
      return false;
    }

    final List<BucketNamespace> updatedBucketNamespaces = mapToBucketNamespaces(bucketNamespaces, existingBucketNamespacesMap);

    // Saved and flushed together so the updates and appended events are written before the method
    // returns true.
    bucketNamespaceRepository.saveAllAndFlush(updatedBucketNamespaces);
    LOGGER.debug("Successfully updated {} bucket namespaces", updatedBucketNamespaces.size());
    return true;
  }

  /**
   * Drops entries without an id, the same ones excluded from the count above, so every remaining
   * id is present in the map.
   */
  private List<BucketNamespace> mapToBucketNamespaces(final List<BucketNamespace> bucketNamespaces,
    final Map<Long, BucketNamespace> existingBucketNamespacesMap) {
    return bucketNamespaces.stream()
      .filter(bucketNamespace -> bucketNamespace.getId() != null)
      .map(bucketNamespace -> {
        final BucketNamespace existing = existingBucketNamespacesMap.get(bucketNamespace.getId());
        applyBucketNamespaceUpdates(existing, bucketNamespace);
        mergeEvents(existing, bucketNamespace);
        return existing;
      })
      .toList();
  }

  /**
   * Treats each non-null field of source as an update; null means keep the stored value, so a
   * field cannot be cleared through this path.
   */
  private void applyBucketNamespaceUpdates(final BucketNamespace existing, final BucketNamespace source) {
    if (source.getName() != null) {
      existing.setName(source.getName());
    }
    if (source.getOwner() != null) {
      existing.setOwner(source.getOwner());
    }
    if (source.getBucketLayout() != null) {
      existing.setBucketLayout(source.getBucketLayout());
    }
    if (source.getReplicationFactor() != null) {
      existing.setReplicationFactor(source.getReplicationFactor());
    }
    if (source.getReplicationType() != null) {
      existing.setReplicationType(source.getReplicationType());
    }
    if (source.getStorageTypeClass() != null) {
      existing.setStorageTypeClass(source.getStorageTypeClass());
    }
    if (source.getVersioningEnabled() != null) {
      existing.setVersioningEnabled(source.getVersioningEnabled());
    }
    if (source.getTagsMetadata() != null) {
      existing.setTagsMetadata(source.getTagsMetadata());
    }
    // Update location status unless entity is MARKED_FOR_DELETE
    // MARKED_FOR_DELETE status is never overwritten, so the deletion intent is preserved
    if (!FSLocationStatus.MARKED_FOR_DELETE.equals(existing.getLocationStatus()) && source.getLocationStatus() != null) {
      existing.setLocationStatus(source.getLocationStatus());
    }
  }

  /**
   * Merges scanned events into the stored list: an event whose id is already stored only gets a
   * completion time, and every other event is added as new for this bucket. A null or empty
   * scanned list leaves the stored events untouched.
   */
  private void mergeEvents(final BucketNamespace existing, final BucketNamespace scanned) {
    if (scanned.getBucketNamespaceChangeEvents() != null && !scanned.getBucketNamespaceChangeEvents().isEmpty()) {
      // A stored bucket with no event list gets an empty one so new events can be added.
      if (existing.getBucketNamespaceChangeEvents() == null) {
        existing.setBucketNamespaceChangeEvents(new ArrayList<>());
      }

      final Map<Long, BucketNamespaceChangeEvent> existingEventsById = existing.getBucketNamespaceChangeEvents()
        .stream()
        .collect(Collectors.toMap(BucketNamespaceChangeEvent::getId, Function.identity()));

      for (final BucketNamespaceChangeEvent event : scanned.getBucketNamespaceChangeEvents()) {
        if (event.getId() != null && existingEventsById.containsKey(event.getId())) {
          // For example, a matching event with no completion time is closed with the scanned
          // bucket's modification time; one that already has a time keeps it.
          final LocalDateTime completedAt = event.getCompletedAt() != null
            ? event.getCompletedAt()
            : scanned.getModificationTime();
          existingEventsById.get(event.getId()).setCompletedAt(completedAt);
        } else {
          // New events are re-pointed at the stored bucket's id before they are added, whatever
          // bucket id they carried.
          event.setBucketNamespaceId(existing.getId());
          existing.getBucketNamespaceChangeEvents().add(event);
        }
      }
    }
  }

  /**
   * Returns a map of bucket namespace ID to pending (incomplete) change event action type
   * for the given bucket IDs. If a bucket has multiple pending events, the action type with the
   * highest ordinal is returned.
   *
   * @param bucketIds the bucket IDs to look up pending events for
   * @return map of bucketId → FSActionType for every bucket that has a pending change event
   */
  @Transactional(readOnly = true)
  public Map<Long, FSActionType> getPendingActionTypesByIds(Collection<Long> bucketIds) {
    // A null or empty collection returns an empty map without querying for events.
    if (CollectionUtils.isEmpty(bucketIds)) {
      return Map.of();
    }
    return changeEventService.findByBucketNamespaceIdIn(bucketIds)
        .stream()
        .filter(e -> e.getCompletedAt() == null)
        .collect(Collectors.toMap(
            BucketNamespaceChangeEvent::getBucketNamespaceId,
            BucketNamespaceChangeEvent::getActionType,
            (e1, e2) -> e2.ordinal() > e1.ordinal() ? e2 : e1
        ));
  }

  @Transactional(readOnly = true)
  public List<Long> getBucketNamespaceIdsWithPendingChangeEvents(
      @Valid
      @NotNull
      ManagedClusterPK managedClusterId) {
    // The managed cluster key is turned into a ClusterPK, so only buckets of that cluster are
    // returned.
    return bucketNamespaceRepository.findIdsWithPendingChangeEvents(ClusterUtils.getClusterId(managedClusterId));
  }

  /**
   * Batch-resolves volume namespace IDs for a set of bucket IDs.
   * Uses a single query instead of N individual lookups.
   */
  @Transactional(readOnly = true)
  public List<Long> getVolumeNamespaceIdsByBucketIds(final java.util.Collection<Long> bucketIds) {
    // A null or empty collection returns an empty list without running the query.
    if (bucketIds == null || bucketIds.isEmpty()) {
      return List.of();
    }
    // The query returns distinct volume ids, so the result may be shorter than bucketIds and has
    // no per-bucket order.
    return bucketNamespaceRepository.findDistinctVolumeNamespaceIdsByBucketIds(bucketIds);
  }

  @Override
  @Transactional
  public void deleteBucketNamespace(final Long bucketNamespaceId) {
    // A null id is a no-op instead of a repository call.
    if (bucketNamespaceId == null) {
      return;
    }
    // Deletes by id without loading the bucket and without touching its change events or location
    // trees, unlike the scan delete path.
    bucketNamespaceRepository.deleteById(bucketNamespaceId);
  }

  /**
   * Deletes a bucket namespace scoped to a specific managed cluster.
   * Only deletes if the bucket belongs to the provided cluster ID.
   *
   * @param bucketNamespaceId the bucket namespace ID
   * @param managedClusterId  the cluster to scope the deletion to
   */
  @Transactional
  public void deleteBucketNamespace(final Long bucketNamespaceId, final ManagedClusterPK managedClusterId) {
    if (bucketNamespaceId == null) {
      return;
    }
    final ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);
    // A bucket that belongs to another cluster, or does not exist, is left alone without an error.
    bucketNamespaceRepository.findById(bucketNamespaceId)
      .filter(b -> clusterPK.equals(b.getClusterId()))
      .ifPresent(bucketNamespaceRepository::delete);
  }
}
