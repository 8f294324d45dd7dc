package com.wellerix.migration.cma.master.commons.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionService;

import java.io.File;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods to retrieve persisted cluster command instances and update their state.
 *
 */
public interface ClusterCommandExecutionProvider extends CommandExecutionService<ClusterCommandExecution> {

    /**
     * Returns a {@linkplain ClusterCommandExecution cluster command execution} by its identifier
     *
     * @param commandExecutionId Cluster command execution's identifier
     *
     * @return Cluster command execution
     */
    @Override
    ClusterCommandExecution getCommandExecution(Long commandExecutionId);

    /**
     * Updates the pid, state and the exit code of a cluster command execution & returns
     * the updated cluster command execution.
     *
     * @param commandExecutionId Cluster command execution's identifier
     * @param state {@linkplain ClusterCommandExecutionState state} to be updated
     * @param pid {@linkplain ClusterCommandExecution#getPid() pid} to be updated
     * @param exitCode {@linkplain ClusterCommandExecution#getExitCode() exit code} to be updated
     * @return Updated cluster command execution
     */
    ClusterCommandExecution updateClusterCommandExecution(Long commandExecutionId,
                    ClusterCommandExecutionState state, Integer pid, Integer exitCode);

    /**
     * Generates ansible command for a given cluster command execution.
     *
     * @param commandExecutionId Cluster command execution's identifier
     *
     * @return Cluster command execution containing the command
     */
    ClusterCommandExecution generateCommandAnsible(Long commandExecutionId);

    /**
     * Sends notification related to command execution state.
     *
     * @param commandExecutionId cluster command execution ID
     */
    void publishCommandExecutionState(Long commandExecutionId);

    /**
     * Returns the given cluster command state by ID. This method is the only one from this class
     * running under a new transaction.
     *
     * @param sourceCommandExecutionId Command execution's identifier
     * @return Command execution state
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    default ClusterCommandExecutionState getClusterCommandExecutionState(Long sourceCommandExecutionId) {
        // REQUIRES_NEW suspends any transaction the caller has open. The state read here is the
        // committed one, not changes still pending in the caller's transaction.
        return this.getCommandExecution(sourceCommandExecutionId).getState();
    }

    /**
     * Checks if the provided cluster command execution state is supported
     *
     * @param sourceCommandExecutionId Command execution's identifier
     * @return True if cluster command execution state is supported false otherwise
     */
    boolean checkClusterCommandExecution(Long sourceCommandExecutionId);

    /**
     * Updates the execution details of a cluster command execution & returns the updated cluster command execution.
     *
     * @param clusterCommandExecutionId Cluster command execution's identifier
     * @param command Command to be updated
     * @param pid Pid to be updated
     * @param outputFile Output {@linkplain File file}
     * @param errorFile Error {@linkplain File file}
     * @return Updated cluster command execution
     */
    @Transactional
    default ClusterCommandExecution updateClusterCommandExecution(Long clusterCommandExecutionId,
            String command, Long pid, File outputFile, File errorFile) {

        // Only setters are called and no save follows. The changes are written to storage only if
        // the returned instance is managed by the surrounding transaction.
        ClusterCommandExecution clusterCommandExecution = getCommandExecution(clusterCommandExecutionId);
        clusterCommandExecution.setCommand(command);
        // This overload takes the pid as a Long, while the state-updating overload takes an
        // Integer. The two overloads also differ in arity, so nulls do not make calls ambiguous.
        clusterCommandExecution.setPid(pid);
        // Absolute paths are stored so a later reader does not depend on the current working
        // directory. A null file stores a null path rather than throwing.
        clusterCommandExecution.setOutputFile(outputFile != null ? outputFile.getAbsolutePath() : null);
        clusterCommandExecution.setErrorFile(errorFile != null ? errorFile.getAbsolutePath() : null);

        return clusterCommandExecution;

    }

    /**
     * Updates the exit code of a command execution.
     *
     * @param id Command execution's identifier
     *
     * @param exitCode Exit code to be associated to cluster command execution
     */
    @Override
    @Transactional
    default void updateExitCode(Long id, int exitCode) {

        // Like the overload above, this relies on the fetched instance being managed. The int exit
        // code is boxed when stored.
        ClusterCommandExecution clusterCommandExecution = getCommandExecution(id);
        clusterCommandExecution.setExitCode(exitCode);

    }

}
