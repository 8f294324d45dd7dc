/*
 * Quartz job that runs one cluster command execution and supports cancelling it. The execution key
 * comes through its setter and the factory is autowired. The first call to
 * getClusterCommandExecutor builds the executor from that key and caches it, so execute and
 * interrupt act on the same instance within one job object. An interrupt marks that executor
 * aborted, records the CANCELED state, then kills its process.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;

import lombok.Setter;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.springframework.beans.factory.annotation.Autowired;

public class ClusterCommandExecutorJob implements InterruptableJob {

    @Setter
    protected ClusterCommandExecutionKey clusterCommandExecutionKey;

    /**
     * For instantiating ClusterCommandExecutor
     */
    @Autowired
    private ClusterCommandExecutorFactory clusterCommandExecutorFactory;

    /**
     * Responsible for performing cluster commands.
     */
    private ClusterCommandExecutor clusterCommandExecutor = null;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // Any exception, checked or not, is wrapped in JobExecutionException so Quartz
            // receives the failure in its own type.
            getClusterCommandExecutor().performClusterCommand();
        } catch (Exception ex) {
            throw new JobExecutionException(ex);
        }
    }

    /**
     * Instantiates and returns ClusterCommandExecutor for the cluster_command_execution.
     * @return ClusterCommandExecutor for the cluster_command_execution
     */
    protected ClusterCommandExecutor getClusterCommandExecutor() {
        // The key must be set before the first call, because it is passed to the factory
        // unchecked.
        if (clusterCommandExecutor == null) {
            clusterCommandExecutor = clusterCommandExecutorFactory.createClusterCommandExecutor(clusterCommandExecutionKey);
        }
        return clusterCommandExecutor;
    }

    @Override
    public void interrupt() throws UnableToInterruptJobException {
        // The aborted flag is set before the state update, so it stays set even if that update
        // fails. In the message, %n becomes the platform line separator.
        getClusterCommandExecutor().setAborted(true);

        //Update to reflect that command is being canceled
        CommandExecution commandExecution = getClusterCommandExecutor().updateClusterCommand(
                "Operation aborted!%n".formatted(), ClusterCommandExecutionState.CANCELED);

        // Interrupt job running process
        if (commandExecution != null) {
            getClusterCommandExecutor().killProcess(commandExecution);
        } else {
            // Without an updated execution there is nothing to pass to killProcess, so the
            // interrupt is reported as failed, naming the execution id.
            throw new UnableToInterruptJobException("Failed to interrupt the job:"+ clusterCommandExecutionKey.clusterCommandExecutionId());
        }
    }
}
