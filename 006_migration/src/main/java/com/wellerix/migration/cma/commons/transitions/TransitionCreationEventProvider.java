/*
 * Contract for looking up the creation events of a transition by its id and a thread name, and for
 * publishing a new event with a status, message and state.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;

public interface TransitionCreationEventProvider {
    List<TransitionCreationEvent> getTransitionCreationEvents(Long transitionId, String threadName);
    void publishTransitionCreationEvent(Long id, String status, String message, TransitionCreationEvent.State state);
}
