/*
 * Spring Data repository for queue rows. Each method's query is derived from its name.
 */
package com.wellerix.migration.cma.core.transitions.actions.queue;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionActionQueueRepository extends JpaRepository<TransitionActionQueue, TransitionActionQueuePK> {
    /**
     * Returns the row with the highest index, which add uses to continue numbering.
     */
    Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexDesc(Long transitionId);

    /**
     * Returns the row with the lowest index, which is the head of the queue.
     */
    Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexAsc(Long transitionId);

    void deleteAllByTransitionId(Long transitionId);
}
