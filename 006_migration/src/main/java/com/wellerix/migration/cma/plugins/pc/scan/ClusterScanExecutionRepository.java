/*
 * Spring Data JPA repository whose method names define its queries over ClusterScanExecution rows.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClusterScanExecutionRepository extends JpaRepository<ClusterScanExecution, Long> {
    Optional<ClusterScanExecution> findFirstBySourceClusterIdAndTransitionId(SourceClusterPK sourceClusterId,
                                                                             Long transitionId);

    /**
     * If two rows share a transition and step, Spring Data throws instead of picking one.
     */
    Optional<ClusterScanExecution> findByTransitionIdAndTransitionStepId(Long transitionId, Long transitionStepId);

    long countByTransitionId(Long transitionId);
}
