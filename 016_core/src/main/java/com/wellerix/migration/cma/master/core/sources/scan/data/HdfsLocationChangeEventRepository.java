package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data JPA repository for HdfsLocationChangeEvent entity.
 */
public interface HdfsLocationChangeEventRepository extends JpaRepository<HdfsLocationChangeEvent, Long> {

  /**
   * Counts events still pending (completedAt null) for the given locations. The service never
   * calls it with an empty collection.
   */
  long countByLocationIdInAndCompletedAtIsNull(Collection<Long> locationIds);

  /**
   * Find a change event by location ID.
   *
   * @param locationId the location ID
   * @return Optional containing the change event if found
   */
  Optional<HdfsLocationChangeEvent> findByLocationId(Long locationId);

  /**
   * Find all change events for a list of location IDs.
   *
   * @param locationIds the list of location IDs
   * @return List of change events
   */
  List<HdfsLocationChangeEvent> findByLocationIdIn(Collection<Long> locationIds);
}
