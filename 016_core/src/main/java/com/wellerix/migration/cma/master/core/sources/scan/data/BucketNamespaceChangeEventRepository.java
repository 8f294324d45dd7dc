package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data JPA repository for BucketNamespaceChangeEvent entity.
 */
public interface BucketNamespaceChangeEventRepository extends JpaRepository<BucketNamespaceChangeEvent, Long> {

  /**
   * Find a change event by bucket namespace ID.
   *
   * @param bucketNamespaceId the bucket namespace ID
   * @return Optional containing the change event if found
   */
  Optional<BucketNamespaceChangeEvent> findByBucketNamespaceId(Long bucketNamespaceId);

  /**
   * Find all change events for a list of bucket namespace IDs.
   *
   * @param bucketNamespaceIds the list of bucket namespace IDs
   * @return List of change events
   */
  List<BucketNamespaceChangeEvent> findByBucketNamespaceIdIn(Collection<Long> bucketNamespaceIds);
}
