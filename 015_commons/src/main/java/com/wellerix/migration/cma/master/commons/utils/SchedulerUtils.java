/*
 * Builds Quartz job keys from a fixed prefix and ids joined by '_', some of them in named groups.
 * It also parses the transition and step ids back out of the command execution key names.
 */
package com.wellerix.migration.cma.master.commons.utils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;

public class SchedulerUtils {

    private SchedulerUtils() {
    }

    private static final String COMMAND_EXECUTION_KEY_FORM = "CommandExecution-";

    /**
     * Matches word characters, '-', a numeric transition id and an optional '_' step id;
     * CommandExecution-12_3 gives 12 and 3.
     */
    private static final Pattern JOB_KEY_PATTERN = Pattern.compile("^(?<commandName>\\w+)-(?<transitionId>\\d+)(_(?<transitionStepId>\\d+))?$");

    public static final String CLUSTER_COMMAND_EXECUTION_KEY_GROUP = "ClusterCommandExecution";

    private static final String CLUSTER_COMMAND_EXECUTION_KEY_FORM = "%s-".formatted(CLUSTER_COMMAND_EXECUTION_KEY_GROUP);

    private static final String COMMAND_STATE_PROCESSOR_KEY_FORM = "CommandStateProcessor-";

    private static final String INITIAL_FILE_SYSTEM_SCAN_REQUESTER_KEY_GROUP = "InitialFileSystemScanRequester";

    private static final String INITIAL_FILE_SYSTEM_SCAN_REQUESTER_KEY_FORM = "InitialFileSystemScanRequester-%s";

    /**
     * A key with no group goes to Quartz's default group. Null ids are skipped, so (12, null)
     * gives CommandExecution-12 and (null, null) gives CommandExecution-.
     */
    public static JobKey createCommandExecutorJobKey(Long transitionId, Long transitionStepId) {
        String key = COMMAND_EXECUTION_KEY_FORM;
        if (transitionId != null) {
            key += transitionId;
        }
        if (transitionStepId != null) {
            key += "_" + transitionStepId;
        }
        return JobKey.jobKey(key);
    }

    /**
     * Returns -1 when the name does not fit the pattern, for example CommandExecution- with no id,
     * or a name whose id part is not numeric.
     */
    public static long getTransitionId(JobKey jobKey) {
        Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
        if (matcher.find()) {
            String transitionId = matcher.group("transitionId");
            if (StringUtils.isNotBlank(transitionId)) {
                return Long.parseLong(transitionId);
            }
        }
        return -1L;
    }

    public static long getTransitionStepId(JobKey jobKey) {
        Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
        if (matcher.find()) {
            String transitionStepId = matcher.group("transitionStepId");
            if (StringUtils.isNotBlank(transitionStepId)) {
                return Long.parseLong(transitionStepId);
            }
        }
        return -1L;
    }

    /**
     * Null parts are dropped before joining, so (c1, 42) gives ClusterCommandExecution-c1_42 in
     * group ClusterCommandExecution.
     */
    public static JobKey createClusterCommandExecutorJobKey(String managedClusterId, Long clusterCommandExecutionId) {
        String key = CLUSTER_COMMAND_EXECUTION_KEY_FORM
                + Stream.of(managedClusterId, clusterCommandExecutionId)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining("_"));
        return JobKey.jobKey(key, CLUSTER_COMMAND_EXECUTION_KEY_GROUP);
    }

    public static JobKey createCommandStateProcessorJobKey(Long commandExecutionId) {
        // Appending the current time in milliseconds keeps names for the same id distinct when
        // they are created in different milliseconds.
        String key = COMMAND_STATE_PROCESSOR_KEY_FORM
                + Stream.of(commandExecutionId, System.currentTimeMillis())
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining("_"));
        return JobKey.jobKey(key);
    }

    public static JobKey createInitialFileSystemScanRequesterJobKey(String managedClusterId) {
        // A null id is formatted as the text null.
        return JobKey.jobKey(
                INITIAL_FILE_SYSTEM_SCAN_REQUESTER_KEY_FORM.formatted(managedClusterId),
                INITIAL_FILE_SYSTEM_SCAN_REQUESTER_KEY_GROUP);
    }

}
