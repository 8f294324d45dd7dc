/*
 * Spring Data JPA repository for source cluster rows, keyed by a composite key of type and runtime
 * version.
 */
package com.wellerix.migration.cma.core.plugins.sources;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginSourceClusterRepository extends JpaRepository<TransitionPluginSourceCluster, TransitionPluginSourceClusterPK> {
    /**
     * Derived query returning every row of one type, one per runtime version.
     */
    List<TransitionPluginSourceCluster> findTransitionPluginSourceClustersByType(String type);
    List<TransitionPluginSourceCluster> findByTransitionPluginIdIsIn(List<String> transitionPluginIds);
}
