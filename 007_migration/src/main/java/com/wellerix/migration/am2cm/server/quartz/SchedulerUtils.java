/*
 * Converts between a transition step's ids and its Quartz job key name. For ids 12 and 3 the key
 * is CommandExecution-12_3, and both getters parse it back to 12 and 3.
 */
package com.wellerix.migration.am2cm.server.quartz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quartz.JobKey;

public class SchedulerUtils {
  private static final String COMMAND_EXECUTION_KEY_FORM = "CommandExecution-%d_%d";
  private static final Pattern JOB_KEY_PATTERN = Pattern.compile(
          "^CommandExecution-(?<transitionId>\\d+)_(?<transitionStepId>\\d+)$"
  );

  public static JobKey createCommandExecutorJobKey(Long transitionId, Long transitionStepId) {
    return JobKey.jobKey(String.format(COMMAND_EXECUTION_KEY_FORM, transitionId, transitionStepId));
  }

  /**
   * Returns -1 when the name does not match. A null id formats as null, and a negative id such as
   * -5 gives a double hyphen, so both kinds of key also parse to -1.
   */
  public static Long getTransitionId(JobKey jobKey) {
    Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
    if(matcher.find()) {
      return Long.parseLong(matcher.group("transitionId"));
    }
    return -1L;
  }

  public static Long getTransitionStepId(JobKey jobKey) {
    Matcher matcher = JOB_KEY_PATTERN.matcher(jobKey.getName());
    if(matcher.find()) {
      return Long.parseLong(matcher.group("transitionStepId"));
    }
    return -1L;
  }
}
