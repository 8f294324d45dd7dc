/*
 * Builds and parses Quartz job keys that encode a transition id and an optional step id in the job
 * name. Command keys have the form CommandExecution-12_5; the getters recover 12 and 5 from such
 * names and return -1 when a part is absent or the name does not fit.
 */
package com.wellerix.migration.cma.commons.utils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;

public class SchedulerUtils {

  private static final String COMMAND_EXECUTION_KEY_FORM = "CommandExecution-";
  private static final Pattern JOB_KEY_PATTERN =
      Pattern.compile("^(?<commandName>\\w+)-(?<transitionId>\\d+)(_(?<transitionStepId>\\d+))?$");
  private static final String CLUSTER_SCAN_COMMAND_EXECUTION_KEY_FORM = "ClusterScanCommandExecution-";

  public static JobKey createCommandExecutorJobKey(Long transitionId, Long transitionStepId) {
    String key = SchedulerUtils.COMMAND_EXECUTION_KEY_FORM;
    // A null transition id with step 5 gives CommandExecution-_5, which the pattern rejects, so
    // both getters return -1.
    if (transitionId != null) {
      key += transitionId;
    }

    if (transitionStepId != null) {
      key += "_" + transitionStepId;
    }
    return JobKey.jobKey(key);
  }

  public static Long getTransitionId(JobKey jobKey) {
    Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
    if (matcher.find()) {
      String transitionId = matcher.group("transitionId");
      if (StringUtils.isNotBlank(transitionId)) {
        return Long.parseLong(transitionId);
      }
    }
    // -1 marks a name with no parsable transition id.
    return -1L;
  }

  public static Long getTransitionStepId(JobKey jobKey) {
    Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
    if (matcher.find()) {
      String transitionStepId = matcher.group("transitionStepId");
      if (StringUtils.isNotBlank(transitionStepId)) {
        return Long.parseLong(transitionStepId);
      }
    }
    // A key without an _<digits> suffix, such as CommandExecution-12, yields -1 here.
    return -1L;
  }

  public static JobKey createClusterScanCommandExecutorJobKey(Long transitionId,
      String scanType) {
    // Null parts are dropped before joining, so id 12 and scan type full give
    // ClusterScanCommandExecution-12_full; the getters only parse such names when the scan type is
    // absent or all digits.
    String key =
        SchedulerUtils.CLUSTER_SCAN_COMMAND_EXECUTION_KEY_FORM + Stream.of(transitionId, scanType)
            .filter(Objects::nonNull).map(Object::toString).collect(Collectors.joining("_"));
    return JobKey.jobKey(key);
  }
}
