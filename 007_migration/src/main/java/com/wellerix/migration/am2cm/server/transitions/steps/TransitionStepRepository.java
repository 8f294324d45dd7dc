/*
 * Spring Data repository for steps. The derived query returns every step of a transition, nested
 * ones included.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionStepRepository extends JpaRepository<TransitionStep, Long> {

    List<TransitionStep> findAllByTransitionIdOrderById(Long transitionId);

}
