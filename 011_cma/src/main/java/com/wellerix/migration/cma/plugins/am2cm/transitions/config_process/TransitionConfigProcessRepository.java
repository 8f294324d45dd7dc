package com.wellerix.migration.cma.plugins.am2cm.transitions.config_process;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data builds each query from the method name. The property names used here (transitionId,
 * PID, status, timestamp) must match the entity fields exactly.
 */
public interface TransitionConfigProcessRepository extends JpaRepository<TransitionConfigProcess, Long> {

  /**
   * Retrieves all Transition Config Processes that are assigned to the Transition
   * @param transitionId
   * @return all TransitionConfigProcess objects from the table with the given transitionId
   */
  List<TransitionConfigProcess> findAllByTransitionId(Long transitionId);

  /**
   * Returns the newest TransitionConfigProcess with the given transitionId and PID
   * @param transitionId
   * @param PID
   * @return TransitionConfigProcess
   */
  TransitionConfigProcess findTopByTransitionIdAndPIDOrderByTimestampDesc(Long transitionId, Long PID);

  /**
   * @param transitionId
   * @param status (FINISHED, IN_PROGRESS, CANCELED)
   * @return all TransitionConfigProcess with transitionId, has a certain TransitionConfigProcessStatus
   */
  List<TransitionConfigProcess> findAllByTransitionIdAndStatus(Long transitionId, TransitionConfigProcessStatus status);
  /**
   * Returns the most recently created process for the transition, or null when it has none.
   */
  TransitionConfigProcess findTopByTransitionIdOrderByTimestampDesc(Long transitionId);
}
