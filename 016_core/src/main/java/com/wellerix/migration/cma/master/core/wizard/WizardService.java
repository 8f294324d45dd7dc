/*
 * Works out what the migration wizard may offer by matching the source and target cluster types
 * that transition plugins register against a managed cluster or a server. Each lookup first
 * collects the plugin ids registered for the source cluster type. It then narrows them by target
 * type or transition type, and maps the surviving cluster types or transition types to the
 * caller's result. Target types can also be listed without a source, filtered only by
 * ENABLED_TARGET_CLASS_IDS. Every public method is @Transactional, so the nested getters called
 * inside the stream pipelines run within one transaction.
 */
package com.wellerix.migration.cma.master.core.wizard;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.sources.ServerProvider;
import com.wellerix.migration.cma.master.core.clusters.ClusterMapper;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeService;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeView;
import com.wellerix.migration.cma.master.core.clusters.types.SourceTypeResource;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.master.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class WizardService {

    /**
     * These are the cluster type classes allowed in the unfiltered target listing. Set.of makes
     * the set immutable.
     */
    public static final Set<ClusterTypeClassId> ENABLED_TARGET_CLASS_IDS = Set.of(
            ClusterTypeClassId.CDP_PVC,
            ClusterTypeClassId.CDP_PC,
            ClusterTypeClassId.CDP_PVC_BASE,
            ClusterTypeClassId.GIT_PVC_BASE
            );

    private final TransitionPluginSourceClusterService sourceClusterService;

    private final TransitionPluginTargetClusterService targetClusterService;

    private final ServerProvider serverProvider;

    private final TransitionTypeService transitionTypeService;

    private final ClusterTypeService clusterTypeService;

    private final ManagedClusterService managedClusterService;

    @Transactional
    public List<TransitionType> calculateTransitionTypes(Long serverId, String clusterId, ClusterTypeId clusterTypeId) {
        // The source cluster's type name drives all matching below. Source registrations are
        // already fetched by that name, and the helper then filters them again by the same string.
        ManagedCluster source = managedClusterService.getManagedCluster(serverId, clusterId);

        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService
                .getTransitionPluginSourceClustersByType(source.getClusterTypeId().name());
        // The list is copied into an ArrayList because the helper returns an unmodifiable
        // Stream.toList() result, and retainAll below mutates the list.
        List<String> pluginIdsBySource = new ArrayList<>(collectPluginIdsBySelectedSourceClusterType(
                source.getClusterTypeId().name(), sourceClusters));

        if (clusterTypeId != null) {
            List<TransitionPluginTargetCluster> targetClusters = targetClusterService
                    .getTransitionPluginTargetClustersByType(clusterTypeId);
            List<String> pluginIdsByTarget = collectPluginIdsBySelectedTargetClusterType(clusterTypeId, targetClusters);
            // This keeps only plugins registered on both sides: source plugins [p1, p2] and target
            // plugins [p2, p3] leave [p2]. With no target type, the source-side list is used as it
            // is.
            pluginIdsBySource.retainAll(pluginIdsByTarget);
        }

        // Filtering by plugin id is not enough, because one plugin can carry several transition
        // types. The per-type check below tests each type's own cluster definitions.
        return transitionTypeService.getTransitionTypeByPluginIds(pluginIdsBySource).stream()
                .filter(transitionType -> {
                    // Matching definitions are grouped by transition type, and a type is kept when
                    // one group holds exactly two matches, or one when no target type is given.
                    // One SOURCE plus one TARGET passes. So would two matching SOURCE rows. A
                    // third match makes the group fail.
                    Map<TransitionType, List<TransitionTypeClusterDefinition>> map = transitionType
                            .getClusterDefinitions().stream()
                            .filter(type -> ("SOURCE".equals(type.getType())
                                    && Objects.equals(type.getClusterType(), source.getClusterTypeId().name()))
                                    || ("TARGET".equals(type.getType()) && clusterTypeId != null
                                            && ClusterTypeId.fromString(type.getClusterType()) == clusterTypeId))
                            .collect(Collectors
                                    .groupingBy(TransitionTypeClusterDefinition::getTransitionType, Collectors.toList()));
                    int expectedMatches = clusterTypeId == null ? 1 : 2;
                    return map.entrySet().stream().anyMatch(entry -> entry.getValue().size() == expectedMatches);
                })
                .toList();
    }

    @Transactional
    public List<ClusterTypeView> getSourceClusterDefinitions() {
        return ClusterMapper.toClusterTypeViews(
                clusterTypeService.getClusterTypes().stream()
                        .filter(clusterType -> SourceTypeResource.ENABLED_CLASS_IDS.contains(clusterType.getClassId()))
                        .toList());
    }

    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions() {
        return ClusterMapper.toClusterTypeViews(
                clusterTypeService.getClusterTypes().stream()
                        .filter(clusterType -> ENABLED_TARGET_CLASS_IDS.contains(clusterType.getClassId())).toList());
    }

    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions(Long serverId) {
        // Lists the target cluster types reachable from any cluster on the server. It returns an
        // empty list when the server is not found or no source registrations exist.
        Server sourceServer = serverProvider.getServer(serverId);

        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService
                .getAllTransitionPluginSourceCluster();

        if (CollectionUtils.isNotEmpty(sourceClusters) && sourceServer != null) {
            // Plugin ids are collected per cluster and then flattened, so a plugin matching two
            // clusters of the same type appears twice. Those repeats do not reach the result,
            // because target types are deduplicated after the lookup.
            List<String> pluginIds = sourceServer.getClusters().stream()
                    .map(cluster -> cluster.getClusterTypeId().name())
                    .map(sourceType -> collectPluginIdsBySelectedSourceClusterType(sourceType,
                            sourceClusters))
                    .flatMap(Collection::stream)
                    .toList();
            // distinct runs on the type ids before getClusterType, so each cluster type is fetched
            // and mapped once even when several plugins target it.
            return targetClusterService.getTransitionPluginTargetClustersByPluginId(pluginIds).stream()
                    .map(TransitionPluginTargetCluster::getType)
                    .distinct()
                    .map(clusterTypeService::getClusterType)
                    .map(ClusterMapper::toClusterTypeView)
                    .toList();
        }

        return Collections.emptyList();
    }

    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions(Long serverId, String clusterId,
            TransitionTypes transitionTypeId) {
        // Narrows the server-based listing to one managed cluster and one transition type. The
        // result is empty when the cluster is null or no source registrations exist.
        ManagedCluster source = managedClusterService.getManagedCluster(serverId, clusterId);

        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService
                .getAllTransitionPluginSourceCluster();

        if (CollectionUtils.isNotEmpty(sourceClusters) && source != null) {
            List<String> pluginIds = collectPluginIdsBySelectedSourceClusterType(source.getCluster().getClusterTypeId().name(),
                    sourceClusters);

            // Scans every target registration. A registration is kept when its plugin is among the
            // source plugin ids and lists a transition type whose id equals transitionTypeId; the
            // findFirst/orElse(null) test acts as an any-match. For example, if plugin p2 supports
            // types A and B, a request for B keeps p2's target registrations.
            return targetClusterService.getTransitionPluginTargetClusters().stream()
                    .filter(targetCluster -> pluginIds.contains(targetCluster.getTransitionPlugin().getId())
                            && targetCluster.getTransitionPlugin().getTransitionTypes().stream()
                                    .filter(transitionType -> transitionType.getId().equals(transitionTypeId))
                                    .findFirst().orElse(null) != null)
                    .map(TransitionPluginTargetCluster::getClusterType)
                    .distinct()
                    .map(ClusterMapper::toClusterTypeView)
                    .toList();
        }

        return Collections.emptyList();
    }

    private static List<String> collectPluginIdsBySelectedTargetClusterType(ClusterTypeId clusterTypeId,
            List<TransitionPluginTargetCluster> targetClusters) {
        // Returns the distinct plugin ids registered for exactly this target type, as an
        // unmodifiable list.
        return targetClusters.stream()
                .filter(targetCluster -> targetCluster.getType().equals(clusterTypeId))
                .map(TransitionPluginTargetCluster::getTransitionPluginId)
                .distinct()
                .toList();
    }

    private static List<String> collectPluginIdsBySelectedSourceClusterType(String sourceType,
            List<TransitionPluginSourceCluster> sourceClusters) {
        // The source type is matched by exact, case-sensitive string equality against each
        // registration's type. The resulting plugin ids are distinct and unmodifiable.
        return sourceClusters.stream()
                .filter(sourceCluster -> sourceCluster.getType().equals(sourceType))
                .map(TransitionPluginSourceCluster::getTransitionPluginId)
                .distinct()
                .toList();
    }
}
