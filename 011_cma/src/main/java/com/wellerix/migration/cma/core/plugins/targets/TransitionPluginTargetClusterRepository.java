/*
 * Spring Data JPA repository for target cluster rows, which have a String id and are looked up by
 * owning plugin, target type, or runtime version plus type.
 */
package com.wellerix.migration.cma.core.plugins.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginTargetClusterRepository extends JpaRepository<TransitionPluginTargetCluster, String> {
    List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByTransitionPluginIdIn(List<String> pluginIds);
    List<TransitionPluginTargetCluster> findTransitionPluginTargetClustersByType(TargetTypeId type);
    /**
     * Finds the single row for a version and type; Spring Data throws if more than one matches.
     */
    Optional<TransitionPluginTargetCluster> findByRuntimeVersionAndType(String runtimeVersion, TargetTypeId type);
}
