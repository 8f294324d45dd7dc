/*
 * Repository for source command executions that combines the shared cluster command execution
 * queries with the extended JPA base. Its two derived queries count executions by source and
 * command type, and page through all executions of one source.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.sources.SourceCommandExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.commands.executions.ClusterCommandExecutionRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface SourceCommandExecutionRepository extends ClusterCommandExecutionRepository<SourceCommandExecution>, ExtendedJpaRepository<SourceCommandExecution> {
    long countBySourceIdAndCommandType(SourcePK sourceId, String sourceCommandTypeId);

    Page<SourceCommandExecution> findAllBySourceId(SourcePK sourceId, Pageable pageable);
}
