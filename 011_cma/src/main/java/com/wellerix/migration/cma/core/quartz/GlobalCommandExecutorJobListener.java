/*
 * Quartz job listener that logs the transition and step ids decoded from each job key before and
 * after the job runs. After a CommandExecutorJob finishes, it asks TransitionStepExecutor to start
 * the next scheduled step, so consecutive steps are chained through this callback rather than
 * scheduled up front. SchedulerService's constructor registers it with the scheduler, and the
 * instanceof check below keeps jobs of other classes from triggering the chaining.
 */
package com.wellerix.migration.cma.core.quartz;

import com.wellerix.migration.cma.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.core.transitions.commands.TransitionStepExecutor;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GlobalCommandExecutorJobListener implements JobListener {
    /**
     * Returned by getName; Quartz identifies registered listeners by this name.
     */
    private static final String GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER = "GlobalCommandExecutorJobListener";
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalCommandExecutorJobListener.class);

    private final TransitionStepExecutor transitionStepExecutor;

    public GlobalCommandExecutorJobListener(TransitionStepExecutor transitionStepExecutor) {
        this.transitionStepExecutor = transitionStepExecutor;
    }

    @Override
    public String getName() {
        return GLOBAL_COMMAND_EXECUTOR_JOB_LISTENER;
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        JobKey key = context.getJobDetail().getKey();
        LOGGER.info("job : {} is going to fire", key);

        // The ids are parsed back out of the key built by
        // SchedulerUtils.createCommandExecutorJobKey, not read from the job data map.
        Long transitionId = SchedulerUtils.getTransitionId(key);
        Long transitionStepId = SchedulerUtils.getTransitionStepId(key);

        LOGGER.info("transitionId: {}, transitionStepId: {}", transitionId, transitionStepId);
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {

    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        JobKey key = context.getJobDetail().getKey();
        LOGGER.info("job : {} is fired", key);

        Long transitionId = SchedulerUtils.getTransitionId(key);
        Long transitionStepId = SchedulerUtils.getTransitionStepId(key);
        // The jobException argument is not consulted, so the next step is requested whatever the
        // outcome of the job that just ran.
        if (context.getJobInstance() instanceof CommandExecutorJob) {
            transitionStepExecutor.performNextScheduledTransitionStep(transitionId, transitionStepId);
        }
        LOGGER.info("Job with transitionId: {}, transitionStepId: {} is fired!", transitionId, transitionStepId);
    }
}
