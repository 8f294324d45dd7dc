/*
 * Request body carrying the action to perform and, optionally, the step it targets.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A transition action request wrapper object.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class TransitionActionRequest {
  /**
   * May be null; for start, restart and stop the service can replace it with the step at the head
   * of the queue.
   */
  private Long transitionStepId;
  @NotNull
  private TransitionActionType action;
}
