/*
 * Builds and caches the list of target cluster versions and answers lookups against it. On first
 * use it reads the target-cluster definitions, so it can tag each version with the transition
 * types allowed for its cluster type. It reads those definitions from the transition-type service
 * and reads the plugin target clusters from a second service. Both lookups, by type and version
 * and by default per transition type, go through the same lazy loader. afterPropertiesSet also
 * publishes the bean through a static accessor for code that cannot inject it.
 */
package com.wellerix.migration.cma.master.core.managed_clusters.versions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.targets.TargetVersion;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionNotFoundException;
import com.wellerix.migration.cma.master.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.master.commons.utils.RepoUtils;
import com.wellerix.migration.cma.master.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.master.core.transitions.type.cluster.TransitionTypeClusterDefinitionService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class TargetVersionService implements TargetVersionProvider, InitializingBean {
    /**
     * Assigned only in afterPropertiesSet, so get() returns null until Spring has initialised this
     * bean.
     */
    private static TargetVersionService instance;
    private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
    private final TransitionTypeClusterDefinitionService transitionTypeClusterDefinitionService;
    /**
     * Lazily filled cache; it stays null until the first lookup, and if loading produces an empty
     * list the loader runs again on the next call.
     */
    private List<TargetVersion> targetVersions = null;

    @Override
    public void afterPropertiesSet() {
        instance = this;
    }

    public static TargetVersionService get() {
        return instance;
    }

    @Override
    @Transactional
    public List<TargetVersion> getTargetVersions() {
        return getTargetVersionsInternal();
    }

    private List<TargetVersion> getTargetVersionsInternal() {
        // CollectionUtils.isEmpty treats both null and an empty list as "not loaded", so an empty
        // result is never cached.
        if (CollectionUtils.isEmpty(targetVersions)) {
            // Maps each cluster-type key to the set of transition type ids defined for it;
            // duplicate definitions for the same pair collapse in the Set.
            var transitionTypeMap = transitionTypeClusterDefinitionService.getTransitionTypeTargetClusterDefinitions()
                    .stream()
                    .collect(Collectors.groupingBy(TransitionTypeClusterDefinition::getClusterType,
                            Collectors.mapping(TransitionTypeClusterDefinition::getTransitionTypeId,
                                    Collectors.toSet())));

            targetVersions = transitionPluginTargetClusterService.getTransitionPluginTargetClusters().stream()
                    .map(targetCluster -> TargetVersion.builder()
                            .type(targetCluster.getType())
                            .version(targetCluster.getRuntimeVersion())
                            .versionToDisplay(targetCluster.getRuntimeName())
                            .fullVersion(targetCluster.getFullVersion())
                            .gplVersion(targetCluster.getGplVersion())
                            .clusterManagerVersion(targetCluster.getServerVersion())
                            .clusterManagerRepoBaseUrl(calculateClusterManagerRepoBaseUrl(targetCluster))
                            .clusterRepoUrl(targetCluster.getRepoUrl())
                            .transitionTypes(transitionTypeMap.getOrDefault(targetCluster.getType().name(), Collections.emptySet()).toArray(new TransitionTypes[0]))
                            .isDefault(targetCluster.isDefault())
                            .minSourceRuntimeVersions(collectMinSourceRuntimeVersions(targetCluster))
                            .build())
                    .collect(Collectors.toList());
        }
        return targetVersions;
    }

    /**
     * Passes the plugin's manager repo base URL and server version to RepoUtils, which derives the
     * URL stored as clusterManagerRepoBaseUrl.
     */
    private static String calculateClusterManagerRepoBaseUrl(TransitionPluginTargetCluster targetCluster) {
        return RepoUtils.getClusterManagerRepoUrl(targetCluster.getClusterManagerRepoBaseUrl(), targetCluster.getServerVersion());
    }

    /**
     * Returns an empty list for a null or empty source-runtime collection, so callers never
     * receive null; otherwise keeps only the version strings in their original order.
     */
    private static List<String> collectMinSourceRuntimeVersions(TransitionPluginTargetCluster targetCluster) {
        if (CollectionUtils.isEmpty(targetCluster.getMinSourceRuntimeVersions())) {
            return Collections.emptyList();
        }

        return targetCluster
                .getMinSourceRuntimeVersions()
                .stream()
                .map(TransitionPluginTargetClusterSourceRuntime::getSourceRuntimeVersion)
                .toList();
    }

    /**
     * Both the cluster type and the version string must match; the first match in load order wins,
     * and null is returned rather than an exception when none matches.
     */
    @Override
    @Transactional
    public TargetVersion getTargetVersion(final String version, ClusterTypeId targetTypeId) {
        return getTargetVersionsInternal()
                .stream()
                .filter(targetVersion -> Objects.equals(targetTypeId, targetVersion.getType())
                        && Objects.equals(targetVersion.getVersion(), version))
                .findFirst()
                .orElse(null);
    }

    /**
     * Picks the first version that is marked default and lists the given transition type, in the
     * order the plugin service returned clusters. A TargetVersionNotFoundException is thrown when
     * no default supports that transition type.
     */
    @Transactional
    public TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId) {
        return getTargetVersionsInternal()
                .stream()
                .filter(TargetVersion::isDefault)
                .filter(targetVersion -> Arrays.stream(targetVersion.getTransitionTypes())
                        .anyMatch(transitionType -> transitionType == transitionTypeId))
                .findFirst()
                .orElseThrow(() -> new TargetVersionNotFoundException(transitionTypeId));
    }
}
