/*
 * Works out which migrations are possible by matching source clusters, target clusters and
 * transition types that plugins register. A source server's source type id selects source
 * clusters, and their plugin ids in turn select target clusters. calculateTransitionTypes
 * intersects the plugin ids of both sides before loading transition types. The two definition
 * methods fold flat per-runtime cluster rows into one definition per cluster type, each with a
 * list of distinct runtime versions, sorted by name. Each public method runs in a transaction and
 * keeps no state between calls beyond the injected services.
 */
package com.wellerix.migration.am2cm.server.wizard;

import com.wellerix.migration.am2cm.server.ambari.servers.SourceServerService;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginTargetClusterDefinition;
import com.wellerix.migration.am2cm.server.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.am2cm.server.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WizardService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WizardService.class);

    private final TransitionPluginSourceClusterService sourceClusterService;

    private final TransitionPluginTargetClusterService targetClusterService;

    private final SourceServerService sourceServerService;

    private final TransitionTypeService transitionTypeService;

    public WizardService(TransitionPluginSourceClusterService sourceClusterService, TransitionPluginTargetClusterService targetClusterService, SourceServerService sourceServerService, TransitionTypeService transitionTypeService) {
        this.sourceClusterService = sourceClusterService;
        this.targetClusterService = targetClusterService;
        this.sourceServerService = sourceServerService;
        this.transitionTypeService = transitionTypeService;
    }

    /**
     * Example: if the source type yields plugins [a, b] and the target type yields [b, c], only b
     * survives. The transition types of b are loaded, and a type is kept only when one of its
     * source cluster definitions has the server's source type id as its cluster type.
     */
    @Transactional
    public List<TransitionType> calculateTransitionTypes(Long sourceServerId, String targetClusterType) {
        SourceServer sourceServer = sourceServerService.getSourceServer(sourceServerId);
        List<TransitionPluginTargetCluster> targetClusters = targetClusterService.getTransitionPluginTargetClustersByType(targetClusterType);
        // These rows are already restricted to the server's source type, and the helper below
        // filters on that same type again before collecting distinct plugin ids.
        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService.getTransitionPluginSourceClustersByType(sourceServer.getSourceTypeId());

        List<String> pluginIdsBySource = collectPluginIdsBySelectedSourceClusterType(sourceServer.getSourceTypeId(), sourceClusters);
        List<String> pluginIdsByTarget = collectPluginIdsBySelectedTargetClusterType(targetClusterType, targetClusters);

        // retainAll mutates the source-side list in place and keeps its order, so that same list
        // then holds the intersection passed to the loader.
        pluginIdsBySource.retainAll(pluginIdsByTarget);

        return transitionTypeService.getTransitionTypeByPluginIds(pluginIdsBySource)
                .stream()
                .filter(transitionType -> !transitionType.getSourceClusterDefinitions()
                        .stream()
                        .filter(type -> type.getClusterType().equals(sourceServer.getSourceTypeId()))
                        .collect(Collectors.toList()).isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Each source cluster row describes one cluster type at one runtime. Rows sharing a type are
     * merged into the first definition built for that type, and its name, icons, server and SSH
     * flag come from that first row only. Example: rows (T, r1), (T, r2), (T, r1) give one
     * definition for T with runtimes [r1, r2].
     */
    @Transactional
    public List<PluginSourceClusterDefinition> getSourceClusterDefinitions() {
        List<PluginSourceClusterDefinition> pluginSourceClusterDefinitions = new ArrayList<>();
        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService.getAllTransitionPluginSourceCluster();

        for (TransitionPluginSourceCluster sourceCluster : sourceClusters) {
            PluginSourceClusterDefinition sourceClusterDefinition = pluginSourceClusterDefinitions.stream()
                    .filter(s -> s.getType().equals(sourceCluster.getType())).findFirst().orElse(null);

            PluginSourceClusterDefinition.PluginSourceClusterRuntimeDefinition runtimeDefinition =
                    PluginSourceClusterDefinition.PluginSourceClusterRuntimeDefinition.builder()
                            .name(sourceCluster.getRuntimeName())
                            .version(sourceCluster.getRuntimeVersion()).build();

            if (sourceClusterDefinition == null) {

                PluginSourceClusterDefinition.PluginSourceClusterServerDefinition serverDefinition =
                        PluginSourceClusterDefinition.PluginSourceClusterServerDefinition.builder()
                                .name(sourceCluster.getServerName())
                                .svgIcon(sourceCluster.getServerSvgIcon())
                                .build();

                PluginSourceClusterDefinition newSourceClusterDefinition =
                        PluginSourceClusterDefinition.builder()
                                .name(sourceCluster.getName())
                                .svgIcon(sourceCluster.getSvgIcon())
                                .type(sourceCluster.getType())
                                .server(serverDefinition)
                                .runtimeVersions(new ArrayList<>())
                                .configureSsh(sourceCluster.isConfigureSsh())
                                .build();

                newSourceClusterDefinition.getRuntimeVersions().add(runtimeDefinition);

                pluginSourceClusterDefinitions.add(newSourceClusterDefinition);
            } else {
                // Duplicates are detected through List.contains, that is with the runtime
                // definition's equals method.
                if (!sourceClusterDefinition.getRuntimeVersions().contains(runtimeDefinition)) {
                    sourceClusterDefinition.getRuntimeVersions().add(runtimeDefinition);
                }
            }
        }
        // Sorting happens once, after all merging; the sort on this ordered stream is stable, so
        // definitions with equal names keep their insertion order.
        return pluginSourceClusterDefinitions.stream().sorted(Comparator.comparing(PluginSourceClusterDefinition::getName)).collect(Collectors.toList());
    }

    /**
     * Target definitions are limited to targets of plugins that also declare a cluster of the
     * server's source type. When there are no source clusters at all, or the server lookup returns
     * null, an empty list is returned. Rows are merged per target type as in
     * getSourceClusterDefinitions. Names, icons, credential field labels and hosts text come from
     * the first row of each type.
     */
    @Transactional
    public List<PluginTargetClusterDefinition> getTargetClusterDefinitions(Long sourceServerId) {
        List<PluginTargetClusterDefinition> pluginTargetClusterDefinitions = new ArrayList<>();
        SourceServer sourceServer = sourceServerService.getSourceServer(sourceServerId);
        List<TransitionPluginSourceCluster> sourceClusters = sourceClusterService.getAllTransitionPluginSourceCluster();

        if (CollectionUtils.isNotEmpty(sourceClusters) && sourceServer != null) {

            List<String> pluginIds = collectPluginIdsBySelectedSourceClusterType(sourceServer.getSourceTypeId(), sourceClusters);
            List<TransitionPluginTargetCluster> targetClusters = targetClusterService.getTransitionPluginTargetClustersByPluginId(pluginIds);

            for (TransitionPluginTargetCluster targetCluster : targetClusters) {
                PluginTargetClusterDefinition targetClusterDefinition = pluginTargetClusterDefinitions.stream()
                        .filter(s -> s.getType().equals(targetCluster.getType())).findFirst().orElse(null);

                // Unlike source runtimes, target runtime entries also carry the full and GPL
                // versions besides name and version.
                PluginTargetClusterDefinition.PluginTargetClusterRuntimeDefinition runtimeDefinition =
                        PluginTargetClusterDefinition.PluginTargetClusterRuntimeDefinition.builder()
                                .name(targetCluster.getRuntimeName())
                                .version(targetCluster.getRuntimeVersion())
                                .fullVersion(targetCluster.getFullVersion())
                                .gplVersion(targetCluster.getGplVersion())
                                .build();

                if (targetClusterDefinition == null) {
                    PluginTargetClusterDefinition.PluginTargetClusterServerDefinition serverDefinition =
                            PluginTargetClusterDefinition.PluginTargetClusterServerDefinition.builder()
                                    .name(targetCluster.getServerName())
                                    .svgIcon(targetCluster.getServerSvgIcon())
                                    .passwordFieldLabel(targetCluster.getPasswordFieldLabel())
                                    .userFieldLabel(targetCluster.getUserFieldLabel())
                                    .build();

                    PluginTargetClusterDefinition.PluginTargetClusterHostsDefinition hostsDefinition =
                            PluginTargetClusterDefinition.PluginTargetClusterHostsDefinition.builder()
                                    .name(targetCluster.getHostsName())
                                    .description(targetCluster.getHostsDescription())
                                    .build();

                    PluginTargetClusterDefinition newTargetClusterDefinition =
                            PluginTargetClusterDefinition.builder()
                                    .name(targetCluster.getName())
                                    .svgIcon(targetCluster.getSvgIcon())
                                    .type(targetCluster.getType())
                                    .server(serverDefinition)
                                    .hosts(hostsDefinition)
                                    .runtimeVersions(new ArrayList<>())
                                    .build();

                    newTargetClusterDefinition.getRuntimeVersions().add(runtimeDefinition);

                    pluginTargetClusterDefinitions.add(newTargetClusterDefinition);
                } else {
                    // As for sources, contains decides through equals whether this runtime is
                    // already listed.
                    if (!targetClusterDefinition.getRuntimeVersions().contains(runtimeDefinition)) {
                        targetClusterDefinition.getRuntimeVersions().add(runtimeDefinition);
                    }
                }
            }
        }
        return pluginTargetClusterDefinitions.stream().sorted(Comparator.comparing(PluginTargetClusterDefinition::getName)).collect(Collectors.toList());
    }

    /**
     * Returns the distinct plugin ids of clusters whose type equals targetClusterType, in
     * first-seen order, or an empty list when none match. Every row needs a non-null type, because
     * equals is called on it.
     */
    private static List<String> collectPluginIdsBySelectedTargetClusterType(String targetClusterType, List<TransitionPluginTargetCluster> targetClusters) {
        return targetClusters.stream()
                .filter(c -> c.getType().equals(targetClusterType))
                .map(TransitionPluginTargetCluster::getTransitionPluginId)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Same as the target helper, but for source clusters. The returned list is modified by
     * calculateTransitionTypes through retainAll.
     */
    private static List<String> collectPluginIdsBySelectedSourceClusterType(String sourceType, List<TransitionPluginSourceCluster> sourceClusters) {
        return sourceClusters.stream()
                .filter(c -> c.getType().equals(sourceType))
                .map(TransitionPluginSourceCluster::getTransitionPluginId)
                .distinct()
                .collect(Collectors.toList());
    }

}
