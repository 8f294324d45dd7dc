/*
 * Spring Data repository for command definitions keyed by the composite step-and-command key. Its
 * one derived finder filters on the cluster command execution id held in each command's
 * last-execution link.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCommandRepository extends JpaRepository<TransitionCommand, TransitionCommandPK> {
	/**
	 * find transitionCommands by {@link LastTransitionCommandExecution#clusterCommandExecutionId}
	 */
	List<TransitionCommand> findAllByLastTransitionCommandExecution_ClusterCommandExecutionId (Long clusterCommandExecutionId);
}
