/*
 * Quartz job listener that logs each job firing. After every CommandExecutorJob run it asks
 * TransitionStepExecutor to perform the next scheduled step, which chains the steps of a
 * transition. The transition and step ids are read back from the job key through SchedulerUtils.
 * The listener holds no state apart from the executor.
 */
package com.wellerix.migration.cma.master.core.quartz;

import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.transitions.commands.TransitionStepExecutor;

import jakarta.annotation.Nullable;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalCommandExecutorJobListener implements JobListener {

    /**
     * This constant is the name getName reports to Quartz's listener manager.
     */
    private static final String GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER = "GlobalCommandExecutorJobListener";
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalCommandExecutorJobListener.class);

    private final TransitionStepExecutor transitionStepExecutor;

    /**
     * The executor may be null. jobWasExecuted dereferences it only after a CommandExecutorJob
     * instance has run, so null is usable only while no such job fires.
     */
    public GlobalCommandExecutorJobListener(@Nullable TransitionStepExecutor transitionStepExecutor) {

        this.transitionStepExecutor = transitionStepExecutor;
    }

    @Override
    public String getName() {

        return GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER;
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {

        JobKey jobKey = context.getJobDetail().getKey();

        LOGGER.trace("job : {} is going to fire", jobKey);
        long transitionId = SchedulerUtils.getTransitionId(jobKey);
        // The step id is looked up only when the key yields a positive transition id. It is used
        // for trace logging alone.
        if (transitionId > 0) {
            Long transitionStepId = SchedulerUtils.getTransitionStepId(jobKey);
            LOGGER.trace("transitionId: {}, transitionStepId: {}", transitionId, transitionStepId);
        }
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {

        //NO-OP
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {

        JobKey jobKey = context.getJobDetail().getKey();

        LOGGER.trace("job : {} is fired", jobKey);

        Long transitionId = SchedulerUtils.getTransitionId(jobKey);
        Long transitionStepId = SchedulerUtils.getTransitionStepId(jobKey);

        // The check uses the concrete job instance, so other job types never trigger chaining. It
        // does not look at jobException, so the next step is requested even when this run failed.
        if (context.getJobInstance() instanceof CommandExecutorJob) {
            transitionStepExecutor.performNextScheduledTransitionStep(transitionId, transitionStepId);
        }
        LOGGER.trace("Job with transitionId: {}, transitionStepId: {} is fired!", transitionId, transitionStepId);
    }
}
