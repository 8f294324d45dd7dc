/*
 * Keeps the stored HDFS snapshots of a snapshottable location in step with cluster scans, and
 * chooses the snapshot pair used for a replication run. saveSnapshots matches stored and scanned
 * snapshots by name: stored ones missing from the scan are deleted, matching ones take the scanned
 * created time and have their pending CREATE events completed, and unmatched names become new
 * rows. getOrCreateSnapshotForReplication always creates a new CMA snapshot with a pending CREATE
 * event and pairs it with the newest CMA snapshot for the same source and target. It queues a
 * MODIFY rename event when that snapshot is not yet named "-old", and throws when it still has a
 * pending CREATE. updateSnapshots copies supplied names, times and event completion times onto
 * existing rows by id.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FsChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshotProvider;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseSnapshotService;
import com.wellerix.migration.cma.master.core.sources.scan.data.SnapshotChangeEventService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HdfsSnapshotService extends BaseSnapshotService implements HdfsSnapshotProvider {

    private final HdfsSnapshotRepository hdfsSnapshotRepository;
    private final SnapshotChangeEventService snapshotChangeEventService;

    public HdfsSnapshotService(BaseSnapshotRepository baseSnapshotRepository,
                               HdfsSnapshotRepository hdfsSnapshotRepository,
                               SnapshotChangeEventService snapshotChangeEventService) {
        super(baseSnapshotRepository);
        this.hdfsSnapshotRepository = hdfsSnapshotRepository;
        this.snapshotChangeEventService = snapshotChangeEventService;
    }

    /**
     * Returns true on every path that completes. Example: stored a, b, c and scanned a, c, d give
     * b deleted, a and c updated, and d created. Collecting stored snapshots by name throws
     * IllegalStateException if two stored snapshots share a name.
     */
    @Transactional
    @Override
    public boolean saveSnapshots(Long snapshottableFsLocationId, List<HdfsSnapshot> snapshots) {
        // A null list is treated like an empty one, so it also removes every stored snapshot of
        // the location.
        final List<HdfsSnapshot> snapshotsToProcess = snapshots != null ? snapshots : List.of();
        // Delete all if no provided snapshots
        if (snapshotsToProcess.isEmpty()) {
            hdfsSnapshotRepository.deleteBySnapshottableFsLocationId(snapshottableFsLocationId);
            return true;
        }

        // Build an unique map of existing snapshots
        final Map<String, HdfsSnapshot> existingSnapshotsMap = hdfsSnapshotRepository.findBySnapshottableFsLocationId(snapshottableFsLocationId)
                .stream()
                .collect(Collectors.toMap(BaseSnapshot::getName, snapshot -> snapshot));

        // Delete non present snapshots and update internal map
        final Set<String> providedSnapshotNames = snapshotsToProcess.stream().map(BaseSnapshot::getName).collect(Collectors.toSet());
        // Only stored snapshots whose name is absent from the scanned set are deleted.
        final List<HdfsSnapshot> snapshotsToDelete = existingSnapshotsMap.values().stream()
                .filter(existing -> !providedSnapshotNames.contains(existing.getName()))
                .toList();
        if (!snapshotsToDelete.isEmpty()) {
            hdfsSnapshotRepository.deleteAll(snapshotsToDelete);
            // Flushing writes the deletions before the later batch save, and removing them from
            // the map leaves only surviving snapshots to match against.
            hdfsSnapshotRepository.flush();
            snapshotsToDelete.forEach(deleted -> existingSnapshotsMap.remove(deleted.getName()));
        }

        // Update/create missing snapshots
        final List<HdfsSnapshot> snapshotsToSave = snapshotsToProcess.stream().map(snapshot -> {
            final HdfsSnapshot existing = existingSnapshotsMap.get(snapshot.getName());
            // Update existing snapshot with latest created time and complete its pending create events
            if (existing != null) {
                existing.setCreatedTime(snapshot.getCreatedTime());
                // Only CREATE events that are still open get the scanned created time as their
                // completion time; events that are already completed keep their existing value.
                existing.getSnapshotChangeEvents().stream()
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                        .forEach(snapshotChangeEvent -> {
                            // Creating CMA snapshot was completed at the creation time
                            snapshotChangeEvent.setCompletedAt(snapshot.getCreatedTime());
                        });
                // Events are saved through the change event service on their own, before the
                // snapshots are saved in one batch below.
                snapshotChangeEventService.saveAll(existing.getSnapshotChangeEvents());
                return existing;
            }

            // Otherwise create new snapshot based on values fetched by cluster scan
            return HdfsSnapshot.builder()
                    .name(snapshot.getName())
                    .snapshottableFsLocationId(snapshottableFsLocationId)
                    .createdBy(snapshot.getCreatedBy())
                    .createdTime(snapshot.getCreatedTime())
                    .build();
        }).toList();

        // Updated existing snapshots and newly built ones are written together in a single batch.
        hdfsSnapshotRepository.saveAllAndFlush(snapshotsToSave);
        return true;
    }

    /**
     * Returns null when no snapshottable location is given; otherwise it returns a pair of the
     * previous snapshot (null on bootstrap) and the new one. The previous snapshot is the newest
     * by created time that was created by "CMA" for the same location, source and target.
     */
    @Transactional
    public Pair<HdfsSnapshot, HdfsSnapshot> getOrCreateSnapshotForReplication(Long snapshottableFsLocationId,
                                                                              Long sourceLocationId,
                                                                              Long targetLocationId) {
        if (snapshottableFsLocationId == null) return null;

        // Use <code>snapshottableFsLocationId, sourceLocationId and targetLocationId</code> to specify
        // Which replication configuration this snapshot belongs to
        Optional<HdfsSnapshot> usableSnapshot =
                hdfsSnapshotRepository.findFirstBySnapshottableFsLocationIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
                snapshottableFsLocationId, sourceLocationId, targetLocationId, "CMA");

        if (usableSnapshot.isEmpty()) {
            log.info("No existing CMA snapshot found for location ID: {} and source fs ID: {} target fs ID: {}. Bootstrap - Creating a new one.",
                    snapshottableFsLocationId, sourceLocationId, targetLocationId);
            // Bootstrap case: with no base name, a fresh name is generated from the source and
            // target ids.
            final HdfsSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableFsLocationId, sourceLocationId,
                    targetLocationId, null);
            // The old snapshot is null
            return Pair.of(null, newSnapshotAndCreateEvent);
        }

        // The new snapshot is created before the checks below, so when the method throws, it is
        // removed again only because the runtime exception rolls back the transaction.
        final HdfsSnapshot hdfsSnapshot = usableSnapshot.get();
        // New snapshot always needs to be created
        final HdfsSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableFsLocationId, sourceLocationId,
                targetLocationId, hdfsSnapshot.getName());

        // Check if it can be used for rotation, i.e. there should be no pending create events
        final SnapshotChangeEvent lastChangeEvent = hdfsSnapshot.getSnapshotChangeEvents().isEmpty()
                ? SnapshotChangeEvent.builder().build() : hdfsSnapshot.getSnapshotChangeEvents().get(0);

        // The event at index 0 is treated as the latest one. With no events, an empty event with a
        // null action type leaves both pending flags false.
        final boolean hasPendingCreateAction = lastChangeEvent.getActionType() == FSActionType.CREATE &&
                lastChangeEvent.getCompletedAt() == null;

        final BaseSnapshot lastEventPayload = lastChangeEvent.getPayloadEntity();
        final String lastEventName = lastEventPayload != null ? lastEventPayload.getName() : null;
        // A pending rename counts only when it is an open MODIFY event whose payload name ends in
        // "-old".
        final boolean hasPendingRenameToOldAction =  lastChangeEvent.getActionType() == FSActionType.MODIFY &&
                lastChangeEvent.getCompletedAt() == null && lastEventName != null && lastEventName.endsWith("-old");

        // Decision examples: "x-old" with no open CREATE is reused as it is; "x" with an open
        // rename to a "-old" name is reused with no new event; "x" with no open CREATE gets a
        // rename event and is saved; and any snapshot whose latest event is an open CREATE causes
        // a throw.
        final boolean oldSnapshot = hdfsSnapshot.getName().endsWith("-old");
        // If there is no pending create action and the snapshot is the old snapshot, use it
        if ((oldSnapshot && !hasPendingCreateAction) || hasPendingRenameToOldAction) {
            log.info("Use snapshot: '{}' as no hasPendingCreateAction and isOldSnapshot",
                    hdfsSnapshot.getName());
            return Pair.of(hdfsSnapshot, newSnapshotAndCreateEvent);
        }

        // If there is no pending create action and the snapshot is not old snapshot, try to rename it to old
        if (!oldSnapshot && !hasPendingCreateAction) {
            // The rename event is appended to the snapshot's event list, and the saveAndFlush
            // below persists it together with the snapshot.
            newRenameSnapshotEvent(hdfsSnapshot);
            log.info("Use but rename snapshot, might failed to rotate: '{}' hasPendingCreateAction: {} " +
                    "and isOldSnapshot: {}", hdfsSnapshot.getName(), hasPendingCreateAction, oldSnapshot);
            // Persist the added rename event
            final HdfsSnapshot updatedSnapshot = hdfsSnapshotRepository.saveAndFlush(hdfsSnapshot);
            return Pair.of(updatedSnapshot, newSnapshotAndCreateEvent);
        }

        // Otherwise the snapshot has some pending actions, and we cannot use it
        throw new IllegalStateException(("No valid snapshots for replication: '%s'. It has a non completed '%s' action. " +
                "Do a snapshot location rescan before continue.").formatted(hdfsSnapshot.getName(),
                lastChangeEvent.getActionType()));
    }

    /**
     * Builds an open MODIFY event whose JSON payload is a BaseSnapshot carrying only the target
     * name, linked by snapshot id. Because it has no completion time, a later replication call
     * sees it as a pending rename.
     */
    private void newRenameSnapshotEvent(HdfsSnapshot hdfsSnapshot) {
        final String newName = ReplicationManagerUtils.generateBaseSnapshotName(hdfsSnapshot.getReplicationFromLocationId(),
                hdfsSnapshot.getReplicationToLocationId(), false);
        hdfsSnapshot.getSnapshotChangeEvents().add(
                snapshotChangeEventService.create(
                        SnapshotChangeEvent.builder()
                                .actionType(FSActionType.MODIFY)
                                .payload(JsonUtils.serializePayload(BaseSnapshot.builder().name(newName).build()))
                                .snapshotId(hdfsSnapshot.getId())
                                .build()
                ));
    }

    private HdfsSnapshot createNewSnapshotAndCreateEvent(Long snapshottableFsLocationId, Long sourceLocationId,
                                                         Long targetLocationId, String baseSnapshotName) {
        // The CREATE event is created first without a snapshot id, since the id exists only after
        // the snapshot is saved below.
        final SnapshotChangeEvent snapshotChangeEvent = snapshotChangeEventService.create(
                SnapshotChangeEvent.builder()
                        .actionType(FSActionType.CREATE)
                        .build());

        // Without a base snapshot generate a fresh name, otherwise derive it from the base snapshot name
        final String snapshotName;
        if (baseSnapshotName == null) {
            snapshotName = ReplicationManagerUtils.generateBaseSnapshotName(sourceLocationId,
                    targetLocationId, true);
        } else {
            // With a base snapshot, the new name is derived from the base name by changing its
            // suffix.
            snapshotName = ReplicationManagerUtils.snapshotNameToNewSuffix(baseSnapshotName);
        }

        final HdfsSnapshot newSnapshot = HdfsSnapshot.builder()
                .name(snapshotName)
                .snapshottableFsLocationId(snapshottableFsLocationId)
                .replicationFromLocationId(sourceLocationId)
                .replicationToLocationId(targetLocationId)
                .createdBy("CMA")
                .snapshotChangeEvents(List.of(snapshotChangeEvent))
                .build();

        log.debug("Creating new default CMA snapshot: {} for location ID: {}", snapshotName, snapshottableFsLocationId);
        final HdfsSnapshot saveSnapshot = hdfsSnapshotRepository.save(newSnapshot);

        // The event is linked to the saved snapshot's id, and the flush writes that link together
        // with the new row.
        snapshotChangeEvent.setSnapshotId(saveSnapshot.getId());
        hdfsSnapshotRepository.flush();

        return saveSnapshot;
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<HdfsSnapshot> getSnapshot(Long snapshotId) {
        // A null id short-circuits to an empty result without querying the repository.
        if (snapshotId == null) return Optional.empty();
        return hdfsSnapshotRepository.findById(snapshotId);
    }

    /**
     * Updates existing snapshots and their change events in a single transaction.
     */
    @Transactional
    @Override
    public boolean updateSnapshots(List<HdfsSnapshot> snapshots) {
        final List<Long> snapshotIds = getSnapshotIds(snapshots);
        // A null id list from getSnapshotIds means nothing is updated and false is returned.
        if (snapshotIds == null) return false;

        final Map<Long, HdfsSnapshot> existingSnapshotsMap = hdfsSnapshotRepository.findAllById(snapshotIds).stream()
                .collect(Collectors.toMap(BaseSnapshot::getId, snapshot -> snapshot));

        // If any requested id is missing, the method returns false before changing any snapshot.
        if(existingSnapshotsMap.size() != snapshotIds.size()) {
            log.warn("Not all snapshots found. Expected: {}, Found: {}", snapshotIds.size(), existingSnapshotsMap.size());
            return false;
        }

        // Update other fields of the existing snapshot and its change events
        final List<HdfsSnapshot> updatedSnapshots = snapshots.stream()
                .filter(snapshot -> snapshot.getId() != null)
                .map(snapshot -> {
                    // The name is always overwritten, even when the supplied name is null; created
                    // by and created time are changed only when they are supplied.
                    final HdfsSnapshot existing = existingSnapshotsMap.get(snapshot.getId());
                    // Always update the name, as it is used to identify the snapshot
                    existing.setName(snapshot.getName());
                    // Update other fields if they are provided
                    if (snapshot.getCreatedBy() != null) {
                        existing.setCreatedBy(snapshot.getCreatedBy());
                    }
                    if (snapshot.getCreatedTime() != null) {
                        existing.setCreatedTime(snapshot.getCreatedTime());
                    }
                    // Update change events if they are provided
                    if (snapshot.getSnapshotChangeEvents() != null) {
                        // Supplied events are merged into the existing ones by id rather than
                        // replacing the list.
                        updateChangeEvents(snapshot, existing);
                    }
                    return existing;
                })
                .toList();

        // All updated snapshots are saved in one batch, and true is returned.
        hdfsSnapshotRepository.saveAllAndFlush(updatedSnapshots);

        log.debug("Successfully updated {} snapshots", updatedSnapshots.size());
        return true;
    }

    /**
     * Matches supplied events to existing ones by id and copies only the completion time,
     * including a null value. Example: existing events 5 and 6, supplied 6 completed at T and 9
     * give event 6 completed at T, while event 9 is logged as an error and skipped.
     */
    private static void updateChangeEvents(HdfsSnapshot snapshot, HdfsSnapshot existing) {
        final Map<Long, SnapshotChangeEvent> existingEventsById = existing.getSnapshotChangeEvents()
                .stream()
                .collect(Collectors.toMap(FsChangeEvent::getId, event -> event));

        snapshot.getSnapshotChangeEvents().forEach(newEvent -> {
            if (newEvent.getId() == null || !existingEventsById.containsKey(newEvent.getId())) {
                // Event has no ID or is not part of the existing snapshot
                log.error("SnapshotChangeEvent with action '{}' not found in existing '{}' snapshot",
                        newEvent.getActionType(), existing.getName());
                return;
            }

            final SnapshotChangeEvent existingEvent = existingEventsById.get(newEvent.getId());

            // Update existing event fields
            existingEvent.setCompletedAt(newEvent.getCompletedAt());
        });
    }

}
