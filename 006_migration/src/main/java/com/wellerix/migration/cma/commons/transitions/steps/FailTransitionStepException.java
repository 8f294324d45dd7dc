/*
 * Exception that carries the transition and step ids of a failed transition step, with or without
 * a cause. Both ids are stored as given and exposed through getters, so a handler can tell which
 * step failed without parsing the message.
 */
package com.wellerix.migration.cma.commons.transitions.steps;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class FailTransitionStepException extends ApiException {
  private final Long transitionId;
  private final Long transitionStepId;

  public FailTransitionStepException(Long transitionId, Long transitionStepId) {
    // %d prints a null Long as the text null, so ids 5 and 7 give (5-7) and missing ids still
    // format without error.
    super(String.format("The transitionStep (%d-%d) is failed!", transitionId, transitionStepId));
    this.transitionId = transitionId;
    this.transitionStepId = transitionStepId;
  }

  public FailTransitionStepException(Long transitionId, Long transitionStepId, Throwable cause) {
    super(String.format("The transitionStep (%d-%d) is failed!", transitionId, transitionStepId),
        cause);
    this.transitionId = transitionId;
    this.transitionStepId = transitionStepId;
  }

  public Long getTransitionId() {
    return transitionId;
  }

  public Long getTransitionStepId() {
    return transitionStepId;
  }
}
