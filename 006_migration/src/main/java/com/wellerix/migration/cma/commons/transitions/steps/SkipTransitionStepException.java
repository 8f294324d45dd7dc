/*
 * Exception carrying the transition and step ids of a step that was skipped, exposed through
 * getters.
 */
package com.wellerix.migration.cma.commons.transitions.steps;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

public class SkipTransitionStepException extends ApiException {
  private final Long transitionId;
  private final Long transitionStepId;

  public SkipTransitionStepException(Long transitionId, Long transitionStepId) {
    // Ids 5 and 7 produce the message text (5-7); a null id prints as null.
    super(String.format("The transitionStep (%d-%d) is skipped!", transitionId, transitionStepId));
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
