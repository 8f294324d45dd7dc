/*
 * Runs or stops config summary generation for one transition as an interruptable Quartz job. The
 * transition id must be set through the setter before the scheduler runs the job. Both execute and
 * interrupt first point the transition context at that id and only then call the config service,
 * so the service works against that transition's context.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.cma.commons.context.TransitionContextManager;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TransitionConfigGenerationExecutorJob implements InterruptableJob {
  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigGenerationExecutorJob.class);

  private Long transitionId;
  @Autowired
  TransitionConfigService transitionConfigService;
  @Autowired
  TransitionContextManager transitionContextManager;

  public void execute(JobExecutionContext context) throws JobExecutionException {
    try {
      transitionContextManager.updateTransitionContext(transitionId);
      transitionConfigService.generateConfigSummaries(transitionId);
    } catch (Exception exception) {
      // Any failure, checked or unchecked, is rethrown as the exception type Quartz expects from
      // execute, with the original as its cause.
      throw new JobExecutionException(exception);
    }
  }

  @Override
  public void interrupt() throws UnableToInterruptJobException {
    try {
      transitionContextManager.updateTransitionContext(transitionId);
      transitionConfigService.cancelGeneration(transitionId);
    } catch (Exception e) {
      throw new UnableToInterruptJobException(e);
    }
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
