/*
 * Spring Data JPA repository that gives the standard persistence operations for command execution
 * records keyed by a Long id.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCommandExecutionRepository extends JpaRepository<TransitionCommandExecution,Long> {

}
