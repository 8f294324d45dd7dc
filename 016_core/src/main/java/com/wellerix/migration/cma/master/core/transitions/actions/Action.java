/*
 * Contract for one kind of step change: given a transition and a step id, it returns the
 * transition steps it modified.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;

import java.util.List;

public interface Action {

    List<TransitionStep> performAction(Long transitionId, Long transitionStepId);
}
