/*
 * Persists and updates the records of command runs. createCommandExecution inserts a row built
 * from a small parameter object, updateExitCode and appendLogContents change an existing row
 * inside a transaction, and getTransitionCommandExecution reads one row by id. The two overrides
 * implement CommandExecutionService, so AbstractCommandExecutor, which receives this service, can
 * report a run's results through them.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionService;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionCommandExecutionService
        implements CommandExecutionService<TransitionCommandExecution> {

    private final TransitionCommandExecutionRepository transitionCommandExecutionRepository;

    /**
     * Parameter holder filled through its builder, whose fields createCommandExecution reads
     * directly; the exit code and log contents are not part of it.
     */
    @AllArgsConstructor
    @Builder
    public static class CreateTransitionCommandExecution {
        private Long transitionStepId;
        private Long commandId;
        private String outputFile;
        private String errorFile;
        private Long pid;
    }

    public TransitionCommandExecutionService(TransitionCommandExecutionRepository transitionCommandExecutionRepository) {
        this.transitionCommandExecutionRepository = transitionCommandExecutionRepository;
    }

    @Transactional
    public TransitionCommandExecution createCommandExecution(CreateTransitionCommandExecution createTransitionCommandExecution) {
        // saveAndFlush writes the insert before returning, so the caller gets the persisted entity
        // and can read its id at once.
        return transitionCommandExecutionRepository.saveAndFlush(TransitionCommandExecution.builder()
                .transitionStepId(createTransitionCommandExecution.transitionStepId)
                .commandId(createTransitionCommandExecution.commandId)
                .outputFile(createTransitionCommandExecution.outputFile)
                .errorFile(createTransitionCommandExecution.errorFile)
                .pid(createTransitionCommandExecution.pid)
                .build());
    }

    @Override
    @Transactional
    public TransitionCommandExecution updateExitCode(Long id, int exitCode) {
        // getById yields a managed reference without a separate query, and the setter's change is
        // written when the transaction commits; a missing id surfaces as an exception when the
        // entity is first accessed.
        final TransitionCommandExecution commandExecution = transitionCommandExecutionRepository.getById(id);
        commandExecution.setExitCode(exitCode);
        return commandExecution;
    }

    @Override
    @Transactional
    public TransitionCommandExecution appendLogContents(Long id, String outputContent, String errorContent) {
        final TransitionCommandExecution commandExecution = transitionCommandExecutionRepository.getById(id);
        // Appends rather than replaces, and treats null as empty on both sides: a stored null plus
        // "abc" gives "abc", and then adding "de" gives "abcde".
        commandExecution.setOutputContent(StringUtils.defaultString(commandExecution.getOutputContent()) +
                StringUtils.defaultString(outputContent));
        commandExecution.setErrorContent(StringUtils.defaultString(commandExecution.getErrorContent()) +
                StringUtils.defaultString(errorContent));
        return commandExecution;
    }

    @Transactional(readOnly = true)
    public TransitionCommandExecution getTransitionCommandExecution(Long id) {
        return transitionCommandExecutionRepository
                .findById(id)
                .orElseThrow(() -> new TransitionCommandExecutionNotFoundException(id));
    }
}
