/*
 * Updates and queries command definitions, chiefly keeping each command's link to its most recent
 * execution. Every method runs in a transaction, so changes to loaded entities are written at
 * commit.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.master.core.transitions.TransitionMapper;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Manages {@link TransitionCommand}s (the definitions), and associates them with
 * {@link TransitionCommandExecution} instances.
 */
@Service
public class TransitionCommandService {
	private final TransitionCommandRepository transitionCommandRepository;

	public TransitionCommandService(TransitionCommandRepository transitionCommandRepository) {
		this.transitionCommandRepository = transitionCommandRepository;
	}

	@Transactional
	public TransitionCommand updateLastCommandExecutionId(TransitionCommandPK id, Long currentCommandExecutionId) {
		// getReferenceById loads lazily; a missing key surfaces as an EntityNotFoundException when
		// the entity is first accessed, here on the next line.
		TransitionCommand transitionCommand = transitionCommandRepository.getReferenceById(id);
		// A command with no link yet gets a fresh one built from its key, so the first execution
		// creates the link and later ones overwrite its id.
		var lastTransitionCommandExecution = Optional.ofNullable(
				transitionCommand.getLastTransitionCommandExecution()
			).orElseGet(() -> TransitionMapper.toLastTransitionCommandExecution(id));
		lastTransitionCommandExecution.setLastCommandExecutionId(currentCommandExecutionId);
		transitionCommand.setLastTransitionCommandExecution(lastTransitionCommandExecution);
		// There is no explicit save: the managed entity is written when the transaction commits.
		return transitionCommand;
	}

	@Transactional
	public TransitionCommand save(TransitionCommand transitionCommand) {
		return transitionCommandRepository.saveAndFlush(transitionCommand);
	}

	@Transactional
	public List<TransitionCommand> getTransitionCommandsByClusterCommandExecution(Long clusterCommandExecutionId) {
		// Returns an empty list when no command's last execution carries this cluster execution
		// id.
		return transitionCommandRepository.findAllByLastTransitionCommandExecution_ClusterCommandExecutionId(clusterCommandExecutionId);
	}
}
