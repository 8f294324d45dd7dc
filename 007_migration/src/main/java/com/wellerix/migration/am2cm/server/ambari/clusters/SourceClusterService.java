/*
 * Builds, reads and removes the stored SourceCluster records of a source server. Creation pulls
 * cluster names, hosts, services and versions from the remote source through SourceClientService
 * and saves one entity per cluster with SourceClusterRepository; reads and deletes touch only the
 * repository. Every record is keyed by the pair of source server id and cluster name, and
 * SourceServerService uses deleteSourceCluster followed by createSourceClusters to rebuild a
 * server's clusters after its host changes.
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
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceClusterService {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(SourceClusterService.class);

    private final SourceClusterRepository sourceClusterRepository;

    private final SourceClientService sourceClientService;

    public SourceClusterService(
            SourceClusterRepository sourceClusterRepository,
            SourceClientService sourceClientService) {

        this.sourceClusterRepository = sourceClusterRepository;
        this.sourceClientService = sourceClientService;
    }

    /**
     * Asks the source for its cluster names first and then builds from them; an empty name set
     * yields an empty list without saving anything.
     */
    @Transactional
    public List<SourceCluster> createSourceClusters(SourceServer sourceServer) {
        return createSourceClusters(sourceServer,
                sourceClientService.getSourceClusterNames(sourceServer));
    }

    /**
     * Each cluster costs five remote calls (hosts, services, source, current and runtime version)
     * plus one save, so two names mean ten calls and two saves; sourceServer.getId() must already
     * be set, as it is written into every cluster, host and service key.
     */
    @Transactional
    public List<SourceCluster> createSourceClusters(SourceServer sourceServer,
                                                    Set<String> clusterNames) {
        return clusterNames.stream()
                .map(clusterName -> SourceCluster.builder()
                        .sourceServerId(sourceServer.getId())
                        .clusterId(clusterName)
                        .sourceServer(sourceServer)
                        .hosts(sourceClientService.getSourceClusterHostNames(sourceServer, clusterName).stream()
                                .map(hostName -> SourceClusterHost.builder()
                                        .sourceServerId(sourceServer.getId())
                                        .clusterId(clusterName)
                                        .hostName(hostName)
                                        .build())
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
                        .build())
                .map(sourceClusterRepository::save)
                .collect(Collectors.toList());
    }

    /**
     * Takes a primitive long, so a null Long passed by a caller fails with NullPointerException on
     * unboxing.
     */
    @Transactional
    public List<SourceCluster> getSourceClusters(long sourceServerId) {
        return sourceClusterRepository.findAllBySourceServerId(sourceServerId);
    }

    @Transactional
    public SourceCluster getSourceCluster(Long sourceServerId, String clusterId) {
        // Looks up by the composite key; when no row has that server id and cluster name, the
        // SourceClusterNotFoundException carries both values.
        return sourceClusterRepository.findById(SourceClusterPK.builder()
                        .sourceServerId(sourceServerId)
                        .clusterId(clusterId)
                        .build()).orElseThrow(
                () -> new SourceClusterNotFoundException(sourceServerId, clusterId));
    }

    @Transactional
    public void deleteSourceClusters(List<SourceClusterPK> sourceClusterIds) {
        LOGGER.debug("deleteSourceClusters: {}", sourceClusterIds);
        // Deletes one key at a time; the flush after the loop pushes the deletes to the database
        // inside the transaction, so later statements in it see the rows gone.
        sourceClusterIds.forEach(sourceClusterRepository::deleteById);
        sourceClusterRepository.flush();
    }

    /**
     * The argument is a source server id, not a cluster key: every cluster of that server is
     * removed.
     */
    @Transactional
    public void deleteSourceCluster(Long id) {
        LOGGER.debug("deleteSourceCluster: {}", id);

        // Gathers the target clusters linked to each cluster of the server so their link can be
        // cleared before the delete.
        List<TargetCluster> targetClusters = getSourceClusters(id)
                .stream()
                .map(SourceCluster::getTargetClusters)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Clearing sourceClusterId before the bulk delete leaves the target clusters in place but
        // no longer pointing at clusters that are about to be removed.
        targetClusters.forEach(targetCluster ->
                targetCluster.setSourceClusterId(null));

        sourceClusterRepository.deleteSourceClusterBySourceServerId(id);
    }
}
