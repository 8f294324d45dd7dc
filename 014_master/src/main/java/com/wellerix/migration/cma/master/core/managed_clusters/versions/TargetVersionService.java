/*
 * Builds and caches the list of target versions by joining plugin target clusters with
 * transition-type cluster definitions, then answers lookups from that one cached list. Every
 * public getter goes through getTargetVersionsInternal, which fills the cache on first use and
 * reuses it while it holds entries. The static instance set in afterPropertiesSet lets code
 * without injection reach the bean through get(). A failed version lookup returns null, but a
 * missing default throws TargetVersionNotFoundException.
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
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides the available target versions, built from the plugin target clusters.
 * Throws {@link TargetVersionNotFoundException} when no default target version exists.
 */
@Service
public class TargetVersionService implements TargetVersionProvider, InitializingBean {

    // Provides static access to this bean.
    private static TargetVersionService instance;
    private final TransitionPluginTargetClusterService  transitionPluginTargetClusterService;
    private final TransitionTypeClusterDefinitionService transitionTypeClusterDefinitionService;

    /**
     * Cached result, null until the first build; because the check uses isEmpty, an empty build is
     * treated like no cache and is rebuilt on every call.
     */
    private List<TargetVersion> targetVersions = null;

    public TargetVersionService(TransitionPluginTargetClusterService transitionPluginTargetClusterService,
                                TransitionTypeClusterDefinitionService transitionTypeClusterDefinitionService) {
        this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
        this.transitionTypeClusterDefinitionService = transitionTypeClusterDefinitionService;
    }

    @Override
    public void afterPropertiesSet() {
        // The instance is only published once Spring has set up the bean, so get() returns null
        // before that point.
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
        // Rebuild when the cache is null or empty, otherwise return the list already built.
        if (CollectionUtils.isEmpty(targetVersions)) {
            // Create a map of cluster type name to transition type ids
            final Map<String, Set<TransitionTypes>> transitionTypeMap = transitionTypeClusterDefinitionService.getTransitionTypeTargetClusterDefinitions()
                    .stream()
                    .collect(Collectors.groupingBy(TransitionTypeClusterDefinition::getClusterType,
                            Collectors.mapping(TransitionTypeClusterDefinition::getTransitionTypeId,
                                    Collectors.toSet())));

            // Each plugin target cluster becomes one TargetVersion; its transition types come from
            // the grouped definitions keyed by the name() of the cluster's type, e.g. definitions
            // (A, T1) and (A, T2) give a type-A cluster {T1, T2}, and a type with no definitions
            // gets an empty array.
            List<TargetVersion> transitionTypeList = transitionPluginTargetClusterService.getTransitionPluginTargetClusters()
                    .stream()
                    .map(targetCluster ->
                            TargetVersion.builder()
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
                                    .build()
                    )
                    .collect(Collectors.toList());
            // The field is assigned only after the whole list is built, so a failure while mapping
            // leaves the previous cache value unchanged.
            this.targetVersions = transitionTypeList;
        }
        return this.targetVersions;
    }

    /**
     * The repository URL is derived from the cluster's base URL together with its server version,
     * rather than taken as stored.
     */
    private static String calculateClusterManagerRepoBaseUrl(TransitionPluginTargetCluster targetCluster) {
        return RepoUtils.getClusterManagerRepoUrl(targetCluster.getClusterManagerRepoBaseUrl(), targetCluster.getServerVersion());
    }

    /**
     * A null or empty source-runtime list yields an empty list, so callers never receive null;
     * otherwise the versions keep the cluster's order.
     */
    private static List<String> collectMinSourceRuntimeVersions(TransitionPluginTargetCluster targetCluster) {
        if (CollectionUtils.isEmpty(targetCluster.getMinSourceRuntimeVersions())) {
            return Collections.emptyList();
        }
        return targetCluster.getMinSourceRuntimeVersions().stream()
                .map(TransitionPluginTargetClusterSourceRuntime::getSourceRuntimeVersion)
                .toList();
    }

    @Override
    @Transactional
    public TargetVersion getTargetVersion(final String version, ClusterTypeId targetTypeId) {
        // Matches on both type and version with Objects.equals, so a null version matches only a
        // null version; the first match in plugin-cluster order wins.
        return getTargetVersionsInternal().stream()
                .filter(targetVersion ->
                        Objects.equals(targetTypeId, targetVersion.getType()) &&
                         Objects.equals(targetVersion.getVersion(), version))
                .findFirst()
                .orElse(null);
    }

    @Override
    @Transactional
    public TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId){
        // Only defaults whose transition types contain the requested one qualify; if several do,
        // the first in plugin-cluster order is returned.
        return getTargetVersionsInternal().stream()
                .filter(TargetVersion::isDefault)
                .filter(targetVersion -> Arrays.stream(targetVersion.getTransitionTypes())
                                .anyMatch(transitionType -> transitionType == transitionTypeId)
                )
                .findFirst().orElseThrow(() -> new TargetVersionNotFoundException(transitionTypeId));
    }
}
