/*
 * Runs one transition step as a Quartz job by handing the root directory and the transition and
 * step ids to TransitionStepExecutor, and cancels that same step when Quartz interrupts the job.
 * Failures from either call are rethrown wrapped in the matching Quartz exception type.
 */
package com.wellerix.migration.cma.core.quartz;

import com.wellerix.migration.cma.core.transitions.commands.TransitionStepExecutor;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommandExecutorJob implements InterruptableJob {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandExecutorJob.class);

    /**
     * SchedulerService puts the keys am2cmRootDir, transitionId and transitionStepId into the
     * trigger's job data, and these match the three setter names.
     */
    @Setter
    private String am2cmRootDir;

    @Setter
    private Long transitionId;

    @Setter
    private Long transitionStepId;

    @Autowired
    TransitionStepExecutor transitionStepExecutor;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            transitionStepExecutor.performTransitionStep(am2cmRootDir, transitionId, transitionStepId);
        } catch (Exception e) {
            // Wrapping reports the failure to Quartz, which passes it on as the jobException
            // argument of the job listeners' jobWasExecuted.
            throw new JobExecutionException(e);
        }
    }

    @Override
    public void interrupt() throws UnableToInterruptJobException {
        try {
            transitionStepExecutor.interruptTransitionStep(transitionId, transitionStepId);
        } catch (Exception e) {
            throw new UnableToInterruptJobException(e);
        }
    }
}
