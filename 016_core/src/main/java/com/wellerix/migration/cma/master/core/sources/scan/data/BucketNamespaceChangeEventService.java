package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for managing bucket namespace change events.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class BucketNamespaceChangeEventService {

  private final BucketNamespaceChangeEventRepository changeEventRepository;

  /**
   * Create a new bucket namespace change event.
   *
   * @param changeEvent change event to create
   * @return created change event
   */
  @Transactional
  public BucketNamespaceChangeEvent create(BucketNamespaceChangeEvent changeEvent) {
    // Null in, null out. saveAndFlush writes at once, so generated ids and constraint errors
    // appear in this call.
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
  public void saveAll(List<BucketNamespaceChangeEvent> changeEvents) {
    // Null or empty lists skip the repository call.
    if (changeEvents != null && !changeEvents.isEmpty()) {
      changeEventRepository.saveAllAndFlush(changeEvents);
    }
  }

  /**
   * Find a change event by bucket namespace ID.
   *
   * @param bucketNamespaceId the bucket namespace ID
   * @return Optional containing the change event
   */
  @Transactional(readOnly = true)
  public Optional<BucketNamespaceChangeEvent> findByBucketNamespaceId(Long bucketNamespaceId) {
    // No null guard here. If several events share the namespace id, the derived query fails
    // instead of picking one.
    return changeEventRepository.findByBucketNamespaceId(bucketNamespaceId);
  }

  /**
   * Find change events for multiple bucket namespace IDs.
   *
   * @param bucketNamespaceIds bucket namespace IDs
   * @return list of change events
   */
  @Transactional(readOnly = true)
  public List<BucketNamespaceChangeEvent> findByBucketNamespaceIdIn(Collection<Long> bucketNamespaceIds) {
    // Null or empty input returns an empty list without querying, so no empty IN clause is sent.
    return (bucketNamespaceIds == null || bucketNamespaceIds.isEmpty())
            ? List.of()
            : changeEventRepository.findByBucketNamespaceIdIn(bucketNamespaceIds);
  }

  /**
   * Update an existing change event.
   *
   * @param changeEvent change event to update
   * @return updated change event
   */
  @Transactional
  public BucketNamespaceChangeEvent update(BucketNamespaceChangeEvent changeEvent) {
    // Same call as create. An event without an id is inserted rather than updated.
    return changeEvent == null
            ? null
            : changeEventRepository.saveAndFlush(changeEvent);
  }

  /**
   * Delete a change event.
   *
   * @param changeEvent change event to delete
   */
  @Transactional
  public void delete(BucketNamespaceChangeEvent changeEvent) {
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
  public void deleteAll(List<BucketNamespaceChangeEvent> changeEvents) {
    // Null or empty lists are ignored.
    if (changeEvents != null && !changeEvents.isEmpty()) {
      changeEventRepository.deleteAll(changeEvents);
    }
  }
}
