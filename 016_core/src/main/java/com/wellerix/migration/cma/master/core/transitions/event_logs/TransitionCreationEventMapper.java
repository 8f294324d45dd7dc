/*
 * Converts TransitionCreationEvent entities into ExecutionCreationEventView records by copying the
 * id, transition id, state, message and cluster key one to one. The private constructor keeps it a
 * static helper.
 */
package com.wellerix.migration.cma.master.core.transitions.event_logs;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;

public class TransitionCreationEventMapper {

    private TransitionCreationEventMapper() {
    }

    /**
     * Keeps the input order. Stream.toList returns an unmodifiable list, and a null argument
     * throws NullPointerException.
     */
    public static List<ExecutionCreationEventView> toExecutionCreationEventViews(List<TransitionCreationEvent> events) {
        return events.stream()
                .map(TransitionCreationEventMapper::toExecutionCreationEventView)
                .toList();
    }

    public static ExecutionCreationEventView toExecutionCreationEventView(TransitionCreationEvent event) {
        return ExecutionCreationEventView.builder()
                .id(event.getId())
                .transitionId(event.getTransitionId())
                .state(event.getState())
                .message(event.getMessage())
                .clusterId(event.getClusterId())
                .build();
    }
}
