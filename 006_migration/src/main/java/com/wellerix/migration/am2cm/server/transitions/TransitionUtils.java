/*
 * Static helpers shared by transition code: a progress percentage over steps, joining of command
 * execution file names and contents, and detection of in-place transition types.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionUtils.class);

    /**
     * Separates joined output or error contents with a blank line, a line of dashes and another
     * blank line, so each command's text stays distinct.
     */
    public static final String CONTENT_DELIMITER = "\n\n--------------------------------------------------------------------------------\n\n";

    /**
     * Computes the share of steps in COMPLETED state, truncated toward zero: 1 of 3 gives 33, and
     * 3 of 4 gives 75. An empty list divides 0 by 0, giving NaN, which the int cast turns into 0.
     */
    public static int calcPercent(List<TransitionStep> transitionSteps) {
        long completedStepsCount = transitionSteps.stream()
                .map(TransitionStep::getState)
                .filter(transitionStepState -> transitionStepState == TransitionStepState.COMPLETED)
                .count();
        return ((int) ((double) completedStepsCount / transitionSteps.size() * 100.0)) ;
    }

    /**
     * Joins output file names with commas and no spaces. An empty list gives an empty string.
     */
    public static String concatOutputFiles(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getOutputFile)
                .collect(Collectors.joining(","));
    }

    /**
     * Joins contents with CONTENT_DELIMITER in the order of the execution list.
     */
    public static String concatOutputContents(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getOutputContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));
    }

    /**
     * Joins error file names with commas, the same way concatOutputFiles joins output files.
     */
    public static String concatErrorFiles(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getErrorFile)
                .collect(Collectors.joining(","));
    }

    /**
     * Joins error contents with the same delimiter and ordering as concatOutputContents.
     */
    public static String concatErrorContents(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(CommandExecution::getErrorContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));
    }


    /**
     * True only for the two in-place upgrade types. Any other type, and null, give false.
     */
    public static boolean isInplaceTransition(TransitionTypes transitionTypeId) {
        return transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE ||
                transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
    }
}
