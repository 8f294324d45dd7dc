/*
 * Persists source cluster rows under the composite TransitionPluginSourceClusterPK key; Spring
 * Data supplies the implementation, including the derived lookup below.
 */
package com.wellerix.migration.am2cm.server.plugins.sources;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceClusterPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository class for {@link TransitionPluginSourceCluster} implementation.
 */
public interface TransitionPluginSourceClusterRepository extends JpaRepository<TransitionPluginSourceCluster,
        TransitionPluginSourceClusterPK> {

    /**
     * Derived query matching the type column exactly; it returns an empty list when nothing
     * matches.
     */
    List<TransitionPluginSourceCluster> findTransitionPluginSourceClustersByType(String type);

}
