package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.formatted;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionPK;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkFormattedAppExecution;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Keyed by SparkAppExecutionPK. The finder returns a single entity, so Spring Data returns null
 * when no row matches and throws when the server, cluster and execution IDs match several rows.
 */
public interface SparkFormattedAppExecutionRepository extends JpaRepository<SparkFormattedAppExecution, SparkAppExecutionPK> {

    /**
     * Get formatted spark app execution by a source server ID, where the app execution came from,
     * a source cluster ID where the app execution came from, and the execution ID.
     *
     * @param sourceServerId the source server ID where the app execution came from
     * @param sourceClusterId the cluster Id where the app execution came from
     * @param executionId the execution ID for the app execution
     * @return the formatted app execution
     */
    SparkFormattedAppExecution findBySourceServerIdAndSourceClusterIdAndExecutionId(Long sourceServerId,
                                                                                    String sourceClusterId,
                                                                                    String executionId);
}
