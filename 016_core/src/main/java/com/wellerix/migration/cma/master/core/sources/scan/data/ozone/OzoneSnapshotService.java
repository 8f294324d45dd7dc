/*
 * Keeps the stored Ozone snapshot records of a bucket namespace in step with scan results, and
 * manages the snapshots created by "CMA" for replication between a source and a target location.
 * saveSnapshots reconciles a scanned list by name, setting the namespace's snapshottable flag and
 * completing pending CREATE events. getOrCreateSnapshotForReplication picks the latest "CMA"
 * snapshot for a source/target pair. It judges that snapshot by its name suffix and first change
 * event, and unless the namespace id is null it persists a fresh snapshot with a pending CREATE
 * event. updateSnapshots applies partial edits by id, and every write goes through the repository
 * or the change event service inside Spring transactions.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FsChangeEvent;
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

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is only created when the cma.instance.type property is anything other than agent.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Slf4j
public class OzoneSnapshotService extends BaseSnapshotService implements OzoneSnapshotProvider {

    private final OzoneSnapshotRepository ozoneSnapshotRepository;
    private final BucketNamespaceService bucketNamespaceService;
    private final SnapshotChangeEventService snapshotChangeEventService;

    public OzoneSnapshotService(BaseSnapshotRepository baseSnapshotRepository,
                                OzoneSnapshotRepository ozoneSnapshotRepository,
                                BucketNamespaceService bucketNamespaceService,
                                SnapshotChangeEventService snapshotChangeEventService) {
        super(baseSnapshotRepository);
        this.ozoneSnapshotRepository = ozoneSnapshotRepository;
        this.bucketNamespaceService = bucketNamespaceService;
        this.snapshotChangeEventService = snapshotChangeEventService;
    }

    /**
     * Reconciles the stored snapshots of one namespace with a scanned list and returns whether the
     * namespace has any; a null list counts as empty. Matching is by name: stored names absent
     * from the scan are deleted, matching records keep their identity and events, and unseen names
     * become new records owned by this namespace.
     */
    @Transactional
    public boolean saveSnapshots(Long bucketNamespaceId, List<OzoneSnapshot> snapshots) {
        List<OzoneSnapshot> snapshotsToProcess = (snapshots != null) ? snapshots : List.of();

        if (snapshotsToProcess.isEmpty()) {
            // An empty scan marks the namespace as not snapshottable and drops every stored
            // snapshot for it, so no name matching is needed.
            bucketNamespaceService.setSnapshottable(bucketNamespaceId, false);
            ozoneSnapshotRepository.deleteBySnapshottableBucketNamespaceId(bucketNamespaceId);
            return false;
        } else {
            bucketNamespaceService.setSnapshottable(bucketNamespaceId, true);
        }

        // Keyed by name; Collectors.toMap throws IllegalStateException if two stored snapshots of
        // this namespace share a name.
        Map<String, OzoneSnapshot> existingSnapshotsMap = ozoneSnapshotRepository
                .findBySnapshottableBucketNamespaceId(bucketNamespaceId)
                .stream()
                .collect(Collectors.toMap(BaseSnapshot::getName, snapshot -> snapshot));

        Set<String> providedSnapshotNames = snapshotsToProcess.stream()
                .map(BaseSnapshot::getName)
                .collect(Collectors.toSet());

        List<OzoneSnapshot> snapshotsToDelete = existingSnapshotsMap.values().stream()
                .filter(existing -> !providedSnapshotNames.contains(existing.getName()))
                .toList();

        if (!snapshotsToDelete.isEmpty()) {
            ozoneSnapshotRepository.deleteAll(snapshotsToDelete);
            // Flushing here issues the DELETE statements before the later inserts and updates; the
            // deleted names are then removed from the map, so it holds only snapshots that also
            // appear in the scan.
            ozoneSnapshotRepository.flush();
            snapshotsToDelete.forEach(deleted -> existingSnapshotsMap.remove(deleted.getName()));
        }

        List<OzoneSnapshot> snapshotsToSave = snapshotsToProcess.stream()
                .map(snapshot -> {
                    // Example: stored {a, b} and scanned {b, c} means a was deleted above, b is
                    // updated in place with the scanned createdTime, and c is built as a new
                    // record.
                    OzoneSnapshot existing = existingSnapshotsMap.get(snapshot.getName());
                    if (existing != null) {
                        existing.setCreatedTime(snapshot.getCreatedTime());

                        /* create event completedAt is the snapshot created timestamp */
                        existing.getSnapshotChangeEvents().stream()
                                .filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
                                .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                                .forEach(snapshotChangeEvent -> snapshotChangeEvent.setCompletedAt(snapshot.getCreatedTime()));

                        // Only uncompleted CREATE events are changed, but the snapshot's whole
                        // event list is passed to saveAll.
                        snapshotChangeEventService.saveAll(existing.getSnapshotChangeEvents());
                        return existing;
                    } else {
                        // New records copy only name, createdBy and createdTime from the scan, so
                        // any id or events on the input object are ignored.
                        return OzoneSnapshot.builder()
                                .name(snapshot.getName())
                                .snapshottableBucketNamespaceId(bucketNamespaceId)
                                .createdBy(snapshot.getCreatedBy())
                                .createdTime(snapshot.getCreatedTime())
                                .build();
                    }
                })
                .toList();

        ozoneSnapshotRepository.saveAllAndFlush(snapshotsToSave);

        // true means the namespace is marked snapshottable after this call.
        return true;
    }

    /**
     * Returns the previous CMA snapshot to replicate from (null on bootstrap) paired with a newly created
     * CMA snapshot carrying a CREATE change event.
     *
     * @return null if snapshottableBucketNamespaceId is null
     * @throws IllegalStateException if the latest CMA snapshot still has a non-completed action
     */
    @Transactional
    public Pair<OzoneSnapshot, OzoneSnapshot> getOrCreateSnapshotForReplication(final Long snapshottableBucketNamespaceId,
                                                                                final Long sourceLocationId,
                                                                                final Long targetLocationId) {
        if (snapshottableBucketNamespaceId == null) {
            return null;
        }
        
        // Only snapshots created by "CMA" for this exact namespace, source and target are
        // considered, and the one with the latest createdTime wins.
        Optional<OzoneSnapshot> usableSnapshot = ozoneSnapshotRepository.findFirstBySnapshottableBucketNamespaceIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
                snapshottableBucketNamespaceId,
                sourceLocationId,
                targetLocationId,
                "CMA");

        // Initial Scenario - Bootstrap execution scenario
        if (usableSnapshot.isEmpty()) {
            log.info("No existing CMA snapshot found for location ID: {} and source fs ID: {} " +
                            "target fs ID: {}. Bootstrap - Creating a new one.",
                    snapshottableBucketNamespaceId, sourceLocationId, targetLocationId);

            // No snapshot - previousSnapshot is null
            OzoneSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableBucketNamespaceId,
                    sourceLocationId, targetLocationId, null);
            // Bootstrap pair: the left side is null, the right side is a persisted snapshot with a
            // generated name and a pending CREATE event.
            return Pair.of(null, newSnapshotAndCreateEvent);
        }

        OzoneSnapshot ozoneSnapshot = usableSnapshot.get();

        // The new snapshot is saved before the existing one is judged, with its name derived from
        // the existing name; if Scenario 3 throws, Spring's default rollback on runtime exceptions
        // undoes this insert with the rest of the transaction.
        final OzoneSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableBucketNamespaceId,
                sourceLocationId, targetLocationId, ozoneSnapshot.getName());

        // Snapshot has a non-completed FSActionType.CREATE event
        final SnapshotChangeEvent lastChangeEvent = ozoneSnapshot.getSnapshotChangeEvents()
                .isEmpty() ? SnapshotChangeEvent.builder().build() : ozoneSnapshot.getSnapshotChangeEvents().get(0);
        // The event at index 0 is treated as the latest one; with no events an empty builder-made
        // event is used, whose null action type makes both pending flags false.
        final boolean hasPendingCreateAction = lastChangeEvent.getActionType() == FSActionType.CREATE &&
                lastChangeEvent.getCompletedAt() == null;

        final BaseSnapshot lastEventPayload = lastChangeEvent.getPayloadEntity();
        final String lastEventName = lastEventPayload != null ? lastEventPayload.getName() : null;
        // A rename is pending when the latest event is an uncompleted MODIFY whose payload name
        // ends in "-old"; the two pending flags need different action types, so at most one is
        // true.
        final boolean hasPendingRenameToOldAction = lastChangeEvent.getActionType() == FSActionType.MODIFY &&
                lastChangeEvent.getCompletedAt() == null &&
                lastEventName != null && lastEventName.endsWith("-old");

        final boolean oldSnapshot = ozoneSnapshot.getName().endsWith("-old");
        // A name ending in "-old" with no pending CREATE, or a pending rename to an "-old" name,
        // reuses the snapshot unchanged. Any other name with no pending CREATE gets a new MODIFY
        // event and is saved. A pending CREATE throws. Example: latest "x-old" with a completed
        // CREATE goes to Scenario 1.
        if ((oldSnapshot && !hasPendingCreateAction) || hasPendingRenameToOldAction) {
            // Scenario 1: Snapshot already renamed or pending rename - continue with replication
            log.info("Use snapshot: '{}' as no hasPendingCreateAction and isOldSnapshot",
                    ozoneSnapshot.getName());
            return Pair.of(ozoneSnapshot, newSnapshotAndCreateEvent);
        } else if (!oldSnapshot && !hasPendingCreateAction) {
            // Scenario 2: Commit rename and continue with replication
            newRenameSnapshotEvent(ozoneSnapshot);
            log.info("Use but rename snapshot, might failed to rotate: '{}' hasPendingCreateAction: {} and" +
                            " isOldSnapshot: {}", ozoneSnapshot.getName(),
                    hasPendingCreateAction, oldSnapshot);
            // The snapshot, now carrying the extra MODIFY event, is saved and flushed before being
            // returned as the replication base.
            return Pair.of(ozoneSnapshotRepository.saveAndFlush(ozoneSnapshot),
                    newSnapshotAndCreateEvent);
        } else {
            // Scenario 3: Pending create action - fail the replication
            throw new IllegalStateException(("No valid snapshots for replication: '%s'. It has a non completed '%s' action. " +
                    "Do a snapshot location rescan before continue.")
                            .formatted(ozoneSnapshot.getName(), lastChangeEvent.getActionType())
            );
        }
    }

    /**
     * Adds a MODIFY change event to the snapshot whose payload carries the generated new name.
     */
    private void newRenameSnapshotEvent(final OzoneSnapshot ozoneSnapshot) {
        // The name is built from the snapshot's own source and target ids with the flag false,
        // unlike the true used for a fresh snapshot. It is only recorded in the event payload, and
        // the snapshot's name field is left unchanged here.
        final String newName = ReplicationManagerUtils.generateBaseSnapshotName(ozoneSnapshot.getReplicationFromLocationId(),
                ozoneSnapshot.getReplicationToLocationId(), false);

        // The event is appended to the snapshot's own event list, and the caller saves the
        // snapshot afterwards.
        ozoneSnapshot.getSnapshotChangeEvents().add(
                snapshotChangeEventService.create(
                        SnapshotChangeEvent.builder()
                                .actionType(FSActionType.MODIFY)
                                .payload(JsonUtils.serializePayload(BaseSnapshot.builder()
                                        .name(newName).build()))
                                .snapshotId(ozoneSnapshot.getId())
                                .build()
                ));
    }

    /**
     * Persists a "CMA" snapshot for the namespace and location pair holding one CREATE event with
     * no completedAt. getOrCreateSnapshotForReplication treats that event as pending until
     * saveSnapshots sees the name in a scan and sets completedAt.
     */
    private OzoneSnapshot createNewSnapshotAndCreateEvent(Long snapshottableBucketNamespaceId,
                                                          Long sourceLocationId,
                                                          Long targetLocationId,
                                                          String baseSnapshotName) {
        SnapshotChangeEvent snapshotChangeEvent = snapshotChangeEventService.create(
                SnapshotChangeEvent.builder()
                        .actionType(FSActionType.CREATE)
                        .build()
        );

        // A null base name means bootstrap and a name generated from the location ids; otherwise
        // the previous snapshot's name gets a new suffix.
        String snapshotName = (baseSnapshotName == null)
                ? ReplicationManagerUtils.generateBaseSnapshotName(sourceLocationId, targetLocationId, true)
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

        log.debug("Creating new default CMA snapshot: {} for location ID: {}", snapshotName, snapshottableBucketNamespaceId);

        OzoneSnapshot saveSnapshot = ozoneSnapshotRepository.saveAndFlush(newSnapshot);
        // The event was created before the snapshot had an id, so the link is set only after
        // saveAndFlush assigns one.
        snapshotChangeEvent.setSnapshotId(saveSnapshot.getId());
        return saveSnapshot;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<OzoneSnapshot> getSnapshot(Long snapshotId) {
        // The guard is needed because Spring Data's findById rejects a null id with
        // IllegalArgumentException.
        if (snapshotId == null) {
            return Optional.empty();
        }
        return ozoneSnapshotRepository.findById(snapshotId);
    }

    /**
     * Copies edits from the given snapshot objects onto stored ones matched by id. If
     * getSnapshotIds gives null or any id is missing from the store, it returns false and writes
     * nothing.
     */
    @Transactional
    public boolean updateSnapshots(List<OzoneSnapshot> snapshots) {
        List<Long> snapshotIds = getSnapshotIds(snapshots);
        if (snapshotIds == null) {
            return false;
        }

        Map<Long, OzoneSnapshot> existingSnapshotsMap = ozoneSnapshotRepository.findAllById(snapshotIds)
                .stream()
                .collect(Collectors.toMap(BaseSnapshot::getId, snapshot -> snapshot));

        // Example: ids [1, 2, 3] with only 1 and 2 stored gives sizes 3 and 2, so the whole batch
        // is rejected.
        if (existingSnapshotsMap.size() != snapshotIds.size()) {
            log.warn("Not all snapshots found. Expected: {}, Found: {}", snapshotIds.size(), existingSnapshotsMap.size());
            return false;
        }

        List<OzoneSnapshot> updatedSnapshots = snapshots.stream()
                .filter(snapshot -> snapshot.getId() != null)
                .map(snapshot -> {
                    OzoneSnapshot existing = existingSnapshotsMap.get(snapshot.getId());
                    // The name is always copied, even when null, while createdBy and createdTime
                    // are copied only when set.
                    existing.setName(snapshot.getName());
                    if (snapshot.getCreatedBy() != null) {
                        existing.setCreatedBy(snapshot.getCreatedBy());
                    }
                    if (snapshot.getCreatedTime() != null) {
                        existing.setCreatedTime(snapshot.getCreatedTime());
                    }

                    if (snapshot.getSnapshotChangeEvents() != null) {
                        Map<Long, SnapshotChangeEvent> existingEventsById = existing.getSnapshotChangeEvents()
                                .stream()
                                .collect(Collectors.toMap(FsChangeEvent::getId, event -> event));

                        snapshot.getSnapshotChangeEvents().forEach(newEvent -> {
                            // Events are matched by id and only completedAt is copied, so a null
                            // value clears it; events without a matching id are logged and
                            // skipped, never added.
                            if (newEvent.getId() != null && existingEventsById.containsKey(newEvent.getId())) {
                                SnapshotChangeEvent existingEvent = existingEventsById.get(newEvent.getId());

                                existingEvent.setCompletedAt(newEvent.getCompletedAt());
                            } else {
                                log.error("SnapshotChangeEvent with action '{}' not found in existing '{}' snapshot", newEvent.getActionType(), existing.getName());
                            }
                        });
                    }

                    return existing;
                })
                .toList();

        // Input snapshots without an id were filtered out above, so only matched stored records
        // are saved here.
        ozoneSnapshotRepository.saveAllAndFlush(updatedSnapshots);
        log.debug("Successfully updated {} snapshots", updatedSnapshots.size());
        return true;
    }
}
