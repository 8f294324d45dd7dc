/*
 * Result of an action request: the saved action record plus view forms of the steps it changed.
 */
package com.wellerix.migration.am2cm.server.transitions.actions;

import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepView;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A transition action response wrapper object.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class TransitionActionResponse {
  private TransitionAction action;
  /**
   * Built from the executor's step list through TransitionMapper, keeping the order in which the
   * steps were modified.
   */
  private List<TransitionStepView> modifiedSteps;
}
