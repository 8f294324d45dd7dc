/*
 * Turns plugin target cluster definitions into stored rows, one per runtime version of each
 * definition, and reads them back. Each row is matched by runtime version and target type, updated
 * if found or built new. It is then filled with runtime details, the owning plugin, the mapped
 * server version, a default flag and its linked minimum source runtime records. Those records are
 * reused by id or built new and pointed back at the cluster before the batch is saved. The
 * by-plugin and by-type lookups throw TransitionPluginTargetClustersNotFoundException on an empty
 * result, while the unfiltered one returns the list as is.
 */
package com.wellerix.migration.cma.core.plugins.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntimeRepository;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.cma.core.plugins.definitions.PluginTargetClusterDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionPluginTargetClusterService {

    private final TransitionPluginTargetClusterRepository pluginTargetClusterRepository;
    private final TransitionPluginTargetClusterSourceRuntimeRepository transitionPluginTargetClusterSourceRuntimeRepository;

    public TransitionPluginTargetClusterService(TransitionPluginTargetClusterRepository transitionPluginTargetClusterRepository, TransitionPluginTargetClusterSourceRuntimeRepository transitionPluginTargetClusterSourceRuntimeRepository) {
        this.pluginTargetClusterRepository = transitionPluginTargetClusterRepository;
        this.transitionPluginTargetClusterSourceRuntimeRepository = transitionPluginTargetClusterSourceRuntimeRepository;
    }

    /**
     * One transaction covers every definition, so a runtime exception part way through rolls back
     * everything saved earlier in the call.
     */
    @Transactional
    public List<TransitionPluginTargetCluster> createPluginTargetClusters(String pluginId, List<PluginTargetClusterDefinition> targetClusterDefinitions) {
        List<TransitionPluginTargetCluster> transitionPluginTargetClusters = new ArrayList<>();
        for (PluginTargetClusterDefinition targetClusterDefinition : targetClusterDefinitions) {
            // Converts the definition's type string into the TargetTypeId used for lookup and
            // storage.
            TargetTypeId pluginTargetClusterId = TargetTypeId.valueOf(targetClusterDefinition.getType());
            // Maps runtime version to server version. No relations yields an empty map, and a
            // repeated runtime version makes toMap throw IllegalStateException.
            Map<String, String> serverRuntimeRelations = Optional.ofNullable(targetClusterDefinition.getServerRuntimeRelations())
                    .orElse(Collections.emptyList())
                    .stream()
                    .collect(Collectors.toMap(PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                            PluginServerRuntimeRelationDefinition::getServerVersion));
            transitionPluginTargetClusters.addAll(pluginTargetClusterRepository.saveAll(targetClusterDefinition.getRuntimeVersions()
                    .stream()
                    .map(runtimeDefinition -> {
                        // Matches on runtime version and type rather than the String id, so a
                        // rerun updates the existing row instead of inserting another.
                        TransitionPluginTargetCluster targetCluster = pluginTargetClusterRepository.findByRuntimeVersionAndType(runtimeDefinition.getVersion(), pluginTargetClusterId)
                                .orElse(TransitionPluginTargetCluster.builder().type(pluginTargetClusterId).runtimeVersion(runtimeDefinition.getVersion()).build());
                        targetCluster.setRuntimeName(runtimeDefinition.getName());
                        targetCluster.setFullVersion(runtimeDefinition.getFullVersion());
                        targetCluster.setGplVersion(runtimeDefinition.getGplVersion());
                        targetCluster.setRepoUrl(runtimeDefinition.getRepoUrl());
                        // Replaces the row's minimum source runtime list, with null when the
                        // definition gives none.
                        targetCluster.setMinSourceRuntimeVersions(getMinSourceRuntimeVersions(runtimeDefinition, targetCluster));
                        targetCluster.setTransitionPluginId(pluginId);
                        // Null when no relation names this runtime version.
                        targetCluster.setServerVersion(serverRuntimeRelations.get(runtimeDefinition.getVersion()));
                        // True only for the version equal to the definition's default; e.g.
                        // default 3.1 marks the 3.1 row and clears the flag on all the others.
                        targetCluster.setDefault(Objects.equals(runtimeDefinition.getVersion(), targetClusterDefinition.getDefaultRuntimeVersion()));
                        return targetCluster;
                    })
                    .collect(Collectors.toList())));
        }
        return transitionPluginTargetClusters;
    }

    /**
     * Returns null, not an empty list, when no versions are given. Each version reuses its stored
     * entity by id if one exists, otherwise a new unsaved entity is built; either is linked to the
     * target cluster, the owning side, so the link is saved. Repeated ids resolve to the same
     * stored entity.
     */
    private List<TransitionPluginTargetClusterSourceRuntime> getMinSourceRuntimeVersions(PluginTargetClusterDefinition.PluginTargetClusterRuntimeDefinition runtimeDefinition, TransitionPluginTargetCluster targetCluster) {
        // The back-reference is set in peek as the stream is collected, so a stored record found
        // by id is re-pointed from whatever cluster it had to this one.
        return CollectionUtils.isNotEmpty(runtimeDefinition.getMinSourceRuntimeVersions())
                ?  runtimeDefinition.getMinSourceRuntimeVersions()
                .stream()
                .map(runtimeVersion -> transitionPluginTargetClusterSourceRuntimeRepository.findById(runtimeVersion)
                .orElse(TransitionPluginTargetClusterSourceRuntime.builder()
                        .sourceRuntimeVersion(runtimeVersion)
                        .build()))
                .peek(sourceRuntime -> sourceRuntime.setTransitionPluginTargetCluster(targetCluster))
                .collect(Collectors.toList())
                : null;
    }

    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClusters() {
        // Returns the list as is, empty included, with no not-found check.
        return pluginTargetClusterRepository.findAll();
    }

    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByPluginId(List<String> pluginIds) {
        List<TransitionPluginTargetCluster> clusters = pluginTargetClusterRepository.findTransitionPluginTargetClustersByTransitionPluginIdIn(pluginIds);
        // An empty result is turned into a not-found error, so callers never get an empty list
        // here.
        if (CollectionUtils.isEmpty(clusters))
            throw new TransitionPluginTargetClustersNotFoundException();
        return clusters;
    }

    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByType(TargetTypeId type) {
        List<TransitionPluginTargetCluster> clusters = pluginTargetClusterRepository.findTransitionPluginTargetClustersByType(type);
        // Same not-found rule as the plugin-id lookup.
        if (CollectionUtils.isEmpty(clusters))
            throw new TransitionPluginTargetClustersNotFoundException();
        return clusters;
    }

}
