/*
 * Static helpers that compute transition progress from step states, join command files and output
 * for step views, and check that an in-place upgrade type fits the cluster's current version.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommandExecution;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TransitionUtils {

    /**
     * Separator placed between consecutive output or error contents: a blank line, a row of
     * dashes, then another blank line.
     */
    public static final String CONTENT_DELIMITER = "\n\n--------------------------------------------------------------------------------\n\n";

    /**
     * Percent of steps in the COMPLETED state, truncated toward zero: 1 of 3 gives 33.33, then 33.
     * An empty list divides 0.0 by 0, giving NaN, which the int cast turns into 0.
     */
    public static int calcPercent(List<TransitionStep> transitionSteps) {
        long completedStepsCount = transitionSteps.stream()
                .map(TransitionStep::getState)
                .filter(transitionStepState -> transitionStepState == TransitionStepState.COMPLETED)
                .count();
        return (int) (((double) completedStepsCount / transitionSteps.size()) * 100);
    }

    /**
     * File names are joined with commas in list order. An empty list gives an empty string.
     */
    public static String concatOutputFiles(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(TransitionCommandExecution::getOutputFile)
                .collect(Collectors.joining(","));
    }

    /**
     * Output contents are joined with CONTENT_DELIMITER, so a single execution produces no
     * separator at all.
     */
    public static String concatOutputContents(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(TransitionCommandExecution::getOutputContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));
    }

    /**
     * Error file names are joined with commas, in the same order as concatOutputFiles.
     */
    public static String concatErrorFiles(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(TransitionCommandExecution::getErrorFile)
                .collect(Collectors.joining(","));
    }

    /**
     * Error contents are joined with CONTENT_DELIMITER, in the same order as concatOutputContents.
     */
    public static String concatErrorContents(List<TransitionCommandExecution> commandExecutions) {
        return commandExecutions.stream()
                .map(TransitionCommandExecution::getErrorContent)
                .collect(Collectors.joining(CONTENT_DELIMITER));
    }

    /**
     * True only for the two in-place upgrade types; any other type, or null, gives false.
     */
    public static boolean isInplaceTransition(TransitionTypes transitionTypeId) {
        return (transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE) ||
                (transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE);
    }

    /**
     * A two-stage upgrade requires HDP7 and a one-stage upgrade requires HDP3, both compared
     * case-insensitively. Other types pass without a check. A null version fails either in-place
     * check, because equalsIgnoreCase with null returns false.
     */
    public static void checkTransitionTypeAndCurrentVersion(TransitionTypes transitionTypeId, String sourceVersion) {
        if (transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE
                && !StringUtils.equalsIgnoreCase(sourceVersion, "HDP7")) {
            throw new ApiException(
                    String.format("The cluster's version is %s.  For two stage upgrade, the cluster must be on HDP7.",
                            sourceVersion));

        }
        if (transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE
                && !StringUtils.equalsIgnoreCase(sourceVersion, "HDP3")) {
            throw new ApiException(String.format("The cluster's version is %s.  For one stage upgrade, the cluster must be on HDP3.",
                    sourceVersion));
        }
    }
}
