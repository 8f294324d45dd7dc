/*
 * Spring Data repository for config process rows, with queries by transition, by PID and by
 * status.
 */
package com.wellerix.migration.am2cm.server.transitions.config_process;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionConfigProcessRepository extends
        JpaRepository<TransitionConfigProcess, Long> {
  List<TransitionConfigProcess> findAllByTransitionId(Long pk);
  /**
   * Despite its name, this returns the newest row by timestamp for the given transition and PID,
   * by delegating to the derived query below.
   */
  default TransitionConfigProcess findLastByTransitionIdAndPIDOrderByTransitionIdAsc(Long transitionId, Long PID) {
    return findTopByTransitionIdAndPIDOrderByTimestampDesc(transitionId, PID);
  }
  /**
   * Returns null when no row matches.
   */
  TransitionConfigProcess findTopByTransitionIdAndPIDOrderByTimestampDesc(Long transitionId, Long PID);
  List<TransitionConfigProcess> findAllByTransitionIdAndStatus(Long transitionId, TransitionConfigProcessStatus status);
  TransitionConfigProcess findTopByTransitionIdOrderByTimestampDesc(Long transitionId);
}
