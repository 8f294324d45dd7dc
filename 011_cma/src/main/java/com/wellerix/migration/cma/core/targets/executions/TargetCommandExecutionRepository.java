/*
 * Spring Data repository for target command executions, adding two derived queries keyed on the
 * target's composite key to the inherited cluster-execution and extended JPA operations.
 */
package com.wellerix.migration.cma.core.targets.executions;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetCommandExecution;
import com.wellerix.migration.cma.commons.domain.targets.TargetPK;
import com.wellerix.migration.cma.core.commands.executions.ClusterCommandExecutionRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface TargetCommandExecutionRepository
    extends ClusterCommandExecutionRepository<TargetCommandExecution>,
    ExtendedJpaRepository<TargetCommandExecution> {

  /**
   * Derived count of executions for the given target and command type; returns 0 when none match.
   */
  long countByTargetIdAndCommandType(TargetPK targetId, String commandType);

  /**
   * Sorting and paging come entirely from the given Pageable.
   */
  Page<TargetCommandExecution> findAllByTargetId(TargetPK targetId,
      Pageable pageable);
}
