/*
 * Static helpers summarize a list of transition steps and merge the results of command executions.
 * Progress, current step and status all read the steps' states. The status first looks for a
 * current step and falls back to the all-completed check only when none is found. The concat
 * helpers join each execution's file names with commas and its contents with a ruled delimiter, in
 * list order.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionUtils.class);
  /**
   * Separates merged contents with a blank line, a dashed rule and another blank line, so each
   * execution's text stays apart.
   */
  public static final String CONTENT_DELIMITER =
      "\n\n--------------------------------------------------------------------------------\n\n";

  public static int calcPercent(List<TransitionStep> transitionSteps) {
    long completedStepsCount = transitionSteps.stream().map(TransitionStep::getState)
        .filter(transitionStepState -> transitionStepState == TransitionStepState.COMPLETED)
        .count();
    // Truncates toward zero, so 1 of 3 completed gives 33.33 and returns 33. An empty list divides
    // 0.0 by 0, giving NaN, which the int cast turns into 0. Group steps count in both numerator
    // and denominator.
    return (int) ((double) completedStepsCount / transitionSteps.size() * 100);
  }

  public static String concatOutputFiles(
      List<TransitionCommandExecution> commandExecutions) {
    return commandExecutions.stream().map(CommandExecution::getOutputFile)
        .collect(Collectors.joining(","));
  }

  public static String concatOutputContents(
      List<TransitionCommandExecution> commandExecutions) {
    return commandExecutions.stream().map(CommandExecution::getOutputContent)
        .collect(Collectors.joining(CONTENT_DELIMITER));
  }

  public static String concatErrorFiles(List<TransitionCommandExecution> commandExecutions) {
    return commandExecutions.stream().map(CommandExecution::getErrorFile)
        .collect(Collectors.joining(","));
  }

  public static String concatErrorContents(List<TransitionCommandExecution> commandExecutions) {
    return commandExecutions.stream().map(CommandExecution::getErrorContent)
        .collect(Collectors.joining(CONTENT_DELIMITER));
  }

  public static boolean isInplaceTransition(TransitionTypes transitionTypeId) {
    return transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
  }

  /**
   * Returns the first non-group step in list order whose state is ready, in progress or failed, so
   * list order decides which step is current; null when none qualifies.
   */
  public static TransitionStep getCurrentStep(List<TransitionStep> transitionSteps) {
    for (TransitionStep transitionStep : transitionSteps) {
      if (transitionStep.getType() == TransitionStepType.GROUP) {
        continue;
      }
      if (List.of(TransitionStepState.READY_TO_GO, TransitionStepState.IN_PROGRESS,
          TransitionStepState.FAILED).contains(transitionStep.getState())) {
        return transitionStep;
      }
    }
    return null;
  }

  public static boolean isAllStepCompleted(List<TransitionStep> transitionSteps) {
    // True on an empty list, and group steps must be completed too.
    return transitionSteps.stream().allMatch(
        transitionStep -> transitionStep.getState() == TransitionStepState.COMPLETED);
  }

  public static String getTransitionStatus(List<TransitionStep> transitionSteps) {
    TransitionStep currentStep = TransitionUtils.getCurrentStep(transitionSteps);
    // With no current step and not all steps completed, for example a step left in some other
    // state, control falls through to Unknown. An empty list reports Completed.
    if (currentStep == null) {
      boolean isCompleted = TransitionUtils.isAllStepCompleted(transitionSteps);
      if (isCompleted) {
        return "Completed";
      }
    } else {
      // Only these three states can come back from getCurrentStep.
      switch (currentStep.getState()) {
        case IN_PROGRESS:
          return "Processing";
        case FAILED:
          return "Failed";
        case READY_TO_GO:
          return "Attention Needed";
      }
    }

    LOGGER.warn("Unknown Transition State Found!");
    return "Unknown";
  }
}
