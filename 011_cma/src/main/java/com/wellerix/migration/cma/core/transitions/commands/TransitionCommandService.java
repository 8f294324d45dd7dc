/*
 * Keeps each transition command's link to its most recent execution and saves commands. Both
 * methods run in a jakarta transaction, and the link update relies on the managed entity being
 * written at commit.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.core.transitions.TransitionMapper;

import jakarta.transaction.Transactional;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class TransitionCommandService {
    private final TransitionCommandRepository transitionCommandRepository;

    public TransitionCommandService(TransitionCommandRepository transitionCommandRepository) {
        this.transitionCommandRepository = transitionCommandRepository;
    }

    @Transactional
    public TransitionCommand updateLastCommandExecutionId(TransitionCommandPK id, Long currentCommandExecutionId) {
        // A lazy reference; the change below is written at commit because the entity is managed.
        TransitionCommand transitionCommand = transitionCommandRepository.getReferenceById(id);
        // Reuses the existing link object so that only its execution id changes; when the command
        // has none, a new one keyed by the same composite id is built from the mapper.
        LastTransitionCommandExecution lastCommandExecution = Optional.ofNullable(transitionCommand.getLastTransitionCommandExecution())
                .orElseGet(() -> TransitionMapper.toLastTransitionCommandExecution(id));

        lastCommandExecution.setLastCommandExecutionId(currentCommandExecutionId);
        transitionCommand.setLastTransitionCommandExecution(lastCommandExecution);
        return transitionCommand;
    }

    @Transactional
    public TransitionCommand save(TransitionCommand transitionCommand) {
        // Flushes at once so that constraint errors surface here and not at commit.
        return transitionCommandRepository.saveAndFlush(transitionCommand);
    }
}
