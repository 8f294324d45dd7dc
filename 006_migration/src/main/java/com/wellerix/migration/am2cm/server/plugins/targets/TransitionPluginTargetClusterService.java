/*
 * Turns plugin target cluster definitions into stored rows, one per runtime version, and reads
 * them back by plugin ids, by type or all at once. Shared definition fields such as name, icons,
 * server labels and hosts details are copied onto every runtime row. Each row also gets child
 * source-runtime entries from getMinSourceRuntimeVersions. Missing server and hosts sections are
 * tolerated. The plugin-id and type lookups throw TransitionPluginTargetClustersNotFoundException
 * on an empty result; the unfiltered one does not.
 */
package com.wellerix.migration.am2cm.server.plugins.targets;

import com.wellerix.migration.am2cm.server.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class to manage Plugin target clusters.
 */

@Service
public class TransitionPluginTargetClusterService {

    private final TransitionPluginTargetClusterRepository pluginTargetClusterRepository;

    public TransitionPluginTargetClusterService(TransitionPluginTargetClusterRepository transitionPluginTargetClusterRepository) {
        this.pluginTargetClusterRepository = transitionPluginTargetClusterRepository;
    }

    /**
     * Creates {@link TransitionPluginTargetCluster} objects.
     * @param pluginId the Transition Plugin id
     * @param targetClusterDefinitions the target cluster definitions of type {@link PluginTargetClusterDefinition}
     * @return the list of {@link TransitionPluginTargetCluster} database objects.
     */
    @Transactional
    public List<TransitionPluginTargetCluster> createPluginTargetClusters(String pluginId,
            List<PluginTargetClusterDefinition> targetClusterDefinitions) {
        // Saved rows from all definitions in input order; under @Transactional, a runtime
        // exception later in the loop rolls back earlier saves.
        List<TransitionPluginTargetCluster> transitionPluginTargetClusters = new ArrayList<>();
        for (PluginTargetClusterDefinition targetClusterDefinition : targetClusterDefinitions) {
            // A missing server is replaced by an empty built server, so reading its name, icon,
            // labels and repo base URL cannot throw; they take whatever an empty builder yields.
            PluginTargetClusterDefinition.PluginTargetClusterServerDefinition server =
                    Optional.ofNullable(targetClusterDefinition.getServer())
                            .orElseGet(() -> PluginTargetClusterDefinition.PluginTargetClusterServerDefinition.builder().build());

            String pluginTargetClusterId = targetClusterDefinition.getType();
            String svgIcon = targetClusterDefinition.getSvgIcon();
            String name = targetClusterDefinition.getName();
            String serverName = server.getName();
            String serverSvgIcon = server.getSvgIcon();
            String passwordFieldLabel = server.getPasswordFieldLabel();
            String userFieldLabel = server.getUserFieldLabel();
            // Hosts is optional; when it is absent, both hosts name and description are null.
            String hostsName = (targetClusterDefinition.getHosts() != null) ? targetClusterDefinition.getHosts().getName() : null;
            String hostsDescription = (targetClusterDefinition.getHosts() != null) ? targetClusterDefinition.getHosts().getDescription() : null;
            String clusterManagerRepoBaseUrl = server.getRepoBaseUrl();

            //Map to save relations between runtime and server versions
            Map<String, String> serverRuntimeRelations = Optional.ofNullable(targetClusterDefinition.getServerRuntimeRelations())
                    .orElse(Collections.emptyList())
                    .stream()
                    .collect(Collectors.toMap(
                            PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                            PluginServerRuntimeRelationDefinition::getServerVersion));

            // One row per runtime version, saved in a single saveAll batch, so runtimeVersions
            // must be non-null. The relation map above gives a null serverVersion for a runtime
            // without a relation, and toMap throws IllegalStateException when two relations share
            // a runtime version. isDefault marks the runtime equal to the default version: default
            // 3.1 over runtimes 3.0 and 3.1 flags only 3.1.
            transitionPluginTargetClusters.addAll(
                    pluginTargetClusterRepository.saveAll(
                            targetClusterDefinition.getRuntimeVersions().stream()
                                    .map(runtimeDefinition -> TransitionPluginTargetCluster.builder()
                                            .type(pluginTargetClusterId)
                                            .runtimeVersion(runtimeDefinition.getVersion())
                                            .runtimeName(runtimeDefinition.getName())
                                            .fullVersion(runtimeDefinition.getFullVersion())
                                            .gplVersion(runtimeDefinition.getGplVersion())
                                            .repoUrl(runtimeDefinition.getRepoUrl())
                                            .minSourceRuntimeVersions(getMinSourceRuntimeVersions(pluginTargetClusterId, runtimeDefinition))
                                            .transitionPluginId(pluginId)
                                            .svgIcon(svgIcon)
                                            .name(name)
                                            .serverName(serverName)
                                            .serverSvgIcon(serverSvgIcon)
                                            .clusterManagerRepoBaseUrl(clusterManagerRepoBaseUrl)
                                            .hostsDescription(hostsDescription)
                                            .hostsName(hostsName)
                                            .serverVersion(serverRuntimeRelations.get(runtimeDefinition.getVersion()))
                                            .isDefault(Objects.equals(runtimeDefinition.getVersion(), targetClusterDefinition.getDefaultRuntimeVersion()))
                                            .passwordFieldLabel(passwordFieldLabel)
                                            .userFieldLabel(userFieldLabel)
                                            .build()
                                    ).collect(Collectors.toList()
                                    )
                    )
            );
        }
        return transitionPluginTargetClusters;
    }

    /**
     * Turns each minimum source runtime version into a child entry whose parent is a new stub
     * holding only the type and runtime version, not the saved row. For example, versions a and b
     * for type T and runtime 2 give two children, each pointing at a stub T/2. Null or empty input
     * yields null rather than an empty list.
     */
    private List<TransitionPluginTargetClusterSourceRuntime> getMinSourceRuntimeVersions(String pluginTargetClusterId,
            PluginTargetClusterDefinition.PluginTargetClusterRuntimeDefinition runtimeDefinition) {
        return CollectionUtils.isNotEmpty(runtimeDefinition.getMinSourceRuntimeVersions())
                ? runtimeDefinition.getMinSourceRuntimeVersions().stream()
                .map(s -> TransitionPluginTargetClusterSourceRuntime.builder()
                        .sourceRuntimeVersion(s)
                        .transitionPluginTargetCluster(
                        TransitionPluginTargetCluster.builder()
                                .type(pluginTargetClusterId)
                                .runtimeVersion(runtimeDefinition.getVersion())
                                .build()
                ).build())
                .collect(Collectors.toList())
                : null;
    }

    /**
     * Retrieves all {@link TransitionPluginTargetCluster} objects.
     * @return the found plugin target cluster objects.
     */
    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClusters() {
        // No empty check here: an empty table yields an empty list instead of the not-found
        // exception the other lookups throw.
        return pluginTargetClusterRepository.findAll();
    }


    /**
     * Retrieves {@link TransitionPluginTargetCluster} objects by given Transition Plugins.
     * @param pluginIds the plugin ids
     * @return the found plugin target cluster objects.
     */
    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByPluginId(List<String> pluginIds) {
        // Returns rows from any of the given plugins; when none match,
        // TransitionPluginTargetClustersNotFoundException is thrown.
        List<TransitionPluginTargetCluster> clusters =
                pluginTargetClusterRepository.findTransitionPluginTargetClustersByTransitionPluginIdIn(pluginIds);
        if(CollectionUtils.isEmpty(clusters)) {
            throw new TransitionPluginTargetClustersNotFoundException();
        }
        return clusters;
    }

    /**
     * Retrieve {@link TransitionPluginTargetCluster} objects by given type.
     * @param type the target cluster type
     * @return the found plugin target cluster objects.
     */
    @Transactional
    public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByType(String type) {
        // Throws the not-found exception when no row has this type, so a returned list is never
        // empty.
        List<TransitionPluginTargetCluster> clusters =
                pluginTargetClusterRepository.findTransitionPluginTargetClustersByType(type);
        if(CollectionUtils.isEmpty(clusters)) {
            throw new TransitionPluginTargetClustersNotFoundException();
        }
        return clusters;
    }

}
