/*
 * Spring Data JPA repository for target cluster rows with a String id. Its derived queries select
 * rows by a list of plugin ids or by cluster type, or select a single row by runtime version and
 * type.
 */
package com.wellerix.migration.cma.master.core.plugins.targets;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetCluster;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginTargetClusterRepository extends
    JpaRepository<TransitionPluginTargetCluster, String> {

  public List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByTransitionPluginIdIn(
      List<String> ids);

  public List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByType(
      ClusterTypeId type);

  /**
   * Returns empty when no row matches, and Spring Data fails with an incorrect-result-size error
   * if several rows share the same runtime version and type.
   */
  Optional<TransitionPluginTargetCluster> findByRuntimeVersionAndType(
      String runtimeVersion, ClusterTypeId clusterTypeId);
}
