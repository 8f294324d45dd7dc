/*
 * Spring Data JPA store for TransitionAction records. findByTransitionId is a derived query that
 * returns every action of one transition.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionActionRepository extends JpaRepository<TransitionAction, Long> {
    List<TransitionAction> findByTransitionId(Long transitionId);
}
