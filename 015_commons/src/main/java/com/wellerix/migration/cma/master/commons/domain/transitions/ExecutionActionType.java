/*
 * Lists six execution actions, which TransitionAction stores by constant name.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum ExecutionActionType {
  START,
  STOP,
  RESTART,
  COMPLETE,
  READY,
  FAIL
}
