/*
 * Service contract for loading and changing a cluster command execution record of type C by its
 * id. The abstract methods cover lookup, state updates, Ansible generation, publishing the state
 * and checking an execution. Every default method starts from getCommandExecution, sets fields on
 * the object it returns and hands back that same object. None of them calls a save method, so
 * their changes depend on the surrounding @Transactional boundary.
 */
package com.wellerix.migration.cma.commons.commands;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionService;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface CommandExecutionProvider<C extends ClusterCommandExecution> extends CommandExecutionService<C> {
    C getCommandExecution(Long commandExecutionId);
    C updateClusterCommandExecutionState(Long commandExecutionId, ClusterCommandExecutionState state);
    C generateCommandAnsible(Long commandExecutionId);
    void publishCommandExecutionState(Long commandExecutionId);
    boolean checkClusterCommandExecution(Long commandExecutionId);

    /**
     * Records the details of a launched process. outputFile and errorFile must be non-null because
     * getAbsolutePath is called on both, and the stored paths are absolute however the File
     * objects were built.
     */
    @Transactional
    default C updateClusterCommandExecution(Long clusterCommandExecutionId, String command, Long pid, File outputFile, File errorFile) {
        C commandExecution = getCommandExecution(clusterCommandExecutionId);
        commandExecution.setCommand(command);
        commandExecution.setPid(pid);
        commandExecution.setOutputFile(outputFile.getAbsolutePath());
        commandExecution.setErrorFile(errorFile.getAbsolutePath());

        return commandExecution;
    }

    /**
     * REQUIRES_NEW suspends any transaction the caller has open and reads the state in a separate
     * transaction of its own.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    default ClusterCommandExecutionState getClusterCommandExecutionState(Long sourceCommandExecutionId) {
        C commandExecution = getCommandExecution(sourceCommandExecutionId);
        return commandExecution.getState();
    }

    @Override
    @Transactional
    default C appendLogContents(Long id, String stdoutLine, String stderrLine) {
        C commandExecution = getCommandExecution(id);
        // Appends the new text to the stored content and treats null on either side as empty. For
        // example, stored "abc" plus stdoutLine "de" gives "abcde", while a null line leaves
        // "abc". No separator is added, so callers must include any newline themselves.
        String stdout = StringUtils.defaultString(commandExecution.getOutputContent()) + StringUtils.defaultString(stdoutLine);
        String stderr = StringUtils.defaultString(commandExecution.getErrorContent()) + StringUtils.defaultString(stderrLine);
        commandExecution.setOutputContent(stdout);
        commandExecution.setErrorContent(stderr);
        return commandExecution;
    }

    /**
     * Overwrites the exit code without checking the current state of the execution.
     */
    @Override
    @Transactional
    default C updateExitCode(Long id, int exitCode) {
        C commandExecution = getCommandExecution(id);
        commandExecution.setExitCode(exitCode);
        return commandExecution;
    }
}
