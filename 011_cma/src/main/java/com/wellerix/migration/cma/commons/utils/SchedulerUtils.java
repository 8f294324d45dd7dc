package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobKey;

/**
 * Util class for working with the job scheduler.
 */
public class SchedulerUtils {
  private static final String COMMAND_EXECUTION_KEY_FORM = "CommandExecution-";
  /**
   * Parses "<name>-<transitionId>" with an optional "_<stepId>". For example,
   * "CommandExecution-12_3" gives 12 and 3.
   */
  private static final Pattern JOB_KEY_PATTERN = Pattern.compile("^(?<commandName>\\w+)-(?<transitionId>\\d+)(_(?<transitionStepId>\\d+))?$");
  private static final String CLUSTER_SCAN_COMMAND_EXECUTION_KEY_FORM = "ClusterScanCommandExecution-";
  private static final String SOURCE_COMMAND_EXECUTION_KEY_FORM = "SourceCommandExecution-";
  private static final String TARGET_COMMAND_EXECUTION_KEY_FORM = "TargetCommandExecution-";

  /**
   * Creates the key to identify the command execution job to be run inside a transition step.
   *
   * @param transitionId the transition ID, if exists
   * @param transitionStepId the transition's current step ID, if exists
   * @return the created job key
   */
  public static JobKey createCommandExecutorJobKey(Long transitionId, Long transitionStepId) {
    // With both ids null the key is "CommandExecution-". With only a step id it is
    // "CommandExecution-_5". Neither fits JOB_KEY_PATTERN, so both getters return -1 for such
    // keys.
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
   * Extract the transition ID from the jobKey.
   *
   * @param jobKey The Job Key.
   * @return the transition id or -1 if not found
   */
  public static Long getTransitionId(JobKey jobKey) {
    Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
    // The pattern is anchored, so find() acts as a full match. Any name not in the expected shape
    // gives -1.
    if (matcher.find()) {
      String transitionId = matcher.group("transitionId");
      if (StringUtils.isNotBlank(transitionId)) {
        // parseLong throws NumberFormatException for a digit run too long for a long.
        return Long.parseLong(transitionId);
      }
    }
    return -1L;
  }

  /**
   * Extract the transition step ID from the jobKey.
   *
   * @param jobKey The Job Key.
   * @return the transition step id or -1 if not found
   */
  public static Long getTransitionStepId(JobKey jobKey) {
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
   * Creates the key for the cluster scan.
   *
   * @param transitionId the transition ID, if exists
   * @param scanType the type of the scan
   * @return the created job key
   */
  public static JobKey createClusterScanCommandExecutorJobKey(Long transitionId, String scanType) {
    // Null parts are dropped and the rest joined with "_". For example, (12, "FULL") gives
    // "ClusterScanCommandExecution-12_FULL" and (null, "FULL") gives
    // "ClusterScanCommandExecution-FULL".
    String key = CLUSTER_SCAN_COMMAND_EXECUTION_KEY_FORM + Stream.of(transitionId,
            scanType)
        .filter(Objects::nonNull)
        .map(Object::toString)
        .collect(Collectors.joining("_"));
    return JobKey.jobKey(key);
  }

  /**
   * Creates the key to identify the source command execution job.
   *
   * @param sourceId the source ID, if exists
   * @param sourceCommandExecutionId the source cluster command execution ID, if exists
   * @return the created job key
   */
  public static JobKey createSourceCommandExecutorJobKey(SourcePK sourceId, Long sourceCommandExecutionId) {
    // The key text depends on SourcePK.toString().
    String key = SOURCE_COMMAND_EXECUTION_KEY_FORM + Stream.of(sourceId,
            sourceCommandExecutionId)
        .filter(Objects::nonNull)
        .map(Object::toString)
        .collect(Collectors.joining("_"));
    return JobKey.jobKey(key);
  }

  /**
   * Creates the key to identify the source or target cluster command execution job.
   *
   * @param clusterId the cluster ID, if exists
   * @param clusterCommandExecutionId the cluster command execution ID, if exists
   * @param clusterClassId cluster class id
   * @return the created job key
   */
  public static JobKey createClusterCommandExecutorJobKey(String clusterId, Long clusterCommandExecutionId, ClusterClassId clusterClassId) {
    String clusterKeyPrefix;
    // Only SOURCE and TARGET are accepted, and SOURCE shares its prefix with
    // createSourceCommandExecutorJobKey. Any other value throws IncompatibleClassChangeError,
    // which is an Error, not an Exception. A null value throws NullPointerException.
    switch (clusterClassId) {
      case SOURCE:
        clusterKeyPrefix = SOURCE_COMMAND_EXECUTION_KEY_FORM;
        break;
      case TARGET:
        clusterKeyPrefix = TARGET_COMMAND_EXECUTION_KEY_FORM;
        break;
      default:
        throw new IncompatibleClassChangeError();
    }

    String key = clusterKeyPrefix + Stream.of(clusterId,
            clusterCommandExecutionId)
        .filter(Objects::nonNull)
        .map(Object::toString)
        .collect(Collectors.joining("_"));
    return JobKey.jobKey(key);
  }

}
