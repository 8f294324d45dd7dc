/*
 * Spring Data repository for TransitionConfigChange rows, keyed by Long id, with queries derived
 * from the method names by transition id, by transition id plus config id, and for the newest row
 * of a transition.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes;

import com.wellerix.migration.am2cm.server.transitions.config_changes.domain.TransitionConfigChange;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionConfigChangeRepository extends JpaRepository<TransitionConfigChange, Long> {
    List<TransitionConfigChange> findAllByTransitionId(Long transitionId);
    /**
     * Returns the row with the latest timestamp for the transition, or null when none exists.
     */
    TransitionConfigChange findFirstByTransitionIdOrderByTimestampDesc(Long transitionId);
    List<TransitionConfigChange> findAllByTransitionIdAndTransitionConfigId(Long transitionId, Long transitionConfigId);
}
