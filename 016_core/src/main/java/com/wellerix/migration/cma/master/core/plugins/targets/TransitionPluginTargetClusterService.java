/*
 * Registers and reads the target clusters that transition plugins declare. For each definition,
 * every runtime version becomes a target cluster row. An existing row with the same runtime
 * version and type is reused, and its descriptive fields, server version, default flag and minimum
 * source runtime list are overwritten. The minimum source runtimes are built per target row,
 * reusing stored child rows by their composite key so repeated registration does not add rows with
 * the same key. The reads by plugin ids and by type throw the not-found exception on an empty
 * result, while the full listing returns it as is.
 */
package com.wellerix.migration.cma.master.core.plugins.targets;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntimePK;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntimeRepository;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginTargetClusterDefinition;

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
  /**
   * Repository for the minimum source runtime child rows, queried by their composite key while a
   * target cluster is being built.
   */
  private final TransitionPluginTargetClusterSourceRuntimeRepository transitionPluginTargetClusterSourceRuntimeRepository;

  public TransitionPluginTargetClusterService(
      TransitionPluginTargetClusterRepository pluginTargetClusterRepository,
      TransitionPluginTargetClusterSourceRuntimeRepository transitionPluginTargetClusterSourceRuntimeRepository) {
    this.pluginTargetClusterRepository = pluginTargetClusterRepository;
    this.transitionPluginTargetClusterSourceRuntimeRepository = transitionPluginTargetClusterSourceRuntimeRepository;
  }

  /**
   * Creates or updates transition plugin target clusters for a given plugin
   *
   * @param pluginDefinitions plugin definitions
   * @return saved transition plugin target clusters
   */
  @Transactional
  public List<TransitionPluginTargetCluster> createPluginTargetClusters(
      String pluginId, List<PluginTargetClusterDefinition> pluginDefinitions) {
    final List<TransitionPluginTargetCluster> transitionPluginTargetClusters = new ArrayList<>();

    for (PluginTargetClusterDefinition pluginDefinition: pluginDefinitions) {
      // valueOf needs an exact enum constant name, so an unknown type string throws
      // IllegalArgumentException and a null type throws NullPointerException before anything is
      // saved for that definition.
      ClusterTypeId pluginTargetClusterId = ClusterTypeId.valueOf(pluginDefinition.getType());

      // Same rule as for source clusters: a null list gives an empty map, and a duplicate runtime
      // version or a null server version makes toMap throw.
      Map<String, String> serverRuntimeRelations =
          Optional.ofNullable(pluginDefinition.getServerRuntimeRelations())
              .orElse(Collections.emptyList())
              .stream()
              .collect(Collectors.toMap(PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                  PluginServerRuntimeRelationDefinition::getServerVersion));

      // Each definition is saved in its own saveAll call, and the saved entities are appended in
      // definition order.
      transitionPluginTargetClusters.addAll(
          pluginTargetClusterRepository.saveAll(pluginDefinition.getRuntimeVersions()
              .stream()
              .map(runtimeDefinition -> {
                // The lookup ignores the plugin id, so a row with this runtime version and type
                // that belongs to another plugin is reused and keeps its own plugin id; only newly
                // built rows get pluginId.
                TransitionPluginTargetCluster targetCluster =
                    pluginTargetClusterRepository.findByRuntimeVersionAndType(
                        runtimeDefinition.getVersion(), pluginTargetClusterId
                    ).orElse(
                        TransitionPluginTargetCluster.builder()
                            .type(pluginTargetClusterId)
                            .runtimeVersion(runtimeDefinition.getVersion())
                            .transitionPluginId(pluginId)
                            .build()
                    );

                // Name, full version, GPL version and repo URL are copied from the definition on
                // every registration, overwriting what the row held.
                targetCluster.setRuntimeName(runtimeDefinition.getName());
                targetCluster.setFullVersion(runtimeDefinition.getFullVersion());
                targetCluster.setGplVersion(runtimeDefinition.getGplVersion());
                targetCluster.setRepoUrl(runtimeDefinition.getRepoUrl());
                // Needs targetCluster, not just the definition, because its runtime version and
                // type form part of each child's key. When the definition lists no minimums, the
                // field is set to null.
                targetCluster.setMinSourceRuntimeVersions(
                    getMinSourceRuntimeVersions(runtimeDefinition, targetCluster));
                // A runtime version with no matching relation gets a null server version.
                targetCluster.setServerVersion(
                    serverRuntimeRelations.get(runtimeDefinition.getVersion()));
                // True only for the runtime version equal to the definition's default; for
                // example, runtimes 11 and 17 with default 17 mark only 17.
                targetCluster.setDefault(Objects
                    .equals(runtimeDefinition.getVersion(),
                        pluginDefinition.getDefaultRuntimeVersion()));

                return targetCluster;
              })
              .toList()));
    }

    return transitionPluginTargetClusters;
  }

  /**
   * Reuses the target cluster's stored source runtime rows by id so the same version is not
   * inserted twice; unknown versions get new entities of that target cluster. Returns null, not an
   * empty list, when none are listed.
   */
  private List<TransitionPluginTargetClusterSourceRuntime> getMinSourceRuntimeVersions(
      PluginTargetClusterDefinition.PluginTargetClusterRuntimeDefinition runtimeDefinition,
      TransitionPluginTargetCluster targetCluster) {

    // Key order is source runtime version, then target runtime version, then type. For example,
    // target runtime 17 with minimums 8 and 11 yields children keyed (8, 17, type) and (11, 17,
    // type), each reused if already stored.
    return CollectionUtils.isNotEmpty(runtimeDefinition.getMinSourceRuntimeVersions()) ?
        runtimeDefinition.getMinSourceRuntimeVersions()
            .stream()
            .map(runtimeVersion -> transitionPluginTargetClusterSourceRuntimeRepository
                .findById(new TransitionPluginTargetClusterSourceRuntimePK(runtimeVersion,
                    targetCluster.getRuntimeVersion(), targetCluster.getType()))
                .orElse(TransitionPluginTargetClusterSourceRuntime.builder()
                    .sourceRuntimeVersion(runtimeVersion)
                    .runtimeVersion(targetCluster.getRuntimeVersion())
                    .type(targetCluster.getType())
                    .transitionPluginTargetCluster(targetCluster)
                    .build()
                )
            )
            .collect(Collectors.toList()) : null;
  }

  /**
   * Retrieves transition plugin target clusters from database
   *
   * @return a list of individual transition plugin target clusters
   */
  @Transactional
  public List<TransitionPluginTargetCluster> getTransitionPluginTargetClusters() {
    // An empty table gives an empty list; this read has no not-found check.
    return pluginTargetClusterRepository.findAll();
  }

  /**
   * Gets transition plugin target clusters by transition plugin ids
   *
   * @return a list of transition plugin target clusters
   */
  @Transactional
  public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByPluginId(
      List<String> ids) {
    List<TransitionPluginTargetCluster> clusters =
        pluginTargetClusterRepository.findTransitionPluginTargetClustersByTransitionPluginIdIn(ids);
    // An empty or unmatched id list is reported as not found instead of returned empty.
    if (CollectionUtils.isEmpty(clusters)) {
      throw new TransitionPluginTargetClustersNotFoundException();
    }

    return clusters;
  }

  /**
   * Gets transition plugin target clusters by type
   *
   * @return a list of transition plugin target clusters
   */
  @Transactional
  public List<TransitionPluginTargetCluster> getTransitionPluginTargetClustersByType(
      ClusterTypeId type) {
    List<TransitionPluginTargetCluster> clusters =
        pluginTargetClusterRepository.findTransitionPluginTargetClustersByType(type);

    // No target clusters of the given type means an exception, never an empty list.
    if (CollectionUtils.isEmpty(clusters)) {
      throw new TransitionPluginTargetClustersNotFoundException();
    }

    return clusters;
  }
}
