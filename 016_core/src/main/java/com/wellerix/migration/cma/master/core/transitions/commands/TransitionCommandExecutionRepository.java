/*
 * Spring Data repository for command execution rows keyed by Long. It adds one lookup that locks
 * the row, so concurrent writers to the same execution run one after another.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TransitionCommandExecutionRepository extends JpaRepository<TransitionCommandExecution, Long> {
	/**
	 * The row lock lasts until the caller's transaction ends, so this lookup must run inside one.
	 */
	@Lock(LockModeType.PESSIMISTIC_WRITE)
	@Query("SELECT c FROM TransitionCommandExecution c WHERE c.id = :commandExecutionId")
	Optional<TransitionCommandExecution> findByIdWithLock(@Param("commandExecutionId") Long cmdExecutionId);
}
