/*
 * Records the latest command execution id on a transition command and persists commands, with each
 * operation running in its own transaction.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.am2cm.server.transitions.TransitionMapper;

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
  public TransitionCommand updateLastCommandExecutionId(TransitionCommandPK id,
      Long currentCommandExecutionId) {
    // getById returns a lazy reference, so a missing id only surfaces as an entity-not-found error
    // when the entity's state is first read.
    TransitionCommand transitionCommand = transitionCommandRepository.getById(id);

    // Reuse the existing last-execution record, or build a new one from the same key when the
    // command has none yet.
    LastTransitionCommandExecution lastTransitionCommandExecution = Optional
        .ofNullable(transitionCommand.getLastTransitionCommandExecution())
        .orElseGet(() -> TransitionMapper.toLastTransitionCommandExecution(id));

    lastTransitionCommandExecution.setLastCommandExecutionId(currentCommandExecutionId);
    transitionCommand.setLastTransitionCommandExecution(lastTransitionCommandExecution);
    // No explicit save is needed, since the managed entity's changes are flushed when the
    // transaction commits.
    return transitionCommand;
  }

  @Transactional
  public TransitionCommand save(TransitionCommand transitionCommand) {
    return transitionCommandRepository.saveAndFlush(transitionCommand);
  }
}
