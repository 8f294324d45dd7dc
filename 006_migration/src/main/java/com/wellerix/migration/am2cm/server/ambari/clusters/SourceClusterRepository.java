/*
 * Spring Data repository for source clusters, keyed by the composite SourceClusterPK, with two
 * queries derived from method names that work on the clusters of a single source server.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SourceClusterRepository extends JpaRepository<SourceCluster, SourceClusterPK> {
  /**
   * Derived finder that returns every cluster whose sourceServerId matches; the list is empty when
   * the server has none.
   */
  List<SourceCluster> findAllBySourceServerId(Long sourceServerId);

  /**
   * Derived delete that removes all clusters belonging to the given source server.
   */
  public void deleteSourceClusterBySourceServerId(Long sourceServerId);
}
