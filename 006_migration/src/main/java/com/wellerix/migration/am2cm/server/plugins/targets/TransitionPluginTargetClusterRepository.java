/*
 * Persists target cluster rows keyed by a String id; Spring Data implements the interface and
 * derives both lookups from their method names.
 */
package com.wellerix.migration.am2cm.server.plugins.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository class for {@link TransitionPluginTargetCluster} implementation.
 */
public interface TransitionPluginTargetClusterRepository extends JpaRepository<TransitionPluginTargetCluster, String> {

    /**
     * Derived IN query on transitionPluginId that returns the rows of any listed plugin.
     */
    List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByTransitionPluginIdIn(List<String> ids);

    /**
     * Exact match on the type column; it returns an empty list when none match.
     */
    List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByType(String type);
}
