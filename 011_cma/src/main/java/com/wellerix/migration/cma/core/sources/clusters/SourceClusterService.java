/*
 * Discovers the clusters on a source server through the source client service, keeps those whose
 * source type and runtime version can be read, fills each one with hosts, services, versions and
 * settings, and persists it through the repository. A SetSourceTypeIdContextEvent carrying the
 * cluster's source type is published before each cluster's client calls. A refresh rescans one
 * stored cluster and, for some source types, publishes a component version scan request.
 * updateComponentVersion later applies the scan results to the cluster's services and announces
 * the change as a server-sent event. Deleting a server's clusters first detaches their target
 * clusters.
 */
package com.wellerix.migration.cma.core.sources.clusters;

import com.wellerix.migration.cma.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.sources.SourceService;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.RuntimeNotFoundException;
import com.wellerix.migration.cma.commons.sources.DefaultSourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.sources.SourceClusterProvider;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.sources.SourceMapper;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecRequest;
import com.wellerix.migration.cma.core.utils.ClusterServiceUtils;

import jakarta.annotation.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SourceClusterService implements SourceClusterProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceClusterService.class);

    private final SourceClusterRepository sourceClusterRepository;

    private final SourceClientService sourceClientService;

    private final ApplicationEventPublisher applicationEventPublisher;

    private final CredentialService credentialService;

    public SourceClusterService(SourceClusterRepository sourceClusterRepository,
            SourceClientService sourceClientService,
            ApplicationEventPublisher applicationEventPublisher,
            CredentialService credentialService) {
        this.sourceClusterRepository = sourceClusterRepository;
        this.sourceClientService = sourceClientService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.credentialService = credentialService;
    }

    /**
     * The cluster names come from the client service for this server; all other work is done by
     * the two-argument overload.
     */
    @Transactional
    public List<SourceCluster> createSourceClusters(SourceServer sourceServer) {
        return createSourceClusters(sourceServer, sourceClientService.getSourceClusterNames(sourceServer));
    }

    @Transactional
    public List<SourceCluster> createSourceClusters(SourceServer sourceServer, Set<String> clusterNames) {
        // Each name is paired with its resolved SourceTypeId, and names whose type cannot be
        // resolved are dropped. For example, with names {a, b} where resolving b throws, only a
        // becomes a SourceCluster.
        List<SourceCluster> sourceClusters = clusterNames.stream()
                .map(clusterName -> new AbstractMap.SimpleEntry<>(clusterName, getSourceTypeId(sourceServer,
                        clusterName)))
                .filter(entry -> entry.getValue() != null)
                .map(entry -> SourceCluster.builder()
                        .sourceTypeId(entry.getValue())
                        .sourceServerId(sourceServer.getId())
                        .clusterId(entry.getKey())
                        .sourceServer(sourceServer)
                        .build())
                .filter(cluster -> cluster.getSourceTypeId() != null)
                .collect(Collectors.toList());

        // The filtered list replaces the server's cluster list before scanning, so clusters
        // without a runtime version are neither attached nor scanned. An ApiException propagates
        // from here when no cluster is left.
        sourceServer.setClusters(filterClustersWithValidRuntime(sourceServer, sourceClusters));

        // Each kept cluster is saved a second time, after scanning, and the instances returned by
        // the repository are the ones returned to the caller.
        return scanSourceClusters(sourceServer.getClusters());
    }

    @Nullable
    private SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        try {
            return DefaultSourceClientService.getSourceTypeIdByClassId(sourceServer, clusterId,
                    sourceServer.getSourceTypeClassId());
        } catch (Exception e) {
            LOGGER.warn("Error retrieving runtime version for cluster '{}': {}",
                    clusterId,
                    e.getMessage());
            return null;
        }
    }

    /**
     * The terminal collect drives the stream, so each cluster is scanned and then saved before the
     * next one is processed.
     */
    private List<SourceCluster> scanSourceClusters(List<SourceCluster> sourceClusters) {
        return sourceClusters
                .stream()
                .peek(this::scanSourceCluster)
                .map(sourceClusterRepository::save)
                .collect(Collectors.toList());
    }

    /**
     * Mutates the cluster in place from live client data but does not save it, so callers must
     * persist the result. The context event comes first so that it precedes every client call made
     * for this cluster.
     */
    private void scanSourceCluster(SourceCluster sourceCluster) {
        SourceServer sourceServer = sourceCluster.getSourceServer();
        String clusterId = sourceCluster.getClusterId();

        updateSourceTypeIdInContext(sourceCluster.getSourceTypeId());

        // Every reported host name becomes a host entity that carries the server id, the cluster
        // id and a back reference to the cluster.
        List<SourceClusterHost> newHosts =
                sourceClientService.getSourceClusterHostNames(sourceServer, clusterId)
                        .stream()
                        .map(hostName ->
                                SourceClusterHost.builder()
                                        .sourceServerId(sourceServer.getId())
                                        .clusterId(clusterId)
                                        .hostName(hostName)
                                        .sourceCluster(sourceCluster)
                                        .build())
                        .collect(Collectors.toList());
        // keep the existing collection instance and replace its contents
        List<SourceClusterHost> oldHosts = sourceCluster.getHosts();
        // On a first scan the cluster has no host list yet, so the new list is set directly
        // instead.
        if (oldHosts != null) {
            oldHosts.clear();
            sourceCluster.getHosts().addAll(newHosts);
        } else {
            sourceCluster.setHosts(newHosts);
        }

        List<SourceService> newServices =
                sourceClientService.getClusterServices(sourceServer, clusterId)
                        .stream()
                        .map(service ->
                                SourceService.builder()
                                        .sourceServerId(sourceServer.getId())
                                        .clusterId(clusterId)
                                        .serviceName(service.getName())
                                        .serviceType(service.getType())
                                        .sourceCluster(sourceCluster)
                                        .build())
                        .collect(Collectors.toList());
        // keep the existing collection instance and replace its contents
        List<SourceService> oldServices = sourceCluster.getServices();
        // As with hosts, a null list on a first scan is replaced by the new one.
        if (oldServices != null) {
            sourceCluster.getServices().clear();
            sourceCluster.getServices().addAll(newServices);
        } else {
            sourceCluster.setServices(newServices);
        }

        sourceCluster.setSourceVersion(sourceClientService.getSourceVersion(sourceServer, clusterId));
        sourceCluster.setCurrentVersion(sourceClientService.getCurrentVersion(sourceServer, clusterId));
        // A null answer from the client is stored as false, so the flag is never null.
        sourceCluster.setKerberized(Optional
                .ofNullable(sourceClientService.isClusterKerberized(sourceServer, clusterId))
                .orElse(false));
        sourceCluster.setClusterPlatform(sourceClientService.getClusterPlatform(sourceServer, clusterId));
        sourceCluster.setClusterStatus(sourceClientService.getClusterStatus(sourceServer, clusterId));
        sourceCluster.setHiveWarehouseDir(sourceClientService.getHiveWarehouseDir(sourceServer, clusterId));
        // this method takes care of saving the credential inside the credential service
        sourceCluster.setHiveMetastoreDatabasePassword(getHiveMetastoreDatabasePassword(sourceCluster));
        sourceCluster.setHbaseRootDir(sourceClientService.getHBaseRootDir(sourceServer, clusterId));
        sourceCluster.setClusterManagerLink(sourceClientService.getClusterManagerLink(sourceServer,
                clusterId));
    }

    /**
     * Returns a credential reference instead of the raw password when the credential service
     * stores it. For example, a saved credential named X gives "cma::credentials::X". If the
     * credential service returns null, the raw password is kept, and a null password stays null.
     */
    private String getHiveMetastoreDatabasePassword(SourceCluster sourceCluster) {
        String hiveMetastoreDatabasePassword = sourceClientService
                .getHiveMetastoreDatabasePassword(
                        sourceCluster.getSourceServer(),
                        sourceCluster.getClusterId());
        if (hiveMetastoreDatabasePassword != null) {
            Credential credential = credentialService.saveHiveMetastoreDatabasePassword(
                    sourceCluster, hiveMetastoreDatabasePassword);
            if (credential != null) {
                hiveMetastoreDatabasePassword = "cma::credentials::" + credential.getName();
            }
        }
        return hiveMetastoreDatabasePassword;
    }

    /**
     * Only CDH5, CDH6 and CDP_PVC_BASE trigger a scan; any other type, including null, does
     * nothing.
     */
    public void scanComponentVersion(SourcePK sourceId, SourceTypeId sourceTypeId) {
        if (sourceTypeId == SourceTypeId.CDH5
                || sourceTypeId == SourceTypeId.CDH6
                || sourceTypeId == SourceTypeId.CDP_PVC_BASE) {

            // The request is not run here but published as an application event, with command type
            // COMPONENT_VERSION_SCAN, for whichever listener handles it.
            SourceCommandExecRequest request = SourceCommandExecRequest.builder()
                    .sourceId(sourceId)
                    .sourceCommandTypeId("COMPONENT_VERSION_SCAN")
                    .build();

            applicationEventPublisher.publishEvent(request);
        }
    }

    @Transactional
    public List<SourceCluster> getSourceClusters(long sourceServerId) {
        return sourceClusterRepository.findAllBySourceServerId(sourceServerId);
    }

    @Transactional
    @Override
    public SourceCluster getSourceCluster(Long sourceServerId, String clusterId) {
        // Looks the cluster up by its composite key of server id and cluster id, and throws
        // SourceClusterNotFoundException when no row exists.
        return sourceClusterRepository.findById(SourceClusterPK.builder()
                .sourceServerId(sourceServerId)
                .clusterId(clusterId)
                .build())
                .orElseThrow(() -> new SourceClusterNotFoundException(sourceServerId, clusterId));
    }

    @Transactional
    public void deleteSourceClusters(List<SourceClusterPK> sourceClusterIds) {
        LOGGER.debug("deleteSourceClusters: {}", sourceClusterIds);
        // The flush forces the deletes to the database inside the current transaction, not only at
        // commit.
        sourceClusterRepository.deleteAllById(sourceClusterIds);
        sourceClusterRepository.flush();
    }

    /**
     * Clusters whose runtime version lookup throws RuntimeNotFoundException are logged and
     * skipped; any other exception propagates. Each kept cluster is saved straight away. For
     * example, three clusters with one missing runtime give a list of two, while zero kept
     * clusters raise ApiException.
     */
    private List<SourceCluster> filterClustersWithValidRuntime(SourceServer sourceServer,
            List<SourceCluster> sourceClusters) {
        List<SourceCluster> clustersWithValidRuntime = new ArrayList<>();
        for (SourceCluster cluster : sourceClusters) {
            try {
                // The runtime version request below runs after the context event for this
                // cluster's source type.
                updateSourceTypeIdInContext(cluster.getSourceTypeId());
                cluster.setRuntimeVersion(sourceClientService.getRuntimeVersion(
                        sourceServer, cluster.getClusterId()));
                // Save the current cluster in the repository
                sourceClusterRepository.save(cluster);
                // Add the cluster to the list of clusterWithValidRuntime
                clustersWithValidRuntime.add(cluster);
            } catch (RuntimeNotFoundException e) {
                LOGGER.warn("Error retrieving runtime version for cluster '{}': {}",
                        cluster.getClusterId(),
                        e.getMessage());
            }
        }

        if (clustersWithValidRuntime.isEmpty()) {
            throw new ApiException("No clusters with valid runtime");
        }

        return clustersWithValidRuntime;
    }

    @Transactional
    public void deleteSourceClusters(Long sourceServerId) {
        LOGGER.debug("deleteSourceCluster: {}", sourceServerId);
        // Gathers the target clusters linked to every source cluster of this server, flattening
        // the per-cluster lists.
        List<TargetCluster> targetClusters = getSourceClusters(sourceServerId).stream()
                .map(SourceCluster::getTargetClusters)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // set target clusters source_cluster_id to null before deleting source clusters
        for (TargetCluster targetCluster : targetClusters) {
            targetCluster.setSourceClusterId(null);
        }
        // Runs only after every linked target cluster has had its source cluster id cleared.
        sourceClusterRepository.deleteSourceClusterBySourceServerId(sourceServerId);
    }

    @Transactional
    public void deleteSourceCluster(Long sourceServerId, String clusterId) {
        LOGGER.debug("deleteSourceCluster: {} {}", sourceServerId, clusterId);
        sourceClusterRepository.deleteById(SourceClusterPK.builder()
                .sourceServerId(sourceServerId)
                .clusterId(clusterId)
                .build());
        // Flushes so the delete reaches the database before the method returns.
        sourceClusterRepository.flush();
    }

    @Transactional
    @Override
    public SourceCluster saveSourceCluster(SourceCluster sourceCluster) {
        return sourceClusterRepository.save(sourceCluster);
    }

    /**
     * Throws SourceClusterNotFoundException if the cluster was never stored. It then rescans the
     * stored cluster, saves it, and requests a component version scan. The context event is
     * published here and again inside scanSourceCluster.
     */
    @Transactional
    public SourceCluster refreshSourceCluster(SourceServer sourceServer, String clusterName) {
        SourceCluster sourceCluster = getSourceCluster(sourceServer.getId(), clusterName);

        updateSourceTypeIdInContext(sourceCluster.getSourceTypeId());

        scanSourceCluster(sourceCluster);
        sourceClusterRepository.save(sourceCluster);

        // The key of the scan request combines the server id with this cluster's id, matching the
        // key that updateComponentVersion later resolves.
        scanComponentVersion(SourcePK.builder()
                        .sourceServerId(sourceServer.getId())
                        .sourceClusterId(sourceCluster.getClusterId())
                        .build(),
                sourceCluster.getSourceTypeId());

        return sourceCluster;
    }

    private void updateSourceTypeIdInContext(SourceTypeId sourceTypeId) {
        // The event names this service as its source.
        applicationEventPublisher.publishEvent(SetSourceTypeIdContextEvent.builder()
                .source(this)
                .sourceTypeId(sourceTypeId)
                .build());
    }

    @Transactional
    public void updateComponentVersion(SourcePK sourceId,
            ComponentVersions componentVersions) {
        // Builds a map from component name to version; on a duplicate name the first version wins.
        // For example, [(a, 1.0), (a, 2.0)] gives a → 1.0.
        Map<String, String> componentVersionsMap =
                componentVersions.getComponents().stream()
                        .collect(Collectors.toMap(ComponentVersions.ComponentVersion::getName,
                                ComponentVersions.ComponentVersion::getVersion, (v1, v2) -> v1));

        SourceCluster sourceCluster = getSourceCluster(sourceId.getSourceServerId(), sourceId.getSourceClusterId());
        // Each service's type is translated to a component name, and services whose name is
        // missing from the map get an empty string instead of null. No explicit save call follows.
        sourceCluster.getServices()
                .forEach(service -> service.setServiceVersion(
                        componentVersionsMap.getOrDefault(
                                ClusterServiceUtils.mapServiceTypeToServiceVersionName(service.getServiceType()),
                                "")));

        // Announces the updated services as a SOURCE_SERVICE_VERSION_UPDATED event.
        publishSourceComponentVersionUpdateState(sourceCluster);
    }

    @Transactional
    public void publishSourceComponentVersionUpdateState(SourceCluster sourceCluster) {
        // Exceptions from mapping the cluster to its view or from publishing are logged and not
        // rethrown, so callers such as updateComponentVersion still complete.
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.SOURCE_SERVICE_VERSION_UPDATED)
                    .payload(SourceMapper.toSourceClusterView(sourceCluster))
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the source components version update!", e);
        }
    }

}
