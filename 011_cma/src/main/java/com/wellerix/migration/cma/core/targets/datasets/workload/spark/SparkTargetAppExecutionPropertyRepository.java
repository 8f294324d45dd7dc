/*
 * Spring Data JPA repository for stored Spark target application execution properties, keyed by a
 * composite primary key. Its queries are derived from the method names, so each property joined by
 * And in a name becomes an equality condition.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionPropertyPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SparkTargetAppExecutionPropertyRepository extends JpaRepository<SparkTargetAppExecutionProperty, SparkTargetAppExecutionPropertyPK> {

    /**
     * Returns every property row of one source-to-target server and cluster pairing, across all
     * executions, or an empty list when none match.
     */
    List<SparkTargetAppExecutionProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId
            (Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId);

    /**
     * Narrows the previous lookup to the rows of a single execution id.
     */
    List<SparkTargetAppExecutionProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndExecutionId
            (Long sourceServerId, String sourceClusterId, Long targetServerId, String targetClusterId, String executionId);


}
