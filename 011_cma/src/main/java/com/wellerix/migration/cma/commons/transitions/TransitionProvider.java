package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

/**
 * Looks up a transition by its id.
 */
public interface TransitionProvider {
 
	public Transition getTransition(final Long transitionId);
}
