/*
 * Answers the migration wizard's questions about which transition types and target cluster types
 * fit a chosen source. Each query first finds the transition plugins whose source-cluster entries
 * match the source's cluster type name. It may then narrow them by a target type or a transition
 * type. Finally it resolves transition types or target cluster views from those plugin ids. Two
 * static helpers reduce plugin source or target cluster entries to distinct plugin ids for one
 * type, and each public method runs in its own transaction.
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
     * Class ids whose cluster types the no-argument getTargetClusterDefinitions offers; the
     * source-side list uses SourceTypeResource.ENABLED_CLASS_IDS instead.
     */
    public static final Set<ClusterTypeClassId> ENABLED_TARGET_CLASS_IDS =
        Set.of(ClusterTypeClassId.CDP_PVC, ClusterTypeClassId.CDP_PC, ClusterTypeClassId.CDP_PVC_BASE, ClusterTypeClassId.GIT_PVC_BASE);
    private final TransitionPluginSourceClusterService sourceClusterService;
    private final TransitionPluginTargetClusterService targetClusterService;
    private final ServerProvider serverProvider;
    private final TransitionTypeService transitionTypeService;
    private final ClusterTypeService clusterTypeService;
    private final ManagedClusterService managedClusterService;

    @Transactional
    public List<TransitionType> calculateTransitionTypes(final Long serverId, final String clusterId, final ClusterTypeId clusterTypeId) {
        final ManagedCluster source = managedClusterService.getManagedCluster(serverId, clusterId);
        final List<TransitionPluginSourceCluster> sourceClusters =
                sourceClusterService.getTransitionPluginSourceClustersByType(source.getClusterTypeId().name());
        // Copied into an ArrayList because retainAll below changes it, and the helper returns
        // Stream.toList(), which cannot be modified.
        final List<String> pluginIdsBySource =
                new ArrayList<>(collectPluginIdsBySelectedSourceClusterType(source.getClusterTypeId().name(), sourceClusters));

        // Narrows to plugins that serve both sides, e.g. source plugins [a, b, c] and target
        // plugins [b, c, d] leave [b, c].
        if (clusterTypeId != null) {
            List<TransitionPluginTargetCluster> targetClusters = targetClusterService.getTransitionPluginTargetClustersByType(clusterTypeId);
            final List<String> pluginIdsByTarget = collectPluginIdsBySelectedTargetClusterType(clusterTypeId, targetClusters);
            // The helpers return distinct ids, so this intersection has no duplicates and keeps
            // the source order.
            pluginIdsBySource.retainAll(pluginIdsByTarget);
        }

        // Each transition type passes only if some group of its matching definitions has exactly
        // two entries: a SOURCE definition naming the source's cluster type and a TARGET
        // definition naming the requested type, or one entry when no type is requested. The check
        // counts entries, not their kinds.
        return transitionTypeService.getTransitionTypeByPluginIds(pluginIdsBySource)
                // keep only those that have both a matching source and a matching target cluster definition
                .stream()
                .filter(t ->  t.getClusterDefinitions()
                        .stream()
                        .filter(d -> "SOURCE".equals(d.getType()) && Objects.equals(d.getClusterType(), source.getClusterTypeId().name())
                                || "TARGET".equals(d.getType()) && clusterTypeId != null && ClusterTypeId.fromString(d.getClusterType()) == clusterTypeId)
                        .collect(
                                Collectors.groupingBy(
                                        TransitionTypeClusterDefinition::getTransitionType,
                                        Collectors.toList()))
                        .entrySet()
                        .stream()
                        .anyMatch(map -> map.getValue().size() == (clusterTypeId == null ? 1 : 2))
                )
                .toList();
    }

    @Transactional
    public List<ClusterTypeView> getSourceClusterDefinitions() {
        return ClusterMapper.toClusterTypeViews(clusterTypeService.getClusterTypes().stream()
                .filter(clusterType -> SourceTypeResource.ENABLED_CLASS_IDS.contains(clusterType.getClassId())).toList());
    }

    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions() {
        return ClusterMapper.toClusterTypeViews(clusterTypeService.getClusterTypes().stream()
                .filter(clusterType -> ENABLED_TARGET_CLASS_IDS.contains(clusterType.getClassId())).toList());
    }

    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions(final Long serverId) {
        final Server sourceServer = serverProvider.getServer(serverId);
        final List<TransitionPluginSourceCluster> sourceClusters =
                sourceClusterService.getAllTransitionPluginSourceCluster();

        // An unknown server or an empty plugin source table yields an empty list rather than an
        // error.
        if (CollectionUtils.isEmpty(sourceClusters) || sourceServer == null) {
            return Collections.emptyList();
        }

        // Ids are collected per cluster and concatenated, so two clusters of the same type repeat
        // the same plugin ids.
        final List<String>  pluginIds = sourceServer.getClusters().stream().map(cluster -> cluster.getClusterTypeId().name())
                .map(sourceType -> collectPluginIdsBySelectedSourceClusterType(sourceType, sourceClusters)).flatMap(Collection::stream).toList();

        // distinct() runs on the target types, so each type is looked up and mapped once even when
        // several plugins target it.
        return targetClusterService.getTransitionPluginTargetClustersByPluginId(pluginIds)
                .stream().map(TransitionPluginTargetCluster::getType)
                .distinct()
                .map(clusterTypeService::getClusterType)
                .map(ClusterMapper::toClusterTypeView).toList();
    }


    @Transactional
    public List<ClusterTypeView> getTargetClusterDefinitions(final Long serverId, final String clusterId, final TransitionTypes transitionTypeId) {

        final ManagedCluster source = managedClusterService.getManagedCluster(serverId, clusterId);
        final List<TransitionPluginSourceCluster> sourceClusters =
                sourceClusterService.getAllTransitionPluginSourceCluster();
        // The null check runs only after the managed cluster is fetched and the plugin source
        // entries are loaded.
        if (CollectionUtils.isEmpty(sourceClusters) || source == null) {
            return Collections.emptyList();
        }

        // Takes the type from source.getCluster(), whereas calculateTransitionTypes reads it
        // straight from the managed cluster.
        final List<String> pluginIds =
                collectPluginIdsBySelectedSourceClusterType(source.getCluster().getClusterTypeId().name(), sourceClusters);


        // All target entries are loaded and filtered here. The findFirst().orElse(null) != null
        // chain is only an existence test on the plugin's transition types.
        return targetClusterService.getTransitionPluginTargetClusters().stream()
                .filter(targetCluster -> pluginIds.contains(targetCluster.getTransitionPlugin().getId())
                        && targetCluster.getTransitionPlugin().getTransitionTypes().stream()
                        .filter(transitionType -> transitionType.getId().equals(transitionTypeId)).findFirst().orElse(null) != null)
                .map(TransitionPluginTargetCluster::getClusterType)
                .distinct()
                .map(ClusterMapper::toClusterTypeView)
                .toList();
    }

    private static List<String> collectPluginIdsBySelectedTargetClusterType(
            final ClusterTypeId clusterTypeId,
            final List<TransitionPluginTargetCluster> targetClusters) {
        return targetClusters.stream()
                .filter(c -> c.getType().equals(clusterTypeId))
                .map(TransitionPluginTargetCluster::getTransitionPluginId)
                .distinct()
                .toList();
    }

    private static List<String> collectPluginIdsBySelectedSourceClusterType(
            final String sourceType,
            List<TransitionPluginSourceCluster> sourceClusters) {

        return sourceClusters.stream()
                .filter(c -> c.getType().equals(sourceType))
                .map(TransitionPluginSourceCluster::getTransitionPluginId)
                .distinct()
                .toList();
    }

}
