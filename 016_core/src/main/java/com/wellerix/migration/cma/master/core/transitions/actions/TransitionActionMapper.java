/*
 * Static helpers that build unsaved TransitionAction records, either from a queue entry or from
 * raw ids and an action type.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.master.core.transitions.actions.queue.TransitionActionQueue;

import java.time.LocalDateTime;

public class TransitionActionMapper {

    /**
     * Static-only utility, never instantiated.
     */
    private TransitionActionMapper() {
    }

    public static TransitionAction toTransitionAction(TransitionActionQueue transitionActionQueue) {
        // Copies only the transition id, step id and action from the queue entry; creator and
        // timestamp are set anew.
        return toTransitionAction(transitionActionQueue.getTransitionId(), transitionActionQueue.getTransitionStepId(), transitionActionQueue.getAction());
    }

    public static TransitionAction toTransitionAction(Long transitionId, Long transitionStepId, ExecutionActionType action) {
        // Creator is always "USER" and created is the time of mapping, so a record made from a
        // queue entry gets the current time rather than the time it was queued.
        return TransitionAction.builder()
                .transitionId(transitionId)
                .transitionStepId(transitionStepId)
                .creator("USER")
                .created(LocalDateTime.now())
                .action(action)
                .build();
    }

}
