/*
 * Generic Spring Data JPA repository for any ClusterCommandExecution subtype, keyed by Long id.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterCommandExecutionRepository<C extends ClusterCommandExecution> extends JpaRepository<C, Long> {
}
