package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data JPA repository for NodeLocationChangeEvent entity.
 */
public interface NodeLocationChangeEventRepository extends JpaRepository<NodeLocationChangeEvent, Long> {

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
  Optional<NodeLocationChangeEvent> findByLocationId(Long locationId);

  /**
   * Find all change events for a list of location IDs.
   *
   * @param locationIds the list of location IDs
   * @return List of change events
   */
  List<NodeLocationChangeEvent> findByLocationIdIn(Collection<Long> locationIds);
}
