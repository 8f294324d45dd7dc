/*
 * Spring Data JPA repository for TransitionStep rows keyed by Long id; each query comes from its
 * method name.
 */
package com.wellerix.migration.cma.master.core.transitions.steps;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionSections;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionStepRepository extends JpaRepository<TransitionStep, Long> {

    /**
     * Returns all steps of a transition, sorted by id ascending.
     */
    List<TransitionStep> findAllByTransitionIdOrderById(Long transitionId);

    /**
     * Returns only top-level steps, those without a parent step.
     */
    List<TransitionStep> findAllByTransitionIdAndParentStepIsNull(Long transitionId);

    /**
     * Returns the child steps of one parent step within one section of a transition.
     */
    List<TransitionStep> findAllByTransitionIdAndTransitionSectionIdAndParentStepId(Long transitionId, TransitionSections section, Long exeStepId);
}
