/*
 * Creates and updates the stored records of command executions, as the shared command execution
 * service contract requires. Creation builds an entity from a parameter holder and flushes at
 * once, so the caller gets the generated id right away. The exit code and log methods change a JPA
 * reference inside a transaction, and the persistence context writes the change at commit without
 * an explicit save. A lookup by id throws a not-found exception when no record exists.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionService;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionCommandExecutionService implements CommandExecutionService<TransitionCommandExecution> {
    private final TransitionCommandExecutionRepository transitionCommandExecutionRepository;

    @Builder
    @AllArgsConstructor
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
        // saveAndFlush sends the insert now, so the returned entity already has its id, which the
        // executor needs at once to link the command to this execution.
        return transitionCommandExecutionRepository.saveAndFlush(TransitionCommandExecution.builder()
                .transitionStepId(createTransitionCommandExecution.transitionStepId)
                .commandId(createTransitionCommandExecution.commandId)
                .outputFile(createTransitionCommandExecution.outputFile)
                .errorFile(createTransitionCommandExecution.errorFile)
                .pid(createTransitionCommandExecution.pid)
                .build());
    }

    @Transactional
    @Override
    public TransitionCommandExecution updateExitCode(Long id, int exitCode) {
        // getReferenceById does not query up front; an unknown id only fails when the setter first
        // touches the entity. The entity is managed, so the new exit code is written when the
        // transaction commits.
        TransitionCommandExecution commandExecution = transitionCommandExecutionRepository.getReferenceById(id);
        commandExecution.setExitCode(exitCode);
        return commandExecution;
    }

    @Transactional
    @Override
    public TransitionCommandExecution appendLogContents(Long id, String outputContent, String errorContent) {
        TransitionCommandExecution commandExecution = transitionCommandExecutionRepository.getReferenceById(id);
        // Appends the new chunk to the stored text. defaultString turns null into an empty string,
        // so a first append of "abc" onto null content stores "abc" and not "nullabc"; a null
        // chunk adds nothing.
        commandExecution.setOutputContent(StringUtils.defaultString(commandExecution.getOutputContent()) + StringUtils.defaultString(outputContent));
        commandExecution.setErrorContent(StringUtils.defaultString(commandExecution.getErrorContent()) + StringUtils.defaultString(errorContent));
        return commandExecution;
    }

    @Transactional(readOnly = true)
    public TransitionCommandExecution getTransitionCommandExecution(Long id) {
        // findById queries right away, and an absent id becomes
        // TransitionCommandExecutionNotFoundException rather than an empty result.
        return transitionCommandExecutionRepository.findById(id)
                .orElseThrow(() -> new TransitionCommandExecutionNotFoundException(id));
    }
}
