/*
 * Quartz job listener that asks CommandExecutionService to start the next scheduled transition
 * step once a job finishes. It gets the transition and step ids by parsing the job key with
 * SchedulerUtils, so only keys from createCommandExecutorJobKey give real ids; any other key gives
 * -1 for both. SchedulerService registers it with the scheduler in its constructor.
 */
package com.wellerix.migration.am2cm.server.quartz;

import com.wellerix.migration.am2cm.server.transitions.commands.CommandExecutionService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GlobalCommandExecutorJobListener implements JobListener {
  private static final String GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER = "GlobalCommandExecutorJobListener";
  private static final Logger LOGGER = LoggerFactory.getLogger(GlobalCommandExecutorJobListener.class);

  private final CommandExecutionService commandExecutionService;

  public GlobalCommandExecutorJobListener(CommandExecutionService commandExecutionService) {
    this.commandExecutionService = commandExecutionService;
  }
  /**
   * Quartz tracks job listeners by this name, so registering another listener with the same name
   * replaces this one.
   */
  @Override
  public String getName() {
    return GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER;
  }

  @Override
  public void jobToBeExecuted(JobExecutionContext context) {
    JobKey key = context.getJobDetail().getKey();
    LOGGER.info("job : {} is going to fire", key);
    Long transitionId = SchedulerUtils.getTransitionId(key);
    Long transitionStepId = SchedulerUtils.getTransitionStepId(key);
    LOGGER.info("transitionId: {}, transitionStepId: {}", transitionId, transitionStepId);
  }

  /**
   * Nothing happens when a run is vetoed, so no next step is started in that case.
   */
  @Override
  public void jobExecutionVetoed(JobExecutionContext context) {

  }

  @Override
  public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
    JobKey key = context.getJobDetail().getKey();
    LOGGER.info("job : {} is fired", key);
    Long transitionId = SchedulerUtils.getTransitionId(key);
    Long transitionStepId = SchedulerUtils.getTransitionStepId(key);
    commandExecutionService.performNextScheduledTransitionStep(transitionId, transitionStepId);
    LOGGER.info("Job with transitionId: {}, transitionStepId: {} is fired!", transitionId, transitionStepId);
  }
}
