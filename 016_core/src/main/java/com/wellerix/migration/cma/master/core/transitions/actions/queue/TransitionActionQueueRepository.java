package com.wellerix.migration.cma.master.core.transitions.actions.queue;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Provides an extra operation {@link TransitionActionQueueRepository#findFirstByTransitionIdOrderByIndexDesc(Long)}
 * for finding the latest (greater) index that is being used for operations of {@link com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep} on a specific transition.
 *
 * @see TransitionActionQueue#index
 * @see TransitionActionQueueService#add
 */
public interface TransitionActionQueueRepository extends JpaRepository<TransitionActionQueue, TransitionActionQueuePK> {

  /**
   * @param transitionId the transition identifier.
   * @return the element with the latest (greater) index that is being used for operations of {@link com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep} on a specific transition.
   */
  Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexDesc(Long transitionId);

  /**
   * Head of the queue, the lowest index for the transition. Empty when nothing is queued.
   */
  Optional<TransitionActionQueue> findFirstByTransitionIdOrderByIndexAsc(Long transitionId);

  /**
   * Removes every queued action of the transition, whatever its index.
   */
  void deleteAllByTransitionId(Long transitionId);
}
