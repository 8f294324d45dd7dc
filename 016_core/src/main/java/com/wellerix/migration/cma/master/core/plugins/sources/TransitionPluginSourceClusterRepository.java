/*
 * Spring Data JPA repository for source cluster rows identified by a composite key of type,
 * runtime version and plugin id. Its two derived queries select rows by cluster type or by a list
 * of plugin ids.
 */
package com.wellerix.migration.cma.master.core.plugins.sources;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginSourceClusterRepository
    extends JpaRepository<TransitionPluginSourceCluster, TransitionPluginSourceClusterPK> {

  List<TransitionPluginSourceCluster> findTransitionPluginSourceClustersByType(String clusterType);

  List<TransitionPluginSourceCluster> findByTransitionPluginIdIsIn(
      List<String> transitionPluginList);
}
