/*
 * Converts persisted transition creation events into flat view objects, one view per event, either
 * singly or for a whole list. Each view copies the transition id, state and message, and splits
 * the event's composite source cluster key into separate server and cluster fields.
 */
package com.wellerix.migration.cma.core.transitions.event_logs;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;
import java.util.stream.Collectors;

public class TransitionCreationEventMapper {

    /**
     * Keeps the input order and returns one view per event, so an empty list gives an empty list.
     */
    public static List<TransitionCreationEventView> toTransitionCreationEventViews(List<TransitionCreationEvent> logs) {
        return logs.stream()
                .map(TransitionCreationEventMapper::toTransitionCreationEventView)
                .collect(Collectors.toList());
    }

    /**
     * The event's source cluster key must be non-null, since both of its parts are read from it.
     */
    public static TransitionCreationEventView toTransitionCreationEventView(TransitionCreationEvent transitionCreationEvent) {
        return TransitionCreationEventView.builder()
                .transitionId(transitionCreationEvent.getTransitionId())
                .state(transitionCreationEvent.getState())
                .message(transitionCreationEvent.getMessage())
                .sourceServerId(transitionCreationEvent.getSourceClusterId().getSourceServerId())
                .sourceClusterId(transitionCreationEvent.getSourceClusterId().getClusterId())
                .build();
    }
}
