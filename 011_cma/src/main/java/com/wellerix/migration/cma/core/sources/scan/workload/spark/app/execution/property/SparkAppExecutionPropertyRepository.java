/*
 * Spring Data JPA repository for Spark execution properties. It offers two JPQL searches scoped to
 * a transition and two derived queries scoped to a source server and cluster.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.property;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionPropertyPK;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SparkAppExecutionPropertyRepository extends JpaRepository<SparkAppExecutionProperty, SparkAppExecutionPropertyPK> {
    /**
     * Returns properties linked to the transition through sparkTransitionAppExecutionProperties. A
     * null locationType disables the type filter and returns every type. DISTINCT removes the
     * duplicate rows the join would produce when a property has several matching links.
     */
    @Query("SELECT DISTINCT sp FROM SparkAppExecutionProperty sp " +
        "  INNER JOIN sp.sparkTransitionAppExecutionProperties stp " +
        "WHERE stp.transitionId = :transitionId " +
        "AND (:locationType IS NULL OR sp.locationType = :locationType) ")
    List<SparkAppExecutionProperty> search(@Param("transitionId") Long transitionId, @Param("locationType") SparkAppLocationType locationType);

    /**
     * Walks from the transition label data with this id through its labels and their labelled
     * executions to those executions' properties. It returns each property once, even when several
     * labels share an execution.
     */
    @Query("SELECT DISTINCT saep FROM TransitionLabelData tld " +
        "INNER JOIN tld.labels l " +
        "INNER JOIN l.sparkAppExecutions sae " +
        "INNER JOIN sae.sparkAppExecutionProperties saep " +
        "WHERE tld.id = :transitionId ")
    List<SparkAppExecutionProperty> searchLabeledForTransition(@Param("transitionId") Long transitionId);

    /**
     * Derived query. Spring builds the WHERE clause from the method name, matching the server id,
     * the cluster id and an IN list of execution ids.
     */
    List<SparkAppExecutionProperty> findAllBySourceServerIdAndSourceClusterIdAndExecutionIdIsIn(Long sourceServerId, String sourceClusterId, List<String> executionIds);

    List<SparkAppExecutionProperty> findAllBySourceServerIdAndSourceClusterId(Long sourceServerId, String sourceClusterId);
}
