/*
 * Spring Data JPA repository for transition steps. Its two finders return every step of a
 * transition in ascending id order, or only the steps of a transition that have no parent.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionStepRepository extends JpaRepository<TransitionStep, Long> {
    List<TransitionStep> findAllByTransitionIdOrderById(Long transitionId);

    List<TransitionStep> findAllByTransitionIdAndParentStepIsNull(Long transitionId);
}
