/*
 * Spring Data JPA repository giving standard CRUD access to TransitionCommandExecution rows keyed
 * by a Long id.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandExecution;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCommandExecutionRepository extends JpaRepository<TransitionCommandExecution, Long> {
}
