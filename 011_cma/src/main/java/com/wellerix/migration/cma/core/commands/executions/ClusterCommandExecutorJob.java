/*
 * Quartz job that runs or interrupts one cluster command execution identified by the values set
 * through its setters. The executor is created lazily from the injected factory and kept, so
 * interrupt acts on the same instance that execute used.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.springframework.beans.factory.annotation.Autowired;

public class ClusterCommandExecutorJob implements InterruptableJob {

    @Setter
    private String cmaRootDir;

    @Setter
    private Long clusterCommandExecutionId;

	@Setter
	private ClusterClassId clusterClassId;

    @Autowired
    private ClusterCommandExecutorFactory clusterCommandExecutorFactory;

	/**
	 * Kept after the first lookup so execute and interrupt share one executor and its per-run
	 * state.
	 */
	private ClusterCommandExecutor<?, ?> clusterCommandExecutor = null;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            getClusterCommandExecutor().performClusterCommand(cmaRootDir, clusterCommandExecutionId);
        } catch (Exception e ) {
            // Wraps every failure, including CommandExecutionException, so Quartz records the run
            // as failed.
            throw new JobExecutionException(e);
        }
    }

	/**
	 * Relies on clusterClassId already being set; a null id makes the factory throw
	 * IllegalArgumentException.
	 */
	private ClusterCommandExecutor<?, ?> getClusterCommandExecutor() {
    	if (clusterCommandExecutor == null) {
    		clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterClassId);
		}
    	return clusterCommandExecutor;
	}

    /**
     * Interrupts the job by marking the related execution object as CANCELED
     * and killing the running process
     */
    @Override
    public void interrupt() throws UnableToInterruptJobException {
        try {
            // Uses the job's own execution id, so it cancels the execution this job was configured
            // for.
            getClusterCommandExecutor().interruptClusterCommand(clusterCommandExecutionId);
        } catch (Exception ex) {
            throw new UnableToInterruptJobException(ex);
        }
    }
}
