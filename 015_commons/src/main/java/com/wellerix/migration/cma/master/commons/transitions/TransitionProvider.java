/*
 * Looks up a Transition by its Long id.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

public interface TransitionProvider {
   Transition getTransition(Long transitionId);
}
