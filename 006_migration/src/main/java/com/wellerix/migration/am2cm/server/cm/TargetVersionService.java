/*
 * Builds and caches the list of available target versions from plugin target cluster records,
 * tagging each version with the transition types its cluster type supports. getTargetVersions
 * fills the cache on first use. The lookup methods then search that cached list in its build
 * order. A static INSTANCE, set once Spring finishes initialising the bean, gives access through
 * get() to code outside injection.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.am2cm.server.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.am2cm.server.transitions.type.target_cluster.TransitionTypeTargetClusterDefinitionService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TargetVersionService implements TargetVersionProvider, InitializingBean {

    /**
     * Stays null until afterPropertiesSet runs, so get() returns null if called earlier.
     */
    private static TargetVersionService INSTANCE;

    private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
    private final TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService;

    /**
     * Lazily filled cache, which stays null until getTargetVersions is first called.
     */
    private List<TargetVersion> targetVersions = null;

    public TargetVersionService(TransitionPluginTargetClusterService transitionPluginTargetClusterService,
            TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService) {
        this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
        this.transitionTypeTargetClusterDefinitionService = transitionTypeTargetClusterDefinitionService;
    }

    @Override
    public void afterPropertiesSet() {
        INSTANCE = this;
    }

    public static TargetVersionService get() {
        return INSTANCE;
    }

    @Override
    @Transactional
    public List<TargetVersion> getTargetVersions() {
        // Rebuilds when the cache is null or empty, so an empty result is recomputed on every call
        // rather than cached.
        if (CollectionUtils.isEmpty(targetVersions)) {
            // Groups the transition type definitions by cluster type. For example, two definitions
            // for type X with ids A and B give X -> {A, B}, and duplicate ids collapse in the set.
            Map<String, Set<TransitionTypes>> transitionTypeMap = transitionTypeTargetClusterDefinitionService
                    .getTransitionTypeTargetClusterDefinitions()
                    .stream()
                    .collect(Collectors.groupingBy(TransitionTypeClusterDefinition::getClusterType,
                            Collectors.mapping(TransitionTypeClusterDefinition::getTransitionTypeId, Collectors.toSet())));

            // Turns each plugin target cluster into one TargetVersion. A cluster type missing from
            // the map gets an empty transition-type array, so getDefaultTargetVersion can never
            // return it.
            targetVersions = transitionPluginTargetClusterService.getTransitionPluginTargetClusters()
                    .stream()
                    .map(targetCluster -> TargetVersion.builder()
                            .version(targetCluster.getRuntimeVersion())
                            .versionToDisplay(targetCluster.getRuntimeName())
                            .fullVersion(targetCluster.getFullVersion())
                            .gplVersion(targetCluster.getGplVersion())
                            .clusterManagerVersion(targetCluster.getServerVersion())
                            .clusterManagerRepoBaseUrl(calculateClusterManagerRepoBaseUrl(targetCluster))
                            .clusterRepoUrl(targetCluster.getRepoUrl())
                            .transitionTypes(transitionTypeMap.getOrDefault(targetCluster.getType(), Set.of()).toArray(new TransitionTypes[0]))
                            .isDefault(targetCluster.isDefault())
                            .minSourceRuntimeVersions(collectMinSourceRuntimeVersions(targetCluster))
                            .build())
                    .collect(Collectors.toList());
        }

        return targetVersions;
    }

    /**
     * Uses the major part of the server version as a path segment: base B with server version
     * 7.4.4 gives "B/cm7/7.4.4". A version with no dot uses the whole string as the major part.
     */
    private static String calculateClusterManagerRepoBaseUrl(TransitionPluginTargetCluster targetCluster) {
        String majorVersion = targetCluster.getServerVersion().split("\\.")[0];
        return targetCluster.getClusterManagerRepoBaseUrl() + "/cm" + majorVersion + "/" + targetCluster.getServerVersion();
    }

    /**
     * Returns null, not an empty list, when the cluster's minimum source runtimes are null or
     * empty. Otherwise it keeps their order.
     */
    private static List<String> collectMinSourceRuntimeVersions(TransitionPluginTargetCluster targetCluster) {
        if (CollectionUtils.isEmpty(targetCluster.getMinSourceRuntimeVersions())) {
            return null;
        }

        return targetCluster.getMinSourceRuntimeVersions()
                .stream()
                .map(TransitionPluginTargetClusterSourceRuntime::getSourceRuntimeVersion)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public TargetVersion getTargetVersion(String version) {
        return getTargetVersions()
                .stream()
                .filter(targetVersion -> Objects.equals(targetVersion.getVersion(), version))
                .findFirst()
                .orElse(null);
    }

    @Override
    @Transactional
    public TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId) {
        return getTargetVersions()
                .stream()
                .filter(TargetVersion::isDefault)
                .filter(targetVersion -> Arrays.stream(targetVersion.getTransitionTypes()).anyMatch(transitionType -> transitionType == transitionTypeId))
                .findFirst()
                .orElseThrow(() -> new TargetVersionNotFoundException(transitionTypeId));
    }
}
