package com.wellerix.migration.cma.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;

public class SchedulerUtils {
    private static final String COMMAND_EXECUTION_KEY_FORM = "CommandExecution-";
    /**
     * The pattern is anchored at both ends and the step part is optional. "CommandExecution-12_5"
     * gives transition 12 and step 5, and "CommandExecution-12" gives 12 with no step.
     */
    private static final Pattern JOB_KEY_PATTERN =
            Pattern.compile("^" + COMMAND_EXECUTION_KEY_FORM + "(?<transitionId>\\d+)(_(?<transitionStepId>\\d+))?$");

    /**
     * Creates a job key in format "{COMMAND_EXECUTION_KEY_FORM}{transitionId}", followed by
     * "_{transitionStepId}" when a transition step id is given.
     */
    public static JobKey createCommandExecutorJobKey(final Long transitionId, final Long transitionStepId) {
        String key = COMMAND_EXECUTION_KEY_FORM;
        // With a null transitionId and step 5 the key is "CommandExecution-_5". That key does not
        // match JOB_KEY_PATTERN, so both getters return -1 for it.
        if (transitionId != null) {
            key += transitionId;
        }
        if (transitionStepId != null) {
            key += "_" + transitionStepId;
        }
        return JobKey.jobKey(key);
    }

    /**
     * Returns the transition id if job key is in format "{COMMAND_EXECUTION_KEY_FORM}{transitionId}"
     * or "{COMMAND_EXECUTION_KEY_FORM}{transitionId}_{transitionStepId}". Returns -1 otherwise.
     *
     * @return transition id or -1
     */
    public static Long getTransitionId(final JobKey jobKey) {
        Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
        if (matcher.find()) {
            String transitionId = matcher.group("transitionId");
            if (StringUtils.isNotBlank(transitionId)) {
                // The pattern allows only digits, but digits beyond the Long range still make
                // parseLong throw NumberFormatException.
                return Long.parseLong(transitionId);
            }
        }
        return -1L;
    }

    /**
     * Returns the transition step id if job key is in format "{COMMAND_EXECUTION_KEY_FORM}{transitionId}_{transitionStepId}".
     * Returns -1 otherwise.
     * @return transitionStepId or -1
     */
    public static Long getTransitionStepId(final JobKey jobKey) {
        Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
        if (matcher.find()) {
            // The group is null when the key has no "_" part, and isNotBlank covers that case.
            String transitionStepId = matcher.group("transitionStepId");
            if (StringUtils.isNotBlank(transitionStepId)) {
                return Long.parseLong(transitionStepId);
            }
        }
        return -1L;
    }
}
