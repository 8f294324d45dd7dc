/*
 * Updates and saves TransitionCommand rows. updateLastCommandExecutionId points a command at its
 * latest execution, and it creates the LastTransitionCommandExecution holder from the key when the
 * command has none yet.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;
import com.wellerix.migration.cma.commons.domain.transitions.LastTransitionCommandExecution;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;

import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

@Service
public class TransitionCommandService {

    private final TransitionCommandRepository transitionCommandRepository;

    public TransitionCommandService(TransitionCommandRepository transitionCommandRepository) {
        this.transitionCommandRepository = transitionCommandRepository;
    }

    @Transactional
    public TransitionCommand updateLastCommandExecutionId(TransitionCommandPK id, Long currentCommandExecutionId) {
        // getById returns a managed reference, so the changes below reach the database at commit
        // without an explicit save.
        TransitionCommand transitionCommand = transitionCommandRepository.getById(id);
        // orElseGet builds the fallback only when the command has no holder yet, so an existing
        // holder is reused and only has its id overwritten.
        final LastTransitionCommandExecution lastTransitionCommandExecution =
                Optional.ofNullable(transitionCommand.getLastTransitionCommandExecution())
                    .orElseGet(() -> TransitionMapper.toLastTransitionCommandExecution(id));

        lastTransitionCommandExecution.setLastCommandExecutionId(currentCommandExecutionId);
        transitionCommand.setLastTransitionCommandExecution(lastTransitionCommandExecution);
        return transitionCommand;
    }

    @Transactional
    public TransitionCommand save(TransitionCommand transitionCommand) {
        // Flushes at once so the write is sent before returning.
        return transitionCommandRepository.saveAndFlush(transitionCommand);
    }
}
