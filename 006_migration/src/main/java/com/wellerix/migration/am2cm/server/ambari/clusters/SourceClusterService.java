/*
 * Builds, reads and deletes the SourceCluster records of a source server. Creation asks
 * SourceClientService about each cluster name (hosts, services, versions, Kerberos flag), builds
 * the entity with its child host and service rows, and saves it through SourceClusterRepository.
 * Lookups go through the composite key. Deleting by server first detaches any linked target
 * clusters.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceService;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceClusterService {

  private static final Logger LOGGER = LoggerFactory.getLogger(SourceClusterService.class);

  private final SourceClusterRepository sourceClusterRepository;
  private final SourceClientService sourceClientService;

  public SourceClusterService(
          SourceClusterRepository sourceClusterRepository,
          SourceClientService sourceClientService) {
    this.sourceClusterRepository = sourceClusterRepository;
    this.sourceClientService = sourceClientService;
  }

  /**
   * Convenience overload that asks the source server itself for its cluster names and then builds
   * them.
   */
  @Transactional
  public List<SourceCluster> createSourceClusters(SourceServer sourceServer) {
    return createSourceClusters(sourceServer, sourceClientService.getSourceClusterNames(sourceServer));
  }

  @Transactional
  public List<SourceCluster> createSourceClusters(SourceServer sourceServer, Set<String> clusterNames) {
    // Makes one round of remote calls per cluster name and saves each cluster as it is built.
    // Every host and service row copies the server id and cluster name, so children share the
    // parent's key parts. A null Kerberos answer is stored as false through Optional.orElse. An
    // empty name set returns an empty list.
    return clusterNames.stream()
            .map(clusterName -> SourceCluster.builder()
                    .sourceServerId(sourceServer.getId())
                    .clusterId(clusterName)
                    .sourceServer(sourceServer)
                    .hosts(sourceClientService.getSourceClusterHostNames(sourceServer, clusterName).stream()
                            .map(hostName -> SourceClusterHost.builder()
                                    .sourceServerId(sourceServer.getId()).clusterId(clusterName).hostName(hostName).build())
                            .collect(Collectors.toList()))
                    .services(sourceClientService.getClusterServices(sourceServer, clusterName).stream()
                            .map(service -> SourceService.builder()
                                    .sourceServerId(sourceServer.getId())
                                    .clusterId(clusterName)
                                    .serviceName(service.getName())
                                    .serviceType(service.getType())
                                    .build())
                            .collect(Collectors.toList()))
                    .sourceVersion(sourceClientService.getSourceVersion(sourceServer, clusterName))
                    .currentVersion(sourceClientService.getCurrentVersion(sourceServer, clusterName))
                    .runtimeVersion(sourceClientService.getRuntimeVersion(sourceServer, clusterName))
                    .kerberized(Optional.ofNullable(sourceClientService.isClusterKerberized(sourceServer, clusterName)).orElse(false))
                    .build())
            .map(sourceClusterRepository::save)
            .collect(Collectors.toList());
  }

  /**
   * Takes a primitive long, so a null Long from a caller fails when unboxed.
   */
  @Transactional
  public List<SourceCluster> getSourceClusters(long sourceServerId) {
    return sourceClusterRepository.findAllBySourceServerId(sourceServerId);
  }

  @Transactional
  public SourceCluster getSourceCluster(Long sourceServerId, String clusterId) {
    // Builds the composite key from both parts. For example, server 3 with cluster "c1" becomes
    // PK(3, "c1"), and an absent row throws with both values in the message.
    return sourceClusterRepository.findById(SourceClusterPK.builder()
            .sourceServerId(sourceServerId)
            .clusterId(clusterId)
            .build()).orElseThrow(() -> new SourceClusterNotFoundException(sourceServerId, clusterId));
  }

  /**
   * Deletes each given key one at a time, then flushes so the deletes reach the database within
   * the transaction rather than at commit.
   */
  @Transactional
  public void deleteSourceClusters(List<SourceClusterPK> sourceClusterIds) {
    LOGGER.debug("deleteSourceClusters: {}", sourceClusterIds);
    sourceClusterIds.forEach(sourceClusterRepository::deleteById);
    sourceClusterRepository.flush();
  }

  /**
   * Removes every cluster of a server. Target clusters that refer to them are unlinked first.
   */
  @Transactional
  public void deleteSourceCluster(Long sourceServerId) {
    LOGGER.debug("deleteSourceCluster: {}", sourceServerId);
    // Collects the target clusters of all this server's clusters into one flat list.
    List<TargetCluster> targetClusters = getSourceClusters(sourceServerId).stream()
            .map(SourceCluster::getTargetClusters)
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    for (TargetCluster targetCluster: targetClusters) {
      // Clears the link so no target cluster still points at a cluster about to be deleted.
      targetCluster.setSourceClusterId(null);
    }
    sourceClusterRepository.deleteSourceClusterBySourceServerId(sourceServerId);
  }
}
