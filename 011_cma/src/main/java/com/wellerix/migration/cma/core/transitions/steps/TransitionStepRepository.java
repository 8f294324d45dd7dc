/*
 * Spring Data JPA repository for transition steps whose queries are derived from method names: all
 * steps of a transition ordered by id, its steps with no parent, and the steps under one parent
 * within a section.
 */
package com.wellerix.migration.cma.core.transitions.steps;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionSections;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionStepRepository extends JpaRepository<TransitionStep, Long> {

    List<TransitionStep> findAllByTransitionIdOrderById(Long transitionId);

    List<TransitionStep> findAllByTransitionIdAndParentStepIsNull(Long transitionId);

    List<TransitionStep> findAllByTransitionIdAndTransitionSectionIdAndParentStepId(Long transitionId, TransitionSections transitionSection, Long parentStepId);
}
