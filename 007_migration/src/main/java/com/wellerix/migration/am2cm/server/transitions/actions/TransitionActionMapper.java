/*
 * Builds unsaved TransitionAction records from queue messages or raw ids. Each record gets the
 * creator USER and the current local time, and its id stays null until it is persisted.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.actions.queue.TransitionActionQueue;

import java.time.LocalDateTime;

/**
 * 
 * Converts a TransitionActionQueue message to transition action.
 *
 */
public class TransitionActionMapper 
{
  public static TransitionAction toTransitionAction(TransitionActionQueue transitionActionQueue) 
  {
	  // The queue message fields pass straight through, and null ids are copied unchanged without
	  // checks.
	  return toTransitionAction(
			  transitionActionQueue.getTransitionId(),
			  transitionActionQueue.getTransitionStepId(),
			  transitionActionQueue.getAction()
			  );
  }

  public static TransitionAction toTransitionAction(Long transitionId, Long transitionStepId, TransitionActionType action) 
  {
	  return TransitionAction
			  .builder()
			  .transitionId(transitionId)
			  .transitionStepId(transitionStepId)
			  .creator("USER")
			  .created(LocalDateTime.now())
			  .action(action)
			  .build();
  }

}
