/*
 * Runs one transition step as an interruptible Quartz job. It hands its home directory and ids to
 * TransitionStepExecutor when fired, and sends interrupts for the same ids back to it. Both paths
 * turn any failure into the matching Quartz exception.
 */
package com.wellerix.migration.cma.master.core.quartz;

import com.wellerix.migration.cma.master.core.transitions.commands.TransitionStepExecutor;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz Job Uses to execute async jobs
 */
@Setter
public class CommandExecutorJob implements InterruptableJob {

    /**
     * These three values come in through the Lombok setters before execute runs. They are passed
     * on unchecked, so a missing value reaches the executor as null.
     */
    private String cmaHomeDir;
    private Long transitionId;
    private Long transitionStepId;

    /**
     * This is field injection, so whatever creates the job instance must autowire it. If it is
     * left null, execute throws a NullPointerException, which is caught and wrapped below.
     */
    @Autowired
    TransitionStepExecutor transitionStepExecutor;

    @Override
    public void execute( JobExecutionContext ctx ) throws JobExecutionException {

        try {
            transitionStepExecutor.performTransitionStep(cmaHomeDir, transitionId, transitionStepId);
        } catch (Exception e) {
            // Any exception is wrapped so Quartz records the run as failed. Job listeners then
            // receive it as the jobException argument.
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
