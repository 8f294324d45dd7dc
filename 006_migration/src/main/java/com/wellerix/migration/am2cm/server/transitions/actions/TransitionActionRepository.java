package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data derives the query from the method name, matching on the transitionId property. No
 * ordering is defined.
 */
public interface TransitionActionRepository extends JpaRepository<TransitionAction, Long> {
  /**
   * Gets all the actions that were triggered for a transition.
   *
   * @param transitionId the id of the transition to retrieve actions for
   * @return a list of transition action entities
   */
  List<TransitionAction> findByTransitionId(Long transitionId);
}
