/*
 * Runs one transition command through the shared abstract executor and supplies the
 * transition-specific hooks: log file locations, the data path, how execution records are created,
 * and throttled state publication. performTransitionCommand stores the command in a field before
 * it delegates, because the hooks called back during super.performCommand read that field for the
 * step and command ids. The field and the last publish time are per-instance state, so calls on
 * one executor must not overlap.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.commons.utils.FileUtils;
import com.wellerix.migration.cma.core.transitions.state.TransitionStateService;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;

import javax.annotation.Nullable;

import lombok.Setter;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionCommandExecutor extends AbstractCommandExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCommandExecutor.class);
    /**
     * The setter allows the command to be set from outside, but performTransitionCommand always
     * overwrites it first.
     */
    @Setter
    private TransitionCommand transitionCommand;
    /**
     * Start of the current publish throttle window; it is reset at each command start, so the
     * first publish waits a full interval.
     */
    private LocalDateTime lastPublishTime = LocalDateTime.now();

    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final TransitionCommandService transitionCommandService;
    private final TransitionStateService transitionStateService;

    protected TransitionCommandExecutor(
            TransitionCommandExecutionService transitionCommandExecutionService,
            ApplicationProperties.AnsibleProperties ansibleProperties,
            TransitionCommandService transitionCommandService,
            TransitionStateService transitionStateService,
            @Nullable VaultConfigProvider vaultConfigProvider) {
        super(transitionCommandExecutionService,ansibleProperties,vaultConfigProvider);
        this.transitionCommandExecutionService = transitionCommandExecutionService;
        this.transitionCommandService = transitionCommandService;
        this.transitionStateService = transitionStateService;
    }

    /**
     * Returns the exit code from performCommand. Any exception, including a
     * CommandExecutionException from the base class, is logged with the command, step and
     * transition ids and then wrapped in a new CommandExecutionException.
     */
    public int performTransitionCommand(TransitionCommand transitionCommand, StringSubstitutor substitutor) throws CommandExecutionException {
        try {
            this.transitionCommand = transitionCommand;
            lastPublishTime = LocalDateTime.now();
            return super.performCommand(transitionCommand.getCommand(), substitutor);
        } catch (Exception e) {
            LOGGER.error("An error occurred while executing the {} transitionCommand of transition-step {} in transition {} !", transitionCommand.getCommandId(), transitionCommand.getTransitionStepId(),transitionCommand.getTransitionId());
            throw new CommandExecutionException(e);
        }
    }

    @Override
    protected File getOutputFile(StringSubstitutor substitutor) {
        // Both log files come from the same helper and transition data settings and differ only in
        // the configured file name; the substitutor carries the per-command path variables built
        // by the caller.
        return FileUtils.getTransitionLogFile(substitutor, ansibleProperties.getTransitionData().getLog().getOutFileName(), ansibleProperties.getTransitionData());
    }

    @Override
    protected  File getErrorFile(StringSubstitutor substitutor) {
        return FileUtils.getTransitionLogFile(substitutor, ansibleProperties.getTransitionData().getLog().getErrorFileName(), ansibleProperties.getTransitionData());
    }

    @Override
    protected CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile, File errorFile, Long pid) {
        Long transitionStepId = transitionCommand.getTransitionStepId();
        Long commandId = transitionCommand.getCommandId();

        TransitionCommandExecution currentCommandExecution = createTransitionCommandExecution(commandId, outputFile, errorFile, pid, transitionStepId);
        transitionCommandService.updateLastCommandExecutionId(TransitionCommandPK.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId).build(), currentCommandExecution.getId());
        LOGGER.debug("transitionId: {}, transitionStepId: {}, currentExecutionId: {}, pid = {}", transitionCommand.getTransitionId(), transitionStepId, currentCommandExecution.getId(), pid);
        return currentCommandExecution;
    }

    /**
     * Stores absolute paths so that the saved record does not depend on the process working
     * directory.
     */
    private TransitionCommandExecution createTransitionCommandExecution(Long commandId, File outputFile, File errorFile, Long pid, Long transitionStepId) {
        return transitionCommandExecutionService.createCommandExecution(
                TransitionCommandExecutionService.CreateTransitionCommandExecution.builder()
                        .transitionStepId(transitionStepId)
                        .commandId(commandId)
                        .outputFile(outputFile.getAbsolutePath())
                        .errorFile(errorFile.getAbsolutePath())
                        .pid(pid)
                        .build());
    }

    @Override
    protected void publishCurrentState() {
        // Publishes only when at least PUBLISH_CURRENT_STATE_DURATION whole seconds have passed
        // since the last publish, and then restarts the window. getSeconds truncates, so 4.9
        // seconds counts as 4. Calls in between do nothing.
        Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
        if (duration.getSeconds() >= PUBLISH_CURRENT_STATE_DURATION) {
            lastPublishTime = LocalDateTime.now();
            transitionStateService.publishCurrentState();
            LOGGER.debug("publish the partial state of the command execution");
        }
    }

    @Override
    protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
        // Points the base class at the transition data directory instead of any other data path.
        return ansibleProperties.getTransitionData().getPath();
    }
}
