/*
 * Spring Data JPA repository for stored Spark target application executions. Its queries are
 * derived from the method names and select or delete rows by the source and target server and
 * cluster ids, and one of them also by an execution id.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SparkTargetAppExecutionRepository extends JpaRepository<SparkTargetAppExecution, SparkTargetAppExecutionPK> {

    List<SparkTargetAppExecution> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId
            (Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId);

    /**
     * Despite the findAll prefix this returns a single entity, so Spring Data yields null when
     * nothing matches and throws when more than one row matches.
     */
    SparkTargetAppExecution findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndExecutionId
            (Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId, String executionId);

    /**
     * Derived delete that removes every execution of the pairing; it needs a surrounding
     * transaction, which the service method supplies.
     */
    void deleteBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId
            (Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId);

}
