package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionPropertyPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Keyed by SparkTransitionAppExecutionPropertyPK; the finders are derived from their method names,
 * so renaming one changes its query. The transition, execution and sequence finder returns one
 * entity: null when nothing matches, an exception when several rows match. sequenceId is a String.
 * List finders return an empty list, never null. The property-value finder compares exactly; a
 * null value becomes an IS NULL condition.
 */
public interface SparkTransitionAppExecutionPropertyRepository extends JpaRepository<SparkTransitionAppExecutionProperty, SparkTransitionAppExecutionPropertyPK>, ExtendedJpaRepository<SparkTransitionAppExecutionProperty> {

    /**
     * Get spark transition app execution property by transition ID, the seq ID and the execution ID
     *
     * @param transitionId the transition ID to retrieve
     * @param executionId execution ID
     * @param sequenceId seq ID of the property to get.
     * @return Spark transition app execution property
     */
    SparkTransitionAppExecutionProperty findByTransitionIdAndExecutionIdAndSequenceId(Long transitionId, String executionId, String sequenceId);

    /**
     * Get all spark transition app execution properties For a transition ID.
     *
     * @param transitionId the transition ID to retrieve
     * @return all properties associated with the transition ID provided.
     */
    List<SparkTransitionAppExecutionProperty> findAllByTransitionId(Long transitionId);

    /**
     * Get spark transition app execution properties by transition ID and execution ID
     *
     * @param transitionId the transition ID to retrieve
     * @param executionId execution ID
     * @return Spark transition app execution properties
     */
    List<SparkTransitionAppExecutionProperty> findAllByTransitionIdAndExecutionId(Long transitionId, String executionId);

    /**
     * Get all spark transition app execution properties
     *
     * @param transitionId the transition ID to retrieve
     * @param propertyName the name of the property
     * @param propertyValue the value of the property
     * @return all properties associated with the transition ID, property name and value provided.
     */
    List<SparkTransitionAppExecutionProperty> findAllByTransitionIdAndPropertyNameAndPropertyValue(Long transitionId, String propertyName, String propertyValue);

}
