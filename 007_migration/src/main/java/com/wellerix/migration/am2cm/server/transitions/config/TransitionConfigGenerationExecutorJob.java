/*
 * Quartz job that generates the config summaries for one transition and can cancel that
 * generation. Both the run and the interrupt pass the same transition ID to
 * TransitionConfigService and rethrow any failure as the Quartz exception type each method
 * declares.
 */
package com.wellerix.migration.am2cm.server.transitions.config;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz job that runs the config generation, also allows to interrupt the generation.
 *
 */
public class TransitionConfigGenerationExecutorJob implements InterruptableJob{

  private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigGenerationExecutorJob.class);

  /**
   * Must be set before execute or interrupt is called, because both pass it to the service
   * unchecked.
   */
  private Long transitionId;

  @Autowired
  TransitionConfigService transitionConfigService;

  public void execute(JobExecutionContext context) throws JobExecutionException {
    try {
      transitionConfigService.generateConfigSummaries(transitionId);
    } catch (Exception exc) {
      throw new JobExecutionException(exc);
    }
  }

  public void interrupt() throws UnableToInterruptJobException {
    try {
      transitionConfigService.cancelGeneration(transitionId);
    } catch (Exception exc) {
      throw new UnableToInterruptJobException(exc);
    }
  }

  public void setTransitionId(Long transitionId) {
    this.transitionId = transitionId;
  }
}
