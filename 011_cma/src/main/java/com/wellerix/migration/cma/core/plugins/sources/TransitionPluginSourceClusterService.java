/*
 * Turns plugin source cluster definitions into stored rows and reads them back. Creation upserts
 * one row per runtime version of each definition, keyed by type and version, and stamps it with
 * the owning plugin, its mapped server version and a default flag. Every lookup except the
 * plugin-id one throws TransitionPluginSourceClustersNotFoundException on an empty result.
 */
package com.wellerix.migration.cma.core.plugins.sources;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceClusterPK;
import com.wellerix.migration.cma.core.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.cma.core.plugins.definitions.PluginSourceClusterDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionPluginSourceClusterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionPluginSourceClusterService.class);

    private final TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository;

    public TransitionPluginSourceClusterService(TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository) {
        this.transitionPluginSourceClusterRepository = transitionPluginSourceClusterRepository;
    }

    /**
     * One transaction covers all definitions, so a runtime exception part way through rolls back
     * rows saved earlier in the call. Existing rows are updated, so a rerun adds no duplicates.
     */
    @Transactional
    public List<TransitionPluginSourceCluster> createPluginSourceClusters(String pluginId, List<PluginSourceClusterDefinition> sourceClusterDefinitions) {
        List<TransitionPluginSourceCluster> transitionPluginSourceClusters = new ArrayList<>();
        for (PluginSourceClusterDefinition sourceClusterDefinition : sourceClusterDefinitions) {
            String pluginSourceClusterId = sourceClusterDefinition.getType();
            // Maps runtime version to server version, and a missing relation list gives an empty
            // map. Two relations with the same runtime version make toMap throw
            // IllegalStateException.
            Map<String, String> serverRuntimeRelations = Optional.ofNullable(sourceClusterDefinition.getServerRuntimeRelations())
                    .orElse(Collections.emptyList())
                    .stream()
                    .collect(Collectors.toMap(PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                            PluginServerRuntimeRelationDefinition::getServerVersion));
            transitionPluginSourceClusters.addAll(transitionPluginSourceClusterRepository.saveAll(sourceClusterDefinition.getRuntimeVersions()
                    .stream()
                    .map(runtimeDefinition -> {
                        // Reads the stored row for this type and version or builds a new unsaved
                        // one; the fields below are overwritten either way.
                        TransitionPluginSourceCluster transitionPluginSourceCluster = transitionPluginSourceClusterRepository
                                .findById(TransitionPluginSourceClusterPK.builder().type(pluginSourceClusterId).runtimeVersion(runtimeDefinition.getVersion()).build())
                                .orElse(TransitionPluginSourceCluster.builder().type(pluginSourceClusterId).runtimeVersion(runtimeDefinition.getVersion()).build());
                        transitionPluginSourceCluster.setRuntimeName(runtimeDefinition.getName());
                        transitionPluginSourceCluster.setTransitionPluginId(pluginId);
                        // Null when no relation names this runtime version.
                        transitionPluginSourceCluster.setServerVersion(serverRuntimeRelations.get(runtimeDefinition.getVersion()));
                        // E.g. versions 1.0 and 2.0 with default 2.0 give false then true.
                        transitionPluginSourceCluster.setDefault(Objects.equals(runtimeDefinition.getVersion(), sourceClusterDefinition.getDefaultRuntimeVersion()));
                        return transitionPluginSourceCluster;
                    })
                    .collect(Collectors.toList())));
        }
        return transitionPluginSourceClusters;
    }

    @Transactional
    public List<TransitionPluginSourceCluster> getAllTransitionPluginSourceCluster() {
        List<TransitionPluginSourceCluster> clusters = transitionPluginSourceClusterRepository.findAll();
        // An empty table is reported as not found, not as an empty list.
        if (CollectionUtils.isEmpty(clusters))
            throw new TransitionPluginSourceClustersNotFoundException();
        return clusters;
    }

    @Transactional
    public List<TransitionPluginSourceCluster> getTransitionPluginSourceClustersByType(String type) {
        List<TransitionPluginSourceCluster> clusters = transitionPluginSourceClusterRepository.findTransitionPluginSourceClustersByType(type);
        if (CollectionUtils.isEmpty(clusters))
            throw new TransitionPluginSourceClustersNotFoundException();
        return clusters;
    }

    @Transactional
    public String getSourceClusterRuntimeVersion(String sourceVersion) {
        List<TransitionPluginSourceCluster> pluginSourceCluster = getTransitionPluginSourceClustersByType(sourceVersion);
        // sourceVersion is passed as the type. Returns the runtime version of the first row the
        // query yields, which is not necessarily the default one. get(0) is reached only with a
        // non-empty list, because the call above throws otherwise.
        return pluginSourceCluster.get(0).getRuntimeVersion();
    }

    @Transactional(readOnly = true)
    public List<TransitionPluginSourceCluster> getTransitionPluginSourceClusters(List<String> transitionPluginIds) {
        // Unlike the other lookups, this returns an empty list instead of throwing when nothing
        // matches.
        return transitionPluginSourceClusterRepository.findByTransitionPluginIdIsIn(transitionPluginIds);
    }

}
