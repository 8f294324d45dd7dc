/*
 * Lists the six action kinds that are defined for transitions.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

public enum TransitionActionType {
  START,
  STOP,
  RESTART,
  COMPLETE,
  READY,
  FAIL
}
