/*
 * Spring Data repository for stored transition actions.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionActionRepository extends JpaRepository<TransitionAction, Long> {

    /**
     * Derived query that returns every action recorded for the transition.
     */
    List<TransitionAction> findByTransitionId(Long transitionId);

}
