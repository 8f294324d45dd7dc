/*
 * Keeps stored HDFS snapshot rows in step with scans and manages the snapshots used for
 * replication, and is registered only when the instance type property is not agent. saveSnapshots
 * reconciles a scanned list with stored rows by name, while updateSnapshots patches rows by id.
 * getOrCreateSnapshotForReplication picks the newest snapshot created by "CMA" for a location and
 * source/target pair, creates a successor with an open CREATE event whenever the location id is
 * non-null, and may add a MODIFY rename event to the picked one. Change events are built through
 * the change-event service before being attached to snapshots.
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

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HdfsSnapshotService extends BaseSnapshotService implements HdfsSnapshotProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(HdfsSnapshotService.class);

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
	 * Reconciles by name: for stored {a, b} and scanned {b, c}, a is deleted, b keeps its row but
	 * takes the scanned created time, and c is inserted. A null list counts as empty and so
	 * deletes every snapshot of the location; the method returns true on every path.
	 */
	@Override
	@Transactional
	public boolean saveSnapshots(Long snapshottableFsLocationId, List<HdfsSnapshot> snapshots) {
		List<HdfsSnapshot> snapshotsToProcess = snapshots != null ? snapshots : List.of();
		
		// Case 1: Empty snapshot list - delete all existing snapshots for this location
		if (snapshotsToProcess.isEmpty()) {
			hdfsSnapshotRepository.deleteBySnapshottableFsLocationId(snapshottableFsLocationId);
			return true;
		}
		
		// Case 2: Find existing snapshots for this location
		Map<String, HdfsSnapshot> existingSnapshotsMap = hdfsSnapshotRepository.findBySnapshottableFsLocationId(snapshottableFsLocationId)
				.stream().collect(Collectors.toMap(BaseSnapshot::getName, snapshot -> snapshot));
		
		// Find snapshots to delete (in DB but not in the new list)
		Set<String> providedSnapshotNames = snapshotsToProcess.stream()
				.map(BaseSnapshot::getName)
				.collect(Collectors.toSet());
		
		List<HdfsSnapshot> snapshotsToDelete = existingSnapshotsMap.values().stream()
				.filter(existing -> !providedSnapshotNames.contains(existing.getName()))
				.toList();
		
		// Delete snapshots that are no longer in the list
		if (!snapshotsToDelete.isEmpty()) {
			hdfsSnapshotRepository.deleteAll(snapshotsToDelete);
			// Flushing sends the deletes to the database before the updates and inserts below are
			// written in the same transaction.
			hdfsSnapshotRepository.flush();
			// Remove deleted snapshots from the map
			snapshotsToDelete.forEach(deleted -> existingSnapshotsMap.remove(deleted.getName()));
		}
		
		// Process snapshots to save (existing will be updated, new ones created)
		List<HdfsSnapshot> snapshotsToSave = snapshotsToProcess.stream()
				.map(snapshot -> {
					HdfsSnapshot existing = existingSnapshotsMap.get(snapshot.getName());
					if (existing != null) {
						// Only the created time is refreshed on a matched row; the name is the
						// match key and other stored fields are kept.
						existing.setCreatedTime(snapshot.getCreatedTime());
						// Case 3: Existing snapshot - fulfill CREATE event's completedAt if null
						existing.getSnapshotChangeEvents().stream()
								.filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
								.filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
								.forEach(snapshotChangeEvent -> snapshotChangeEvent.setCompletedAt(snapshot.getCreatedTime()));
						// Saves every event of the row, not just those whose completion time was
						// filled in here.
						snapshotChangeEventService.saveAll(existing.getSnapshotChangeEvents());
						return existing;
					} else {
						// Case 4: Create new snapshot
						return HdfsSnapshot.builder()
								.name(snapshot.getName())
								.snapshottableFsLocationId(snapshottableFsLocationId)
								.createdBy(snapshot.getCreatedBy())
								.createdTime(snapshot.getCreatedTime())
								.build();
					}
				})
				.toList();
		
		// New rows carry only name, location, creator and created time; replication endpoints and
		// change events of the scanned object are not copied.
		hdfsSnapshotRepository.saveAllAndFlush(snapshotsToSave);
		return true;
	}

	/**
	 * Returns a pair of (snapshot to replicate from, newly created snapshot); the left side is
	 * null on bootstrap when no "CMA" snapshot exists for this pair, and the whole result is null
	 * when the location id is null.
	 */
	@Transactional
	public Pair<HdfsSnapshot, HdfsSnapshot> getOrCreateSnapshotForReplication(Long snapshottableFsLocationId,
																				Long sourceLocationId,
																				Long targetLocationId) {
		if (snapshottableFsLocationId == null) {
			return null;
		}
		// Step 1: Find or create usable snapshot
		Optional<HdfsSnapshot> usableSnapshot = hdfsSnapshotRepository
				.findFirstBySnapshottableFsLocationIdAndReplicationFromLocationIdAndReplicationToLocationIdAndCreatedByOrderByCreatedTimeDesc(
						snapshottableFsLocationId,
						sourceLocationId,
						targetLocationId,
						"CMA");

		if (usableSnapshot.isEmpty()) {
			LOGGER.info("No existing CMA snapshot found for location ID: {} and source fs ID: {} target fs ID: {}. " +
					"Bootstrap - Creating a new one.", snapshottableFsLocationId, sourceLocationId, targetLocationId);
			HdfsSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableFsLocationId, sourceLocationId, targetLocationId, null);
			return Pair.of(null, newSnapshotAndCreateEvent);
		}
		HdfsSnapshot hdfsSnapshot = usableSnapshot.get();
		HdfsSnapshot newSnapshotAndCreateEvent = createNewSnapshotAndCreateEvent(snapshottableFsLocationId, sourceLocationId, targetLocationId, hdfsSnapshot.getName());
		// Index 0 is read as the latest event; with no events an empty built event is used, whose
		// null action type leaves both pending flags false.
		SnapshotChangeEvent lastChangeEvent = hdfsSnapshot.getSnapshotChangeEvents().isEmpty() ?
				SnapshotChangeEvent.builder().build() :
				hdfsSnapshot.getSnapshotChangeEvents().get(0);
		boolean hasPendingCreateAction = lastChangeEvent.getActionType() == FSActionType.CREATE && lastChangeEvent.getCompletedAt() == null;
		BaseSnapshot lastEventPayload = lastChangeEvent.getPayloadEntity();
		String lastEventName = lastEventPayload != null ? lastEventPayload.getName() : null;
		boolean hasPendingRenameToOldAction = lastChangeEvent.getActionType() == FSActionType.MODIFY
				&& lastChangeEvent.getCompletedAt() == null
				&& lastEventName != null
				&& lastEventName.endsWith("-old");
		boolean oldSnapshot = hdfsSnapshot.getName().endsWith("-old");
		// Example: a picked 'x-old' whose latest CREATE is completed is returned unchanged; a
		// picked 'x' without an open CREATE gets a MODIFY rename event and is saved; an open
		// CREATE ends in the exception. An open MODIFY to a name ending in '-old' also returns the
		// picked snapshot unchanged, whatever its current name.
		if ((oldSnapshot && !hasPendingCreateAction) || hasPendingRenameToOldAction) {
			LOGGER.info("Use snapshot: '{}' as no hasPendingCreateAction and isOldSnapshot", hdfsSnapshot.getName());
			return Pair.of(hdfsSnapshot, newSnapshotAndCreateEvent);
		} else if (!oldSnapshot && !hasPendingCreateAction) {
			newRenameSnapshotEvent(hdfsSnapshot);
			LOGGER.info("Use but rename snapshot, might failed to rotate: '{}' hasPendingCreateAction: {} and isOldSnapshot: {}",
					hdfsSnapshot.getName(), hasPendingCreateAction, oldSnapshot);
			// saveAndFlush persists the picked snapshot after the MODIFY event has been added to
			// its event list.
			return Pair.of(hdfsSnapshotRepository.saveAndFlush(hdfsSnapshot), newSnapshotAndCreateEvent);
		} else {
			// The successor snapshot was already saved above; under Spring's default rollback rule
			// for unchecked exceptions this transaction, and that save with it, is rolled back.
			throw new IllegalStateException("No valid snapshots for replication: '%s'. It has a non completed '%s' action. Do a snapshot location rescan before continue.".formatted(
					hdfsSnapshot.getName(), lastChangeEvent.getActionType()));
		}
	}

	/**
	 * Adds a MODIFY event whose JSON payload is a BaseSnapshot holding only a name generated from
	 * this snapshot's replication endpoints with the flag false, whereas new bootstrap snapshots
	 * use true; the event carries the snapshot id from the start.
	 */
	private void newRenameSnapshotEvent(HdfsSnapshot hdfsSnapshot) {
		String newName = ReplicationManagerUtils.generateBaseSnapshotName(hdfsSnapshot.getReplicationFromLocationId(), hdfsSnapshot.getReplicationToLocationId(), false);
		hdfsSnapshot.getSnapshotChangeEvents().add(snapshotChangeEventService.create(SnapshotChangeEvent
				.builder()
				.actionType(FSActionType.MODIFY)
				.payload(JsonUtils.serializePayload(BaseSnapshot.builder().name(newName).build()))
				.snapshotId(hdfsSnapshot.getId()).build()));
	}

	/**
	 Create a new snapshot together with its CREATE change event
	 If baseSnapshotName is null, a new snapshot with the default name is created
	 If baseSnapshotName is not null, a new snapshot with a name derived from baseSnapshotName is created
	 */
	private HdfsSnapshot createNewSnapshotAndCreateEvent(Long snapshottableFsLocationId, Long sourceLocationId, Long targetLocationId, String baseSnapshotName) {
		// The CREATE event is built before the snapshot exists, so it has no snapshot id until set
		// below; its null completion time is what later counts as an open CREATE.
		SnapshotChangeEvent snapshotChangeEvent = snapshotChangeEventService.create(SnapshotChangeEvent
				.builder()
				.actionType(FSActionType.CREATE).build());
		String snapshotName = baseSnapshotName == null ?
				ReplicationManagerUtils.generateBaseSnapshotName(sourceLocationId, targetLocationId, true) :
				ReplicationManagerUtils.snapshotNameToNewSuffix(baseSnapshotName);
		HdfsSnapshot newSnapshot = HdfsSnapshot.builder()
				.name(snapshotName)
				.snapshottableFsLocationId(snapshottableFsLocationId)
				.replicationFromLocationId(sourceLocationId)
				.replicationToLocationId(targetLocationId)
				.createdBy("CMA")
				.snapshotChangeEvents(List.of(snapshotChangeEvent))
				.build();
		LOGGER.debug("Creating new default CMA snapshot: {} for location ID: {}", snapshotName, snapshottableFsLocationId);
		HdfsSnapshot saved = hdfsSnapshotRepository.save(newSnapshot);
		// The id is only known after save; the flush then sends this and the other pending changes
		// of the transaction to the database.
		snapshotChangeEvent.setSnapshotId(saved.getId());
		hdfsSnapshotRepository.flush();
		return saved;
	}

	/**
	 * A null id gives an empty result without a query; otherwise the overridden findById also
	 * fetches the snapshottable location.
	 */
	@Override
	@Transactional(readOnly = true)
	public Optional<HdfsSnapshot> getSnapshot(Long snapshotId) {
		if (snapshotId == null) {
			return Optional.empty();
		}
		return hdfsSnapshotRepository.findById(snapshotId);
	}

	/**
	 * Patches stored snapshots by id and returns false without changes when the base class yields
	 * no id list or any id is missing, e.g. ids [1, 2, 3] with only 1 and 2 stored. Name is always
	 * overwritten, even with null; creator and created time only when given; entries without id
	 * are skipped.
	 */
	@Override
	@Transactional
	public boolean updateSnapshots(List<HdfsSnapshot> snapshots) {
		List<Long> snapshotIds = super.getSnapshotIds(snapshots);
		if (snapshotIds == null) return false;
		Map<Long, HdfsSnapshot> existingSnapshotsMap = hdfsSnapshotRepository.findAllById(snapshotIds)
				.stream()
				.collect(Collectors.toMap(BaseSnapshot::getId, snapshot -> snapshot));
		if (existingSnapshotsMap.size() != snapshotIds.size()) {
			LOGGER.warn("Not all snapshots found. Expected: {}, Found: {}", snapshotIds.size(), existingSnapshotsMap.size());
			return false;
		}
		List<HdfsSnapshot> updatedSnapshots = snapshots.stream()
				.filter(snapshot -> snapshot.getId() != null)
				.map(snapshot -> {
					HdfsSnapshot existing = existingSnapshotsMap.get(snapshot.getId());
					existing.setName(snapshot.getName());
					if (snapshot.getCreatedBy() != null) {
						existing.setCreatedBy(snapshot.getCreatedBy());
					}
					if (snapshot.getCreatedTime() != null) {
						existing.setCreatedTime(snapshot.getCreatedTime());
					}
					if (snapshot.getSnapshotChangeEvents() != null) {
						updateChangeEvents(snapshot, existing);
					}
					return existing;
				}).toList();
		hdfsSnapshotRepository.saveAllAndFlush(updatedSnapshots);
		LOGGER.debug("Successfully updated {} snapshots", updatedSnapshots.size());
		return true;
	}

	/**
	 * Matches incoming events to stored ones by id and copies only the completion time, so a null
	 * value clears it. Events without id or with an unknown id are logged and dropped, never
	 * added; two stored events with one id make toMap throw.
	 */
	private static void updateChangeEvents(HdfsSnapshot snapshot, HdfsSnapshot existing) {
		Map<Long, SnapshotChangeEvent> existingEventsById = existing.getSnapshotChangeEvents().stream()
				.collect(Collectors.toMap(FsChangeEvent::getId, event -> event));
		snapshot.getSnapshotChangeEvents().forEach(newEvent -> {
			if (newEvent.getId() != null && existingEventsById.containsKey(newEvent.getId())) {
				SnapshotChangeEvent existingEvent = existingEventsById.get(newEvent.getId());
				existingEvent.setCompletedAt(newEvent.getCompletedAt());
			} else {
				LOGGER.error("SnapshotChangeEvent with action '{}' not found in existing '{}' snapshot", newEvent.getActionType(), existing.getName());
			}
		});
	}
}
