/*
 * Runs one transition command through AbstractCommandExecutor and supplies the transition-specific
 * hooks that it calls back: log file locations, recording a new execution row and publishing
 * progress. performTransitionCommand stores the command before delegating, because
 * createOrUpdateCommandExecutionEntry reads it. That hook creates the execution through
 * TransitionCommandExecutionService and links it as the command's last execution through
 * TransitionCommandService. Progress goes to TransitionStateService at most once every five
 * seconds, and any failure is logged with the command, step and transition ids and rethrown as
 * CommandExecutionException.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionException;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionCommandExecutor extends AbstractCommandExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCommandExecutor.class);

    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final TransitionCommandService transitionCommandService;
    private final TransitionStateService transitionStateService;

    /**
     * Command of the current run, set here or through setTransitionCommand; it must be set before
     * the base class records an execution, since the record is built from its ids.
     */
    private TransitionCommand transitionCommand;
    /**
     * Start of the current publish window, reset at each run and at each publish.
     */
    private LocalDateTime lastPublishTime = LocalDateTime.now();

    protected TransitionCommandExecutor(TransitionCommandExecutionService transitionCommandExecutionService,
                                        ApplicationProperties.AnsibleProperties ansibleProperties,
                                        TransitionCommandService transitionCommandService, TransitionStateService transitionStateService) {
        super(transitionCommandExecutionService, ansibleProperties);
        this.transitionCommandExecutionService = transitionCommandExecutionService;
        this.transitionCommandService = transitionCommandService;
        this.transitionStateService = transitionStateService;
    }

    public int performTransitionCommand(TransitionCommand transitionCommand, StringSubstitutor substitutor) throws CommandExecutionException {
        try {
            this.transitionCommand = transitionCommand;
            // Resetting here makes the first publish of a run wait five seconds from the run's
            // start rather than from construction or from the previous run.
            this.lastPublishTime = LocalDateTime.now();
            return super.performCommand(transitionCommand.getCommand(), substitutor);
        }catch (Exception e) {
            LOGGER.error("An error occurred while executing the {} transitionCommand of transition-step {} in transition {} !", transitionCommand.getCommandId(), transitionCommand.getTransitionStepId(), transitionCommand.getTransitionId());
            // Wraps every exception, including a CommandExecutionException that was already
            // thrown, so callers see a single exception type with the cause kept.
            throw new CommandExecutionException(e);
        }
    }

    @Override
    protected File getOutputFile(StringSubstitutor substitutor) {
        // The file name comes from the configured log settings and is resolved by the inherited
        // getLogFile with the same substitutor.
        return getLogFile(substitutor, ansibleProperties.getData().getLog().getOutFileName());
    }

    @Override
    protected File getErrorFile(StringSubstitutor substitutor) {
        return getLogFile(substitutor, ansibleProperties.getData().getLog().getErrorFileName());
    }

    @Override
    protected CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile, File errorFile, Long pid) {
        Long transitionStepId = transitionCommand.getTransitionStepId();
        Long commandId = transitionCommand.getCommandId();

        // The row is created first because its id is needed to point the command's last execution
        // at this run.
        TransitionCommandExecution currentCommandExecution = createTransitionCommandExecution(commandId, outputFile, errorFile, pid, transitionStepId);

        transitionCommandService.updateLastCommandExecutionId(TransitionCommandPK.builder()
                .transitionStepId(transitionStepId)
                .commandId(commandId)
                .build(),
        currentCommandExecution.getId());
        LOGGER.debug("transitionId: {}, transitionStepId: {}, currentExecutionId: {}, pid = {}", transitionCommand.getTransitionId(), transitionStepId, currentCommandExecution.getId(), pid);
        return currentCommandExecution;
    }

    private TransitionCommandExecution createTransitionCommandExecution(Long commandId, File outputFile, File errorFile, Long pid, Long transitionStepId) {
        // Absolute paths are stored so the recorded locations do not depend on the working
        // directory.
        TransitionCommandExecution currentCommandExecution = transitionCommandExecutionService
                .createCommandExecution(TransitionCommandExecutionService.CreateTransitionCommandExecution.builder()
                        .transitionStepId(transitionStepId)
                        .commandId(commandId)
                        .outputFile(outputFile.getAbsolutePath())
                        .errorFile(errorFile.getAbsolutePath())
                        .pid(pid)
                        .build());
        return currentCommandExecution;
    }

    @Override
    protected void publishCurrentState() {
        // getSeconds truncates, so an elapsed 4.9 seconds counts as 4 and is skipped; at 6 seconds
        // the state is published and the window restarts from that moment.
        Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
        // publish at most every 5 seconds
        if (duration.getSeconds() >= 5L) {
            lastPublishTime = LocalDateTime.now();
            transitionStateService.publishCurrentState();
            LOGGER.debug("publish the partial state of the command execution");
        }
    }

    public void setTransitionCommand(TransitionCommand transitionCommand) {
        this.transitionCommand = transitionCommand;
    }
}
