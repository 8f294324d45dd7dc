/*
 * Builds TransitionAction records, either from a queued action entry or from plain ids and a type.
 * Every record gets the fixed creator USER and the current time.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;
import com.wellerix.migration.cma.core.transitions.actions.queue.TransitionActionQueue;

import java.time.LocalDateTime;

public class TransitionActionMapper {

    public static TransitionAction toTransitionAction(TransitionActionQueue transitionActionQueue) {
        return toTransitionAction(transitionActionQueue.getTransitionId(), transitionActionQueue.getTransitionStepId(), transitionActionQueue.getAction());
    }

    /**
     * created comes from LocalDateTime.now(), which uses the server's default time zone.
     * transitionStepId may be null, as in the initial READY request, which carries no step id.
     */
    public static TransitionAction toTransitionAction(Long transitionId, Long transitionStepId, TransitionActionType action) {
        return TransitionAction.builder()
                .transitionId(transitionId)
                .transitionStepId(transitionStepId)
                .creator("USER")
                .created(LocalDateTime.now())
                .action(action)
                .build();
    }

}
