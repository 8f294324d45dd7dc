package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Change events keyed by location id. A null completedAt marks an event as pending.
 * findByLocationId fails if more than one event exists for the location.
 */
public interface OzoneLocationChangeEventRepository extends JpaRepository<OzoneLocationChangeEvent, Long> {

    /**
     * Count the pending (not-completed) change events whose location id is included in the list.
     */
    long countByLocationIdInAndCompletedAtIsNull(Collection<Long> locationIds);

    /**
     * Find the change event for a specific location.
     */
    Optional<OzoneLocationChangeEvent> findByLocationId(Long locationId);

    /**
     * Find change events for a set of locations.
     */
    List<OzoneLocationChangeEvent> findByLocationIdIn(Collection<Long> locationIds);
}
