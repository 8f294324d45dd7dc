/*
 * Loads, saves, renames and deletes snapshot entities, and closes their open change events. An
 * event counts as open while completedAt is null. getSnapshotsWithAction keeps only open events,
 * and updateSnapshot marks them complete when the incoming snapshot carries no events. Each public
 * method runs inside a Spring transaction, read-only for lookups, and the bean exists only when
 * cma.instance.type is not agent.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseSnapshot;

import jakarta.annotation.Nullable;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for handling base snapshot data.
 */
@Service
@Primary
@Slf4j
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class BaseSnapshotService {
  private final BaseSnapshotRepository baseSnapshotRepository;

  @Transactional(readOnly = true)
  public List<BaseSnapshot> getSnapshotsWithAction(List<Long> snapshotIds) {
    // Replaces each loaded snapshot's event list with its open events only, then drops snapshots
    // left with none; each event list must be non-null. Example: events completed, open, open
    // leave two, while all-completed events drop the snapshot.
    return baseSnapshotRepository.findAllById(snapshotIds).stream()
            .map(snapshot -> {
              snapshot.setSnapshotChangeEvents(snapshot.getSnapshotChangeEvents().stream()
                      .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                      .toList());
              return snapshot;
            })
            .filter(snapshot -> !snapshot.getSnapshotChangeEvents().isEmpty())
            .toList();
  }

  @Transactional
  public void saveAll(List<BaseSnapshot> baseSnapshots) {
    // A null list is ignored; an empty list still reaches the repository.
    if (baseSnapshots != null) {
        baseSnapshotRepository.saveAll(baseSnapshots);
    }
  }

  @Transactional
  public void updateSnapshot(List<BaseSnapshot> snapshots) {
    Map<Long, BaseSnapshot> existingSnapshotsMap = baseSnapshotRepository.findAllById(snapshots.stream()
            .map(BaseSnapshot::getId).toList()).stream()
            .collect(Collectors.toMap(BaseSnapshot::getId, Function.identity()));
    // All-or-nothing: if any id is missing, or the input repeats an id so the map is smaller,
    // nothing is saved. Example: three snapshots with two found logs a warning and returns.
    if (existingSnapshotsMap.size() != snapshots.size()) {
      log.warn("Not all snapshots found. Expected: {}, Found: {}", snapshots.size(), existingSnapshotsMap.size());
      return;
    }
    List<BaseSnapshot> updatedSnapshots = snapshots.stream()
            .map(snapshot -> {
              BaseSnapshot existing = existingSnapshotsMap.get(snapshot.getId());
              existing.setName(snapshot.getName());
              // A null or empty incoming event list closes every open stored event, each with its
              // own now() call. A non-empty list leaves stored events untouched.
              if (CollectionUtils.isEmpty(snapshot.getSnapshotChangeEvents())) {
                existing.getSnapshotChangeEvents().stream()
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                        .forEach(event -> event.setCompletedAt(LocalDateTime.now()));
              }
              return existing;
            })
            .toList();
    baseSnapshotRepository.saveAll(updatedSnapshots);
  }

  @Transactional
  public void deleteSnapshot(Long snapshotId) {
    if (snapshotId == null) {
      log.warn("Snapshot ID is null, cannot delete snapshot.");
      return;
    }
    baseSnapshotRepository.deleteById(snapshotId);
    // Flushing sends the delete to the database within this transaction, so a failing delete
    // surfaces here rather than at commit.
    baseSnapshotRepository.flush();
  }

  @Transactional(readOnly = true)
  public Optional<? extends BaseSnapshot> getSnapshot(Long snapshotId) {
    return snapshotId == null ? Optional.empty() : baseSnapshotRepository.findById(snapshotId);
  }

  @Transactional(readOnly = true)
  public List<? extends BaseSnapshot> getSnapshots(List<Long> snapshotIds) {
    return snapshotIds == null ? List.of() : baseSnapshotRepository.findAllById(snapshotIds);
  }

  @Nullable
  protected static List<Long> getSnapshotIds(List<? extends BaseSnapshot> snapshots) {
    // Returns null, not an empty list, when no snapshots are given or none has an id, so callers
    // must check for null. Example: ids null and 7 give [7], while only null ids give null.
    if (snapshots == null || snapshots.isEmpty()) {
      log.warn("No snapshots provided for update");
      return null;
    }
    List<Long> snapshotIds = snapshots.stream()
            .map(BaseSnapshot::getId)
            .filter(Objects::nonNull)
            .toList();
    if (snapshotIds.isEmpty()) {
      log.warn("No snapshot IDs provided for update");
      return null;
    }
    return snapshotIds;
  }
}
