/*
 * Spring Data repository for queued actions. Its query methods are derived from their names and
 * return a transition's entry with the highest index, the entry with the lowest index, or delete
 * all of its entries.
 */
package com.wellerix.migration.am2cm.server.transitions.actions.queue;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionActionQueueRepository extends JpaRepository<TransitionActionQueue, TransitionActionQueuePK> {

    Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexDesc(Long transitionId);

    Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexAsc(Long transitionId);

    void deleteAllByTransitionId(Long transitionId);

}
