/*
 * Quartz job that runs one transition step through CommandExecutionService and can interrupt it.
 * The three ids arrive through the setters, whose names match the job data keys SchedulerService
 * puts on the trigger. The service is injected into the field. The job factory must fill both the
 * ids and the service before execute or interrupt runs.
 */
package com.wellerix.migration.am2cm.server.quartz;

import com.wellerix.migration.am2cm.server.transitions.commands.CommandExecutionService;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommandExecutorJob implements InterruptableJob {
  private static final Logger LOGGER = LoggerFactory.getLogger(CommandExecutorJob.class);
  private String am2cmRootDir;
  private Long transitionId;
  private Long transitionStepId;

  @Autowired
  CommandExecutionService commandExecutionService;

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
      // Any exception from the step is wrapped in JobExecutionException so Quartz records the run
      // as failed; jobWasExecuted on listeners still runs afterwards.
      try {
        commandExecutionService.performTransitionStep(am2cmRootDir, transitionId, transitionStepId);
      } catch (Exception e) {
        throw new JobExecutionException(e);
      }
  }

  @Override
  public void interrupt() throws UnableToInterruptJobException {
    try {
      // Uses the same two ids as execute, so it targets the step this instance was created for.
      commandExecutionService.interruptTransitionStep(transitionId, transitionStepId);
    } catch (Exception e) {
      throw new UnableToInterruptJobException(e);
    }
  }

  public void setAm2cmRootDir(String am2cmRootDir) {
    this.am2cmRootDir = am2cmRootDir;
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }

  public void setTransitionStepId(Long transitionStepId) {
    this.transitionStepId = transitionStepId;
  }
}
