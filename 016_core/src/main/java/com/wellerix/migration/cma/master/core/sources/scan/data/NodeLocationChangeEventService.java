package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for managing Node location change events.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class NodeLocationChangeEventService {

  private final NodeLocationChangeEventRepository changeEventRepository;

  /**
   * Create a new Node location change event.
   *
   * @param changeEvent change event to create
   * @return created change event
   */
  @Transactional
  public NodeLocationChangeEvent create(NodeLocationChangeEvent changeEvent) {
    // Null in, null out. saveAndFlush writes at once, so generated ids and constraint errors
    // appear here.
    return changeEvent == null
            ? null
            : changeEventRepository.saveAndFlush(changeEvent);
  }

  /**
   * Save multiple change events.
   *
   * @param changeEvents change events to save
   */
  @Transactional
  public void saveAll(List<NodeLocationChangeEvent> changeEvents) {
    if (changeEvents != null && !changeEvents.isEmpty()) {
      // Null or empty lists skip the repository call.
      changeEventRepository.saveAllAndFlush(changeEvents);
    }
  }

  /**
   * Count pending change events for a set of location IDs.
   *
   * @param locationIds location IDs
   * @return number of pending change events
   */
  @Transactional(readOnly = true)
  public long countPendingByLocationIds(Collection<Long> locationIds) {
    // Empty or null input counts as zero pending events without querying.
    if (CollectionUtils.isEmpty(locationIds)) {
      return 0;
    }
    return changeEventRepository.countByLocationIdInAndCompletedAtIsNull(locationIds);
  }

  /**
   * Find a change event by location ID.
   *
   * @param locationId the location ID
   * @return Optional containing the change event
   */
  @Transactional(readOnly = true)
  public Optional<NodeLocationChangeEvent> findByLocationId(Long locationId) {
    // No null guard here. Several events for one location make the derived query fail.
    return changeEventRepository.findByLocationId(locationId);
  }

  /**
   * Find change events for multiple location IDs.
   *
   * @param locationIds location IDs
   * @return list of change events
   */
  @Transactional(readOnly = true)
  public List<NodeLocationChangeEvent> findByLocationIdIn(Collection<Long> locationIds) {
    // Null or empty input returns an empty list without querying.
    return (locationIds == null || locationIds.isEmpty())
            ? List.of()
            : changeEventRepository.findByLocationIdIn(locationIds);
  }

  /**
   * Delete a change event.
   *
   * @param changeEvent change event to delete
   */
  @Transactional
  public void delete(NodeLocationChangeEvent changeEvent) {
    // Null is ignored.
    if (changeEvent != null) {
      changeEventRepository.delete(changeEvent);
    }
  }

  /**
   * Delete multiple change events.
   *
   * @param changeEvents change events to delete
   */
  @Transactional
  public void deleteAll(List<NodeLocationChangeEvent> changeEvents) {
    // Null or empty lists are ignored.
    if (changeEvents != null && !changeEvents.isEmpty()) {
      changeEventRepository.deleteAll(changeEvents);
    }
  }
}
