/*
 * Spring Data repository for transition creation events, keyed by a Long id. Its derived queries
 * look events up by source cluster or by transition, and delete them by transition.
 */
package com.wellerix.migration.cma.core.transitions.event_logs;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCreationEventRepository extends JpaRepository<TransitionCreationEvent, Long>,
        ExtendedJpaRepository<TransitionCreationEvent> {
    /**
     * Sorting newest transition first lets callers take element zero as the latest transition for
     * that cluster.
     */
    List<TransitionCreationEvent> findAllBySourceClusterIdOrderByTransitionIdDesc(
            SourceClusterPK sourceClusterPK);

    void deleteAllByTransitionId(Long id);

    /**
     * Finds an existing event with the same transition and message, so repeated publishes reuse
     * one row.
     */
    Optional<TransitionCreationEvent> findFirstByTransitionIdAndMessage(Long id, String message);
}
