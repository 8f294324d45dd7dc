/*
 * Contract for an action that reports whether it is of pre or post type and runs against a
 * transition id and a transition step id.
 */
package com.wellerix.migration.cma.commons.transitions.server_actions;

public interface ServerAction {
  enum ServerActionType{
    PRE_ACTION,
    POST_ACTION;
  }
  ServerActionType getServerActionType();
  void performServerAction(Long transitionId, Long TransitionStepId);
}
