/*
 * Reacts to Quartz job lifecycle events for the scheduler it is registered on. Before a run it
 * only logs the transition and step ids that SchedulerUtils reads from the job key. After a run of
 * a CommandExecutorJob it asks TransitionStepExecutor to start the next scheduled step, so the
 * steps of a transition run one after another.
 */
package com.wellerix.migration.am2cm.server.quartz;

import com.wellerix.migration.am2cm.server.transitions.commands.TransitionStepExecutor;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This receives events each time when a command executor job is executed.
 */
@Component
public class GlobalCommandExecutorJobListener implements JobListener {
    /**
     * Quartz identifies listeners by this name, so it must be unique among the job listeners of
     * the scheduler.
     */
    private static final String GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER = "GlobalCommandExecutorJobListener";

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GlobalCommandExecutorJobListener.class);

    private final TransitionStepExecutor transitionStepExecutor;

    public GlobalCommandExecutorJobListener(TransitionStepExecutor transitionStepExecutor) {
        this.transitionStepExecutor = transitionStepExecutor;
    }

    public String getName() {
        return GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER;
    }

    public void jobToBeExecuted(JobExecutionContext context) {
        JobKey key = context.getJobDetail().getKey();
        LOGGER.info("job : {} is going to fire", key);
        Long transitionId = SchedulerUtils.getTransitionId(key);
        Long transitionStepId = SchedulerUtils.getTransitionStepId(key);

        LOGGER.info("transitionId: {}, transitionStepId: {}", transitionId, transitionStepId);
    }

    /**
     * Vetoed runs do nothing here, so no next step is requested for them.
     */
    public void jobExecutionVetoed(JobExecutionContext context) {
    }


    public void jobWasExecuted(JobExecutionContext context,
                               JobExecutionException jobException) {

        JobKey key = context.getJobDetail().getKey();
        LOGGER.info("job : {} is fired", key);

        Long transitionId = SchedulerUtils.getTransitionId(key);
        Long transitionStepId = SchedulerUtils.getTransitionStepId(key);
        // jobException is not checked, so the next step is requested after failed runs as well.
        // The type check keeps other job classes from starting the chain.
        if (context.getJobInstance() instanceof CommandExecutorJob) {
            //when the CommandExecutorJob is finished we check that if there are any
            //other scheduled steps which has to run.
            transitionStepExecutor.performNextScheduledTransitionStep(transitionId, transitionStepId);
        }

        LOGGER.info("Job with transitionId: {}, transitionStepId: {} is fired!", transitionId, transitionStepId);
    }
}
