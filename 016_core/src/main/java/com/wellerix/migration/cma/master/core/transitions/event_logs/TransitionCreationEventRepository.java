/*
 * Spring Data repository for transition creation events, with queries derived from the method
 * names plus the shared extended repository methods.
 */
package com.wellerix.migration.cma.master.core.transitions.event_logs;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCreationEventRepository extends JpaRepository<TransitionCreationEvent, Long>, ExtendedJpaRepository<TransitionCreationEvent> {

    /**
     * Sorts by transition id descending, so the first element belongs to the newest transition,
     * which the service relies on.
     */
    List<TransitionCreationEvent> findAllByClusterIdOrderByTransitionIdDesc(ClusterPK clusterId);

    void deleteAllByTransitionId(Long transitionId);

    /**
     * Finds the existing row for a (transition, message) pair, so later state changes for the same
     * step reuse that row.
     */
    Optional<TransitionCreationEvent> findFirstByTransitionIdAndMessage(Long transitionId, String message);
}
