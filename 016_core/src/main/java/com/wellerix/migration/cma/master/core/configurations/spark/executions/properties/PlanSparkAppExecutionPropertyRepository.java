/*
 * Spring Data repository for plan execution properties, keyed by their composite primary key. Each
 * query is derived from its method name, and its filters are always combined with AND.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionPropertyPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PlanSparkAppExecutionPropertyRepository extends JpaRepository<PlanSparkAppExecutionProperty, PlanSparkAppExecutionPropertyPK>, ExtendedJpaRepository<PlanSparkAppExecutionProperty> {

    /**
     * Single-entity lookup by the full plan, version, execution and sequence coordinates. Spring
     * Data returns null when nothing matches and throws if more than one row matches.
     */
    PlanSparkAppExecutionProperty findByPlanIdAndPlanVersionNoAndExecutionIdAndSequenceId(Long planId, Integer planVersionNo, String executionId, String sequenceId);

    /**
     * The entity graph loads the linked execution property in the same query, so the mapper can
     * read its source value without a separate lazy load.
     */
    @EntityGraph(attributePaths = "sparkAppExecutionProperty")
    List<PlanSparkAppExecutionProperty> findAllByPlanIdAndPlanVersionNoAndExecutionId(Long planId, Integer planVersionNo, String executionId);

    List<PlanSparkAppExecutionProperty> findAllByPlanIdAndPlanVersionNoAndPropertyNameAndPropertyValue(Long planId, Integer planVersionNo, String propertyName, String propertyValue);

    /**
     * Matches rows whose location type is any member of the given set, and also fetches the linked
     * execution property eagerly.
     */
    @EntityGraph(attributePaths = "sparkAppExecutionProperty")
    List<PlanSparkAppExecutionProperty> findAllByPlanIdAndPlanVersionNoAndLocationTypeIn(Long planId, Integer planVersionNo, Set<SparkAppLocationType> locationTypes);

}
