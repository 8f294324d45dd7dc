/*
 * Serves the execution properties stored for Spark applications on a migration target, reading
 * them through the repository inside a transaction. The transition-based lookup takes the four
 * source and target server and cluster ids from a Transition object. The other overload takes
 * those ids, plus an execution id, directly from the caller.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.datasets.workload.spark.SparkTargetAppExecutionPropertyProvider;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkTargetAppExecutionPropertyService implements SparkTargetAppExecutionPropertyProvider {

    private final SparkTargetAppExecutionPropertyRepository sparkTargetAppExecutionPropertyRepository;

    public SparkTargetAppExecutionPropertyService(SparkTargetAppExecutionPropertyRepository sparkTargetAppExecutionPropertyRepository) {
        this.sparkTargetAppExecutionPropertyRepository = sparkTargetAppExecutionPropertyRepository;
    }

    @Override
    @Transactional
    public List<SparkTargetAppExecutionProperty> getAllSparkTargetAppExecutionProperty(Transition transition) {
        // Only the four pairing ids are used and the transition's own id plays no part, so
        // transitions with the same servers and clusters get the same rows; a null transition
        // throws NullPointerException.
        return sparkTargetAppExecutionPropertyRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
                transition.getSourceServerId(), transition.getSourceClusterId(),
                transition.getTargetServerId(), transition.getTargetClusterId());
    }

    @Override
    @Transactional
    public List<SparkTargetAppExecutionProperty> getAllSparkTargetAppExecutionProperty(Long sourceServerId, String sourceClusterId,
                                                                                       Long targetServerId, String targetClusterId, String executionId) {
        // The parameters go to the repository unchanged, and the result holds only rows whose five
        // key fields equal them.
        return sparkTargetAppExecutionPropertyRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndExecutionId(
                sourceServerId, sourceClusterId, targetServerId, targetClusterId, executionId);
    }

}
