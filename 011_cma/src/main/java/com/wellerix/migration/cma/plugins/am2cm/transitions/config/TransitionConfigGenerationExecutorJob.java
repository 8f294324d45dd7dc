/*
 * Quartz job bound to one transition: execute sets the transition context for transitionId and
 * then has TransitionConfigService generate config summaries, while interrupt sets the same
 * context and cancels generation. Any exception is wrapped in the Quartz exception type that each
 * method declares.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.cma.commons.context.TransitionContextManager;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TransitionConfigGenerationExecutorJob implements InterruptableJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigGenerationExecutorJob.class);

    /**
     * Has no default and must be set before execute or interrupt runs.
     */
    @Setter
    private Long transitionId;

    @Autowired
    TransitionConfigService transitionConfigService;

    @Autowired
    TransitionContextManager transitionContextManager;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            // The context is updated first so that the service call runs for this transition.
            transitionContextManager.updateTransitionContext(transitionId);
            transitionConfigService.generateConfigSummaries(transitionId);
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }

    @Override
    public void interrupt() throws UnableToInterruptJobException {
        try {
            transitionContextManager.updateTransitionContext(transitionId);
            // Cancels through the service rather than by stopping the thread running execute.
            transitionConfigService.cancelGeneration(transitionId);
        } catch (Exception e) {
            throw new UnableToInterruptJobException(e);
        }
    }
}
