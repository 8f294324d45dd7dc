package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.actions.queue.TransitionActionQueue;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

import java.time.LocalDateTime;

/**
 * Static helpers that build new, unsaved action records.
 */
public class TransitionActionMapper {

  /**
   * Creates a new transition action based on a transition queue action object and a new created date.
   *
   * @param transitionActionQueue the action fed into the queue
   * @return a new transition action object
   */
  public static TransitionAction toTransitionAction(TransitionActionQueue transitionActionQueue) {
    // Only the ids and the action type are copied from the queued entry. The creator and the date
    // are always set anew below.
    return toTransitionAction(transitionActionQueue.getTransitionId(), transitionActionQueue.getTransitionStepId(),
            transitionActionQueue.getAction());
  }

  /**
   * Creates a new transition action based on the given ids and action and a new created date.
   *
   * @param transitionId the id of the transition
   * @param transitionStepId the id of the transition step to associate the new action with
   * @param action the action
   * @return a new transition action object
   */
  public static TransitionAction toTransitionAction(Long transitionId, Long transitionStepId, TransitionActionType action) {
    // Every record gets creator "USER" and the current local time. This includes actions issued
    // through the service's provider methods.
    return TransitionAction.builder()
            .transitionId(transitionId)
            .transitionStepId(transitionStepId)
            .creator("USER")
            .created(LocalDateTime.now())
            .action(action)
            .build();
  }
}
