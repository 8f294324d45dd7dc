/*
 * Spring Data repository for TargetCluster keyed by the composite TargetClusterPK; its query
 * methods are derived from their names.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetClusterRepository extends JpaRepository<TargetCluster, TargetClusterPK>
        , ExtendedJpaRepository<TargetCluster> {
   List<TargetCluster> findAllByTargetServerId(Long targetServerId);
   /**
    * Derived delete that removes every cluster stored under the given target server id.
    */
   void deleteTargetClustersByTargetServerId(Long targetServerId);
   /**
    * Like the other list queries, returns an empty list rather than null when nothing matches.
    */
   List<TargetCluster> findAllByTargetServerIdAndSourceClusterId(Long targetServerId, String sourceClusterId);
 
}
