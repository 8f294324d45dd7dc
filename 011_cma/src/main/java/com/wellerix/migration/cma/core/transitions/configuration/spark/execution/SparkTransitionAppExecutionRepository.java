/*
 * Spring Data JPA repository for transition executions, keyed by a composite key. The query
 * methods are derived from their names and filter on transition id and, for single lookups, on
 * execution id.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SparkTransitionAppExecutionRepository extends JpaRepository<SparkTransitionAppExecution, SparkTransitionAppExecutionPK>,
        ExtendedJpaRepository<SparkTransitionAppExecution> {
    /**
     * Returns null when no record matches, and callers check for that.
     */
    SparkTransitionAppExecution findByTransitionIdAndExecutionId(Long transitionId, String executionId);
    List<SparkTransitionAppExecution> findAllByTransitionId(Long transitionId);
    void deleteAllByTransitionId(Long transitionId);
}
