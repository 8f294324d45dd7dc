/*
 * Static helpers that summarise transition steps and their command executions. A step list yields
 * a completion percentage, the current step and a status label; the status is built from the
 * current step, or when there is none, from whether every step is completed. Execution lists are
 * flattened into single strings: file paths are joined by commas and contents by a ruled divider.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionUtils.class);

    /**
     * Placed between the contents of successive executions, with blank lines on each side so each
     * block stays readable in the joined log.
     */
    public static final String CONTENT_DELIMITER = "\n\n--------------------------------------------------------------------------------\n\n";

    private TransitionUtils() {
    }

    public static int calcPercent(List<TransitionStep> transitionSteps) {
        long completedStepsCount = transitionSteps.stream()
                .map(TransitionStep::getState)
                .filter(transitionStepState -> transitionStepState == TransitionStepState.COMPLETED)
                .count();

        // The result is truncated, not rounded: 2 of 3 completed gives 66. For an empty list, 0/0
        // is NaN, and casting NaN to int gives 0.
        return (int) ((double) completedStepsCount / transitionSteps.size() * 100d);
    }

    public static String concatOutputFiles(List<? extends CommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getOutputFile)
                .collect(Collectors.joining(","));
    }


    public static String concatOutputContents(List<? extends CommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getOutputContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));

    }

    public static String concatErrorFiles(List<? extends CommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getErrorFile)
                .collect(Collectors.joining(","));
    }


    public static String concatErrorContents(List<? extends CommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getErrorContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));

    }

    public static boolean isInplaceTransition(TransitionTypes transitionTypeId) {
        return transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
    }

    /**
     * Group steps are skipped, and the first remaining step that is ready, running or failed wins,
     * so the result depends on the list's order. Returns null when all remaining steps are in
     * other states.
     */
    public static TransitionStep getCurrentStep(List<TransitionStep> transitionSteps) {
        for (TransitionStep transitionStep: transitionSteps) {
            if (transitionStep.getType() == TransitionStepType.GROUP) {
                continue;
            }

            if (List.of(
                            TransitionStepState.READY_TO_GO,
                            TransitionStepState.IN_PROGRESS,
                            TransitionStepState.FAILED)
                    .contains(transitionStep.getState())) {
                return transitionStep;
            }
        }

        return null;
    }

    /**
     * An empty list counts as all completed.
     */
    public static boolean isAllStepCompleted(List<TransitionStep> transitionSteps) {
        return transitionSteps.stream()
                .allMatch(transitionStep -> transitionStep.getState() == TransitionStepState.COMPLETED);
    }

    /**
     * With no current step, the label is "Completed" only when every step is completed, so an
     * empty list also reads "Completed"; any other mix falls through to "Unknown" with a warning.
     * A ready step reads "Attention Needed".
     */
    public static String getTransitionStatus(List<TransitionStep> transitionSteps) {
        TransitionStep currentStep = TransitionUtils.getCurrentStep(transitionSteps);

        if (currentStep == null) {
            boolean isCompleted = TransitionUtils.isAllStepCompleted(transitionSteps);
            if (isCompleted) {
                return "Completed";
            }
        } else {
            switch (currentStep.getState()) {
                case FAILED:
                    return "Failed";
                case IN_PROGRESS:
                    return "Processing";
                case READY_TO_GO:
                    return "Attention Needed";
                case COMPLETED:
                    return "Completed";
                default: // will never happen
                    break;
            }
        }

        LOGGER.warn("Unknown Transition State Found!");

        return "Unknown";
    }
}
