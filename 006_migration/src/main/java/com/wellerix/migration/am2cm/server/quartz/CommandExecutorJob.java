/*
 * Runs one transition step in a Quartz worker thread by passing its root directory, transition id
 * and step id to TransitionStepExecutor, and lets Quartz cancel that step through interrupt. The
 * three values arrive through setters whose names match the job data keys that SchedulerService
 * puts on each trigger, so they must be set before execute or interrupt runs.
 */
package com.wellerix.migration.am2cm.server.quartz;

import com.wellerix.migration.am2cm.server.transitions.commands.TransitionStepExecutor;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of the quartz job that executes all the steps in the background
 */
public class CommandExecutorJob implements InterruptableJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommandExecutorJob.class);

    private String am2cmRootDir;
    private Long transitionId;
    private Long transitionStepId;

    /**
     * Filled only by Spring autowiring; a job instance that Spring has not wired leaves this null.
     */
    @Autowired
    TransitionStepExecutor transitionStepExecutor;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            transitionStepExecutor.performTransitionStep(am2cmRootDir, transitionId, transitionStepId);
        } catch (Exception e) {
            // Wrapping the failure hands it to Quartz, which passes it on to the listener's
            // jobWasExecuted.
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
