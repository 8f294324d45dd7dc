/*
 * Reads and publishes the creation events of a transition, each read or publish scoped by an event
 * type string.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCreationEvent;

import jakarta.validation.constraints.NotNull;

import java.util.List;

public interface TransitionCreationEventProvider {

    List<TransitionCreationEvent> getTransitionCreationEvents(Long transitionId, String eventType);

    void publishTransitionCreationEvent(@NotNull Long transitionId, Long eventId, String state, String eventType, State newState);
}
