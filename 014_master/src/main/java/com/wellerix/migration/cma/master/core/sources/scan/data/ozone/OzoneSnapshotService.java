/*
 * Keeps the stored Ozone snapshot records of a bucket namespace in line with what a scan reports,
 * and manages the snapshots created by "CMA" for replication between a source and a target
 * location. saveSnapshots reconciles by name: it deletes records absent from the scan, updates the
 * ones that match and creates the rest, and it sets the namespace's snapshottable flag.
 * getOrCreateSnapshotForReplication finds the newest CMA snapshot for a location pair and persists
 * a new snapshot with a pending CREATE event. It then uses the older snapshot's name suffix and
 * latest change event to decide whether that snapshot can be returned as the base, queueing a
 * MODIFY rename event when it was not rotated. updateSnapshots copies fields and event completion
 * times onto stored records by id, and every public write runs inside a transaction.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneSnapshotProvider;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.SnapshotChangeEventService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is only registered when the cma.instance.type property is anything other than 'agent'.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class OzoneSnapshotService
        extends BaseSnapshotService
        implements OzoneSnapshotProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OzoneSnapshotService.class);

    private final OzoneSnapshotRepository ozoneSnapshotRepository;
    private final BucketNamespaceService bucketNamespaceService;
    private final SnapshotChangeEventService snapshotChangeEventService;

    public OzoneSnapshotService(BaseSnapshotRepository baseSnapshotRepository,
                                OzoneSnapshotRepository ozoneSnapshotRepository,
                                BucketNamespaceService bucketNamespaceService,
                                SnapshotChangeEventService snapshotChangeEventService) {
        // The generic snapshot repository goes to the superclass, while the Ozone repository and
        // the two services are kept here for the Ozone-specific queries and updates.
        super(baseSnapshotRepository);
        this.ozoneSnapshotRepository = ozoneSnapshotRepository;
        this.bucketNamespaceService = bucketNamespaceService;
        this.snapshotChangeEventService = snapshotChangeEventService;
    }

    /**
     * Persists a list of Ozone snapshots for a bucket namespace.
     * Existing snapshots are updated, those no longer provided are deleted and new ones are created.
     * An empty list marks the bucket namespace as not snapshottable and removes all its snapshots.
     */
    @Transactional
    @Override
    public boolean saveSnapshots(Long bucketNamespaceId, List<OzoneSnapshot> snapshots) {
        // A null list is handled the same as an empty one, so it also clears the snapshottable
        // flag and deletes every stored snapshot of the namespace.
        List<OzoneSnapshot> snapshotsToProcess = snapshots != null ? snapshots : List.of();

        if (snapshotsToProcess.isEmpty()) {
            bucketNamespaceService.setSnapshottable(bucketNamespaceId, false);
            ozoneSnapshotRepository.deleteBySnapshottableBucketNamespaceId(bucketNamespaceId);
            return false;
        }
        // Set as snapshottable the bucket with snapshots
        bucketNamespaceService.setSnapshottable(bucketNamespaceId, true);
        // Stored snapshots are keyed by name, so name is the identity used for matching. If two
        // stored snapshots share a name, Collectors.toMap throws IllegalStateException.
        Map<String, OzoneSnapshot> existingSnapshotsMap = ozoneSnapshotRepository.findBySnapshottableBucketNamespaceId(bucketNamespaceId).stream()
                .collect(Collectors.toMap(OzoneSnapshot::getName, s -> s));

        Set<String> providedSnapshotNames = snapshotsToProcess.stream().map(OzoneSnapshot::getName).collect(Collectors.toSet());

        // Example: stored {a, b, c} and provided {b, d} give a delete list of {a, c}. Then b is
        // updated and d is built as a new record below.
        List<OzoneSnapshot> snapshotsToDelete = existingSnapshotsMap.values().stream()
                .filter(existing -> !providedSnapshotNames.contains(existing.getName()))
                .toList();

        // Immediately Deletes snapshots no longer on the source
        if (!snapshotsToDelete.isEmpty()) {
            ozoneSnapshotRepository.deleteAll(snapshotsToDelete);
            // The flush sends the deletes to the database before the saves further down. Removing
            // those names from the map leaves only the surviving records available for matching.
            ozoneSnapshotRepository.flush();
            snapshotsToDelete.forEach(s -> existingSnapshotsMap.remove(s.getName()));
        }

        List<OzoneSnapshot> snapshotsToSave = snapshotsToProcess.stream()
                .map(discovered -> {
                    // A discovered snapshot whose name matches a surviving stored record updates
                    // that record. Any other name produces a new entity with no id.
                    OzoneSnapshot existing = existingSnapshotsMap.get(discovered.getName());
                    if (existing != null) {
                        // Found old snapshot: update some fields and synch some SnapshotChangeEvent!
                        existing.setCreatedTime(discovered.getCreatedTime());
                        // A stored CREATE event that has no completion time is treated as
                        // confirmed by this scan and is completed with the discovered snapshot's
                        // creation time. Events that are already completed keep their own time.
                        existing.getSnapshotChangeEvents().stream()
                                .filter(e -> e.getActionType() == FSActionType.CREATE)
                                .filter(e -> e.getCompletedAt() == null)
                                .forEach(e -> e.setCompletedAt(discovered.getCreatedTime()));

                        // sync the create action event
                        snapshotChangeEventService.saveAll(existing.getSnapshotChangeEvents());
                        // The stored entity itself is returned, so the batch save below updates it
                        // instead of inserting a copy.
                        return existing;
                    } else {
                        // Completely new snapshot
                        return OzoneSnapshot.builder()
                                .name(discovered.getName())
                                .snapshottableBucketNamespaceId(bucketNamespaceId)
                                .createdBy(discovered.getCreatedBy())
                                .createdTime(discovered.getCreatedTime())
                                .build();
                    }
                })
                .toList();
        // Returning true tells the caller that the namespace holds snapshots and is marked
        // snapshottable.
        ozoneSnapshotRepository.saveAllAndFlush(snapshotsToSave);
        return true;
    }

    /**
     * Get or Ensure a CMA managed snapshot exists for a given location.
     *
     * @param snapshottableBucketNamespaceId the snapshottable bucket namespace, null yields null
     * @return a pair of the usable existing snapshot (null if none) and the newly created snapshot
     */
    @Transactional
    public Pair<OzoneSnapshot, OzoneSnapshot> getOrCreateSnapshotForReplication(Long snapshottableBucketNamespaceId, Long sourceLocationId, Long targetLocationId) {
        // With no namespace id, nothing is looked up or created and the caller receives null
        // instead of a pair.
        if (snapshottableBucketNamespaceId == null) {
            return null;
        }

        // Only snapshots created by "CMA" for exactly this source and target pair are considered,
        // and the one with the latest created time wins.
        Optional<OzoneSnapshot> usableSnapshot = ozoneSnapshotRepository
                .findFirstBySnapshottableBucketNamespaceIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
                        snapshottableBucketNamespaceId, sourceLocationId, targetLocationId, "CMA");

        if (usableSnapshot.isEmpty()) {
            LOGGER.info("No existing CMA snapshot found for location ID: {} and source fs ID: {} target fs ID: {}. "
                            + "Bootstrap - Creating a new one.",
                    snapshottableBucketNamespaceId, sourceLocationId, targetLocationId);
            // Bootstrap case: the new snapshot's name is generated from the two location ids, and
            // the left side of the pair is null because no base snapshot exists.
            OzoneSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableBucketNamespaceId, sourceLocationId, targetLocationId, null);
            return Pair.of(null, newSnapshotAndCreateEvent);
        }

        OzoneSnapshot ozoneSnapshot = usableSnapshot.get();
        // The new snapshot is created before the base is validated and takes its name from the
        // base name with a new suffix.
        OzoneSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableBucketNamespaceId, sourceLocationId, targetLocationId, ozoneSnapshot.getName());

        // Without change events an empty event is used
        SnapshotChangeEvent lastChangeEvent = ozoneSnapshot.getSnapshotChangeEvents().isEmpty() ?
                SnapshotChangeEvent.builder().build() : ozoneSnapshot.getSnapshotChangeEvents().get(0);

        boolean hasPendingCreateAction = lastChangeEvent.getActionType() == FSActionType.CREATE
                && lastChangeEvent.getCompletedAt() == null;

        BaseSnapshot lastEventPayload = lastChangeEvent.getPayloadEntity();
        String lastEventName = lastEventPayload != null ? lastEventPayload.getName() : null;
        // A pending rename to "-old" is an incomplete MODIFY event whose payload name ends in
        // "-old". Such a snapshot counts as rotated even though its current name does not yet show
        // it.
        boolean hasPendingRenameToOldAction = lastChangeEvent.getActionType() == FSActionType.MODIFY
                && lastChangeEvent.getCompletedAt() == null && lastEventName != null && lastEventName.endsWith("-old");

        boolean oldSnapshot = ozoneSnapshot.getName().endsWith("-old");

        // Because && binds tighter than ||, this reads (oldSnapshot && !hasPendingCreateAction) ||
        // hasPendingRenameToOldAction. Example: a name ending in "-old" whose last event is a
        // completed CREATE passes, and so does any snapshot whose last event is an incomplete
        // rename to "-old".
        if (oldSnapshot && !hasPendingCreateAction || hasPendingRenameToOldAction) {
            LOGGER.info("Use snapshot: '{}' as no hasPendingCreateAction and isOldSnapshot", ozoneSnapshot.getName());
            return Pair.of(ozoneSnapshot, newSnapshotAndCreateEvent);
        }

        // A completed snapshot that was not rotated to "-old" gets a rename event queued here
        if (!oldSnapshot && !hasPendingCreateAction) {
            newRenameSnapshotEvent(ozoneSnapshot);
            LOGGER.info("Use but rename snapshot, might failed to rotate: '{}' hasPendingCreateAction: {} and isOldSnapshot: {}",
                    ozoneSnapshot.getName(), hasPendingCreateAction, oldSnapshot);
            return Pair.of(ozoneSnapshotRepository.saveAndFlush(ozoneSnapshot), newSnapshotAndCreateEvent);
        }

        // The method gets here only when a CREATE event is still pending and no rename to "-old"
        // is pending, whether or not the name ends in "-old".
        throw new IllegalStateException("No valid snapshots for replication: '%s'. It has a non completed '%s' action. Do a snapshot location rescan before continue."
                .formatted(ozoneSnapshot.getName(), lastChangeEvent.getActionType()));
    }

    // Queues a MODIFY event that renames the snapshot to a newly generated base name
    private void newRenameSnapshotEvent(OzoneSnapshot ozoneSnapshot) {
        // The rename target comes from the snapshot's own from/to location ids, with false passed
        // where the new-snapshot naming passes true.
        String newName = ReplicationManagerUtils.generateBaseSnapshotName(ozoneSnapshot.getReplicationFromLocationId(),
                ozoneSnapshot.getReplicationToLocationId(), false);
        // The event is created through the change event service and added to the snapshot's event
        // list. The caller's saveAndFlush then writes the snapshot together with the new event.
        ozoneSnapshot.getSnapshotChangeEvents().add(
                snapshotChangeEventService.create(
                        SnapshotChangeEvent.builder()
                                .actionType(FSActionType.MODIFY)
                                .payload(JsonUtils.serializePayload(BaseSnapshot.builder().name(newName).build()))
                                .snapshotId(ozoneSnapshot.getId())
                                .build()
                )
        );
    }

    /**
     * Persists a CMA snapshot with one pending CREATE event. Without a base name it generates a
     * fresh name from the location ids; with a base name it re-suffixes that name.
     */
    private OzoneSnapshot createNewSnapshotAndCreateEvent(Long snapshottableBucketNamespaceId, Long sourceLocationId, Long targetLocationId, String baseSnapshotName) {
        // The create event is persisted first; its snapshot id is set once the snapshot is saved
        SnapshotChangeEvent snapshotChangeEvent = snapshotChangeEventService.create(
                SnapshotChangeEvent.builder()
                        .actionType(FSActionType.CREATE)
                        .build()
        );

        String snapshotName = baseSnapshotName == null ?
                ReplicationManagerUtils.generateBaseSnapshotName(sourceLocationId, targetLocationId, true)
                : ReplicationManagerUtils.snapshotNameToNewSuffix(baseSnapshotName);

        OzoneSnapshot newSnapshot = OzoneSnapshot.builder()
                .name(snapshotName)
                .snapshottableBucketNamespaceId(snapshottableBucketNamespaceId)
                .replicationFromLocationId(sourceLocationId)
                .replicationToLocationId(targetLocationId)
                .snapshottableBucketNamespaceId(snapshottableBucketNamespaceId)
                .createdBy("CMA")
                .snapshotChangeEvents(List.of(snapshotChangeEvent))
                .build();
        LOGGER.debug("Creating new default CMA snapshot: {} for location ID: {}", snapshotName, snapshottableBucketNamespaceId);
        OzoneSnapshot saveSnapshot = ozoneSnapshotRepository.saveAndFlush(newSnapshot);
        // The id is known only after saveAndFlush, so the link back from the event to its snapshot
        // is set last.
        snapshotChangeEvent.setSnapshotId(saveSnapshot.getId());

        return saveSnapshot;
    }


    /**
     * Gets a snapshot by its ID.
     *
     * @param snapshotId The unique identifier of the snapshot
     * @return Optional containing the snapshot if found
     */
    @Transactional(readOnly = true)
    @Override
    public Optional<OzoneSnapshot> getSnapshot(Long snapshotId) {
        // A null id returns empty without querying the repository.
        if (snapshotId == null) {
            return Optional.empty();
        }
        return ozoneSnapshotRepository.findById(snapshotId);
    }

    /**
     * Updates multiple Ozone snapshots at once.
     * All snapshots are processed in a batch.
     * Returns false if no snapshot ids are available or not all snapshots exist, true otherwise.
     */
    @Transactional
    @Override
    public boolean updateSnapshots(List<OzoneSnapshot> snapshots) {
        // A null id list from the superclass helper means there is nothing to update, and the
        // method returns false.
        List<Long> snapshotIds = getSnapshotIds(snapshots);
        if (snapshotIds == null) {
            return false;
        }

        // Fetch all existing snapshots at once
        Map<Long, OzoneSnapshot> existingSnapshotsMap = ozoneSnapshotRepository
                .findAllById(snapshotIds).stream()
                .collect(Collectors.toMap(OzoneSnapshot::getId, s -> s));

        // Verify all snapshots exist
        if (existingSnapshotsMap.size() != snapshotIds.size()) {
            LOGGER.warn("Not all snapshots found. Expected: {}, Found: {}",
                    snapshotIds.size(), existingSnapshotsMap.size());
            return false;
        }

        // Entries without an id are skipped here and are not reported.
        List<OzoneSnapshot> updatedSnapshots = snapshots.stream()
                .filter(snapshot -> snapshot.getId() != null)
                .map(snapshot -> {
                    OzoneSnapshot existing = existingSnapshotsMap.get(snapshot.getId());

                    // The name is always overwritten, even with null, while createdBy and
                    // createdTime only replace stored values when they are non-null.
                    existing.setName(snapshot.getName());
                    if (snapshot.getCreatedBy() != null) {
                        existing.setCreatedBy(snapshot.getCreatedBy());
                    }
                    if (snapshot.getCreatedTime() != null) {
                        existing.setCreatedTime(snapshot.getCreatedTime());
                    }

                    if (snapshot.getSnapshotChangeEvents() != null) {
                        // Stored events are indexed by id, so incoming events can only complete or
                        // reopen events that already exist.
                        Map<Long, SnapshotChangeEvent> existingEventsById = existing.getSnapshotChangeEvents().stream()
                                .collect(Collectors.toMap(SnapshotChangeEvent::getId, e -> e));

                        snapshot.getSnapshotChangeEvents().forEach(
                                newEvent -> {
                                    // Only the completion time is copied, and a null completedAt
                                    // resets the stored one. Incoming events that have no id or
                                    // are unknown are logged and dropped, and are never added to
                                    // the snapshot.
                                    if (newEvent.getId() != null && existingEventsById.containsKey(newEvent.getId())) {
                                        SnapshotChangeEvent existingEvent = existingEventsById.get(newEvent.getId());
                                        existingEvent.setCompletedAt(newEvent.getCompletedAt());
                                    } else {
                                        LOGGER.error("SnapshotChangeEvent with action '{}' not found in existing '{}' snapshot",
                                                newEvent.getActionType(), existing.getName());
                                    }
                                });
                    }
                    return existing;
                })
                .toList();

        // Batch save all updates
        ozoneSnapshotRepository.saveAllAndFlush(updatedSnapshots);
        // The logged count is the number of entries that had an id, which can be fewer than the
        // size of the input list.
        LOGGER.debug("Successfully updated {} snapshots", updatedSnapshots.size());
        return true;
    }
}
