/*
 * Stores TransitionAction records keyed by Long id. The derived query returns every action
 * recorded for one transition id, or an empty list when there are none.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 
 * Repository for transition actions.
 *
 */
public interface TransitionActionRepository extends JpaRepository<TransitionAction, Long> 
{
  List<TransitionAction> findByTransitionId(Long transitionId);

}
