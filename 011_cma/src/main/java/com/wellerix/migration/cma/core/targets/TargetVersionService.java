/*
 * Turns the target clusters that plugins define into a cached list of target versions. It joins
 * them with transition-type definitions grouped by cluster type name. The first call to
 * getTargetVersions builds the list, and the version lookups read that list. Spring's
 * afterPropertiesSet hook publishes the bean through a static accessor for code that cannot have
 * it injected.
 */
package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetClusterSourceRuntime;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypeClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.targets.TargetVersion;
import com.wellerix.migration.cma.commons.targets.TargetVersionNotFoundException;
import com.wellerix.migration.cma.commons.targets.TargetVersionProvider;
import com.wellerix.migration.cma.commons.utils.RepoUtils;
import com.wellerix.migration.cma.core.plugins.targets.TransitionPluginTargetClusterService;
import com.wellerix.migration.cma.core.transitions.type.target_cluster.TransitionTypeTargetClusterDefinitionService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TargetVersionService implements TargetVersionProvider, InitializingBean {

  /**
   * Null until Spring calls afterPropertiesSet, so get() returns null if called before the context
   * has initialised this bean.
   */
  private static TargetVersionService INSTANCE;

  private final TransitionPluginTargetClusterService transitionPluginTargetClusterService;
  private final TransitionTypeTargetClusterDefinitionService
      transitionTypeTargetClusterDefinitionService;

  /**
   * Built lazily by getTargetVersions; a null or empty value means it will be built again on the
   * next call.
   */
  private List<TargetVersion> targetVersions = null;

  public TargetVersionService(TransitionPluginTargetClusterService transitionPluginTargetClusterService,
      TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService) {
    this.transitionPluginTargetClusterService = transitionPluginTargetClusterService;
    this.transitionTypeTargetClusterDefinitionService = transitionTypeTargetClusterDefinitionService;
  }

  @Override
  public void afterPropertiesSet() {
    // Runs after constructor injection, so the static accessor only ever exposes a fully wired
    // instance.
    INSTANCE = this;
  }

  public static TargetVersionService get() {
    return INSTANCE;
  }

  @Override
  @Transactional
  public List<TargetVersion> getTargetVersions() {
    // CollectionUtils.isEmpty treats null and an empty list alike, so when no plugin defines a
    // target cluster the queries run again on every call.
    if (CollectionUtils.isEmpty(targetVersions)) {
      // Groups definition rows by cluster type name; rows (X, A), (X, B) and (Y, A) give {X: {A,
      // B}, Y: {A}}, with duplicates dropped by the set and no guaranteed order within it.
      Map<String, Set<TransitionTypes>> transitionTypeMap =
          transitionTypeTargetClusterDefinitionService.getTransitionTypeTargetClusterDefinitions()
              .stream()
              .collect(Collectors.groupingBy(TransitionTypeClusterDefinition::getClusterType,
                  Collectors.mapping(TransitionTypeClusterDefinition::getTransitionTypeId,
                      Collectors.toSet())));
      // A target cluster whose type name has no entry in transitionTypeMap gets no transition
      // types.
      targetVersions =
          transitionPluginTargetClusterService.getTransitionPluginTargetClusters().stream()
              .map(targetCluster -> TargetVersion.builder()
                  .version(targetCluster.getRuntimeVersion())
                  .versionToDisplay(targetCluster.getRuntimeName())
                  .fullVersion(targetCluster.getFullVersion())
                  .gplVersion(targetCluster.getGplVersion())
                  .clusterManagerVersion(targetCluster.getServerVersion())
                  .clusterManagerRepoBaseUrl(calculateClusterManagerRepoBaseUrl(targetCluster))
                  .clusterRepoUrl(targetCluster.getRepoUrl())
                  .transitionTypes(transitionTypeMap
                      .getOrDefault(targetCluster.getType().name(), Set.of()).toArray(new TransitionTypes[0]))
                  .isDefault(targetCluster.isDefault())
                  .minSourceRuntimeVersions(collectMinSourceRuntimeVersions(targetCluster))
                  .build())
              .collect(Collectors.toList());
    }
    return targetVersions;
  }

  /**
   * Combines the cluster's manager repository base URL with its server version through RepoUtils.
   */
  private static String calculateClusterManagerRepoBaseUrl(
      TransitionPluginTargetCluster targetCluster) {
    return RepoUtils.getClusterManagerRepoUrl(targetCluster.getClusterManagerRepoBaseUrl(),
        targetCluster.getServerVersion());
  }

  /**
   * Returns null rather than an empty list when the cluster lists no minimum source runtimes, so
   * the built TargetVersion carries null in that case.
   */
  private static List<String> collectMinSourceRuntimeVersions(
      TransitionPluginTargetCluster targetCluster) {
    if (CollectionUtils.isEmpty(targetCluster.getMinSourceRuntimeVersions())) {
      return null;
    }
    return targetCluster.getMinSourceRuntimeVersions().stream()
        .map(TransitionPluginTargetClusterSourceRuntime::getSourceRuntimeVersion)
        .collect(Collectors.toList());
  }

  @Override
  @Transactional
  public TargetVersion getTargetVersion(String version) {
    // Matches on version with Objects.equals, so a null argument matches an entry whose version is
    // null; the first match wins and no match yields null.
    return getTargetVersions().stream()
        .filter(targetVersion -> Objects.equals(targetVersion.getVersion(), version))
        .findFirst().orElse(null);
  }

  @Override
  @Transactional
  public TargetVersion getDefaultTargetVersion(TransitionTypes transitionTypeId) {
    // Takes the first version that is flagged default and lists the given transition type; it
    // throws TargetVersionNotFoundException instead of returning null.
    return getTargetVersions().stream()
        .filter(TargetVersion::isDefault)
        .filter(targetVersion -> Arrays.stream(targetVersion.getTransitionTypes())
            .anyMatch(transitionType -> transitionType == transitionTypeId))
        .findFirst()
        .orElseThrow(() -> new TargetVersionNotFoundException(transitionTypeId));
  }
}
