/*
 * Stores and reads the source clusters that transition plugins declare. Registration turns each
 * cluster definition into one row per runtime version. A row found by its composite key is reused,
 * and its name, server version and default flag are overwritten before saving. The reads wrap the
 * repository: the all-rows, by-type and single-key lookups throw the not-found exception when
 * nothing matches, while the plugin-id lookup returns whatever it finds, possibly an empty list.
 */
package com.wellerix.migration.cma.master.core.plugins.sources;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPluginSourceClusterPK;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.cma.master.core.plugins.definitions.PluginSourceClusterDefinition;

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
public class TransitionPluginSourceClusterService {

  /**
   * The service's only data access, set once by the constructor.
   */
  private final TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository;

  public TransitionPluginSourceClusterService(
      TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository) {
    this.transitionPluginSourceClusterRepository = transitionPluginSourceClusterRepository;
  }

  /**
   * Creates or updates transition plugin source clusters for a given plugin
   *
   * @param pluginDefinitions plugin definitions
   * @return saved transition plugin source clusters
   */
  @Transactional
  public List<TransitionPluginSourceCluster> createPluginSourceClusters(
      String pluginId,
      List<PluginSourceClusterDefinition> pluginDefinitions) {
    final List<TransitionPluginSourceCluster> transitionPluginSourceClusters = new ArrayList<>();

    // Each definition is saved in its own saveAll call, and the saved entities are appended in
    // definition order, so the result holds one row per runtime version across all definitions.
    for (PluginSourceClusterDefinition pluginDefinition : pluginDefinitions) {
      String pluginClusterId = pluginDefinition.getType();

      // Maps runtime version to server version. A null relation list gives an empty map, but two
      // relations with the same runtime version make toMap throw IllegalStateException, and a null
      // server version makes it throw NullPointerException.
      Map<String, String> serverRuntimeRelations =
          Optional.ofNullable(pluginDefinition.getServerRuntimeRelations())
              .orElse(Collections.emptyList())
              .stream()
              .collect(Collectors.toMap(PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                  PluginServerRuntimeRelationDefinition::getServerVersion));

      transitionPluginSourceClusters.addAll(
          transitionPluginSourceClusterRepository.saveAll(pluginDefinition.getRuntimeVersions()
              .stream()
              .map(runtimeDefinition -> {
                // orElse builds the new entity even when a row exists, but the stored row wins, so
                // registering the same plugin again updates rows in place instead of adding rows
                // with the same key.
                TransitionPluginSourceCluster transitionPluginSourceCluster =
                    transitionPluginSourceClusterRepository.findById(
                        TransitionPluginSourceClusterPK.builder()
                            .type(pluginClusterId)
                            .runtimeVersion(runtimeDefinition.getVersion())
                            .transitionPluginId(pluginId)
                            .build()
                    ).orElse(
                        TransitionPluginSourceCluster.builder()
                            .type(pluginClusterId)
                            .runtimeVersion(runtimeDefinition.getVersion())
                            .transitionPluginId(pluginId)
                            .build()
                    );

                transitionPluginSourceCluster.setRuntimeName(runtimeDefinition.getName());
                // A runtime version with no matching relation gets a null server version,
                // replacing any value stored before.
                transitionPluginSourceCluster.setServerVersion(
                    serverRuntimeRelations.get(runtimeDefinition.getVersion()));
                // True only for the runtime version equal to the definition's default; for
                // example, runtimes 1 and 2 with default 2 mark only 2. A null default leaves
                // every row false unless a runtime version is also null.
                transitionPluginSourceCluster.setDefault(Objects
                    .equals(runtimeDefinition.getVersion(),
                        pluginDefinition.getDefaultRuntimeVersion()));

                return transitionPluginSourceCluster;
              })
              .toList()));
    }

    return transitionPluginSourceClusters;
  }

  @Transactional
  public List<TransitionPluginSourceCluster> getAllTransitionPluginSourceCluster() {
    List<TransitionPluginSourceCluster> transitionPluginSourceClusterList =
        transitionPluginSourceClusterRepository.findAll();
    if (CollectionUtils.isEmpty(transitionPluginSourceClusterList)) {
      // An empty table is reported as not found instead of being returned as an empty list.
      throw new TransitionPluginSourceClustersNotFoundException();
    }
    return transitionPluginSourceClusterList;
  }

  @Transactional
  public List<TransitionPluginSourceCluster> getTransitionPluginSourceClustersByType(
      String clusterType) {
    return getTransitionPluginSourceClustersByTypeInternal(clusterType);
  }

  private List<TransitionPluginSourceCluster> getTransitionPluginSourceClustersByTypeInternal(
      String type) {
    List<TransitionPluginSourceCluster> clusters =
        transitionPluginSourceClusterRepository.findTransitionPluginSourceClustersByType(type);

    // Same rule as the full listing: no clusters of that type means an exception, never an empty
    // list.
    if (CollectionUtils.isEmpty(clusters)) {
      throw new TransitionPluginSourceClustersNotFoundException();
    }

    return clusters;
  }

  /**
   * Retrieves the source cluster runtime version.
   *
   * @param sourceVersion       Source cluster type.
   * @param transitionPluginId  Source cluster plugin identifier.
   * @param runtimeVersion      Source cluster runtime version.
   * @return the source cluster runtime version
   */
  @Transactional
  public String getSourceClusterRuntimeVersion(String sourceVersion, String transitionPluginId,
                                               String runtimeVersion) {
    TransitionPluginSourceClusterPK id =
        TransitionPluginSourceClusterPK.builder()
            .type(sourceVersion)
            .runtimeVersion(runtimeVersion)
            .transitionPluginId(transitionPluginId)
            .build();

    // Because the runtime version is part of the key, this returns the stored value of the row for
    // that exact key. The main effect is to fail, with the key in the message, when no such row
    // exists.
    return transitionPluginSourceClusterRepository.findById(id)
        .map(TransitionPluginSourceCluster::getRuntimeVersion)
        .orElseThrow(() -> new TransitionPluginSourceClustersNotFoundException(id));
  }

  /**
   * Unlike the other reads, there is no empty check here: an empty or unmatched id list yields an
   * empty list.
   */
  @Transactional(readOnly = true)
  public List<TransitionPluginSourceCluster> getTransitionPluginSourceClusters(
      List<String> transitionPluginIdList) {
    return transitionPluginSourceClusterRepository.findByTransitionPluginIdIsIn(
        transitionPluginIdList);
  }
}
