/*
 * One transition action: applied to a transition and step, it returns the steps it modified.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;

import java.util.List;

public interface Action {
    List<TransitionStep> performAction(Long transitionId, Long transitionStepId);
}
