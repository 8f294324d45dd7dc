/*
 * Receives agent-reported links between CDE Airflow DAGs or resources and GitHub file paths for
 * one managed cluster, resolves them to stored entities, and hands the resulting link entities to
 * CdeAirflowGitFileLinkService. saveCdeGitFileLinks first loads every service, virtual cluster,
 * Airflow and resource of the cluster into in-memory maps, using one repository query each. It
 * then collects the distinct non-blank git paths and has GitHubFileService find or create their
 * GitHubFile entities in a single call. buildLinks walks the messages against these maps, so no
 * query runs per message. The collected airflow ids, resource ids and links are passed to
 * replaceLinks together.
 */
package com.wellerix.migration.cma.master.grpc.scanner.cde;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeService;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeVirtualCluster;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeAirflowGitFileLinkService;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeAirflowRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeResourceRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeServiceRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeVirtualClusterRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;
import com.wellerix.migration.cma.master_agent.v1.AirflowGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.CdeGitFileLinkServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.ResourceGitFileLinkMessage;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeGitFileLinksRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

/**
 * Registered as a gRPC service; RequiredArgsConstructor generates the constructor that injects the
 * final repositories and services below.
 */
@GrpcService
@RequiredArgsConstructor
@Slf4j
public class CdeGitFileLinkMasterService extends CdeGitFileLinkServiceGrpc.CdeGitFileLinkServiceImplBase {

    private final CdeAirflowRepository cdeAirflowRepository;
    private final CdeResourceRepository cdeResourceRepository;
    private final CdeServiceRepository cdeServiceRepository;
    private final CdeVirtualClusterRepository cdeVirtualClusterRepository;
    private final GitHubFileService gitHubFileService;
    private final CdeAirflowGitFileLinkService linkService;

    @Override
    public void saveCdeGitFileLinks(SaveCdeGitFileLinksRequest request,
                                    StreamObserver<Empty> responseObserver) {
        try {
            // Protobuf message getters do not return null: an unset managed cluster id yields its
            // default instance, so these calls succeed even when the agent sent no id.
            String clusterId = request.getManagedClusterId().getClusterId();
            Long serverId = request.getManagedClusterId().getServerId();
            ManagedClusterPK cluster = ManagedClusterPK.builder()
                    .clusterId(clusterId)
                    .serverId(serverId)
                    .build();

            log.debug("Processing {} CDE git file links for cluster: {}",
                    request.getAirflowLinksCount(), cluster);

            List<AirflowGitFileLinkMessage> messages = request.getAirflowLinksList();

            // Pre-load cluster-scoped lookup maps (one query each)
            Map<String, Long> serviceIdToEntityId = loadServiceMap(clusterId, serverId);
            // Keys are "<CdeServiceId>:<vcId>"; resolveAirflow builds the same key from the value
            // in the service map, so a lookup matches only when getCdeServiceId holds the service
            // entity id.
            Map<String, Long> vcKeyToEntityId = loadVcMap(clusterId, serverId);
            AirflowMaps airflowMaps = loadAirflowMaps(clusterId, serverId);
            Map<String, CdeResource> resourceKeyToEntity = loadResourceMap(clusterId, serverId);

            // Collect all GitHub paths and create/fetch GitHubFile entities in bulk
            Map<String, GitHubFile> pathToFile = gitHubFileService.findOrCreateByPaths(
                    cluster, collectGitPaths(messages));

            // Build link entities from messages
            LinkBatch batch = buildLinks(messages, serviceIdToEntityId, vcKeyToEntityId,
                    airflowMaps, resourceKeyToEntity, pathToFile);

            // Replace links for the affected airflows and resources
            linkService.replaceLinks(batch.airflowIds(), batch.resourceIds(), batch.links());

            // Success is reported only after replaceLinks returns; if anything above throws,
            // onNext and onCompleted are never called.
            responseObserver.onNext(Empty.getDefaultInstance());
            responseObserver.onCompleted();

        } catch (Exception e) {
            log.error("Failed to save CDE git file links", e);
            // Any exception, including a duplicate-key failure from the map loaders, ends the call
            // with onError carrying that same exception.
            responseObserver.onError(e);
        }
    }

    // ── Private helpers ──────────────────────────────────────────────────

    private Map<String, Long> loadServiceMap(String clusterId, Long serverId) {
        // Collectors.toMap without a merge function throws IllegalStateException if two services
        // of the cluster share a serviceId, which fails the whole request.
        return cdeServiceRepository.findByClusterIdAndServerId(clusterId, serverId).stream()
                .collect(Collectors.toMap(CdeService::getServiceId, CdeService::getId));
    }

    private Map<String, Long> loadVcMap(String clusterId, Long serverId) {
        // Example: a virtual cluster with CdeServiceId 7 and vcId "vc1" gets the key "7:vc1". Two
        // virtual clusters with the same pair make toMap throw.
        return cdeVirtualClusterRepository.findByClusterIdAndServerId(clusterId, serverId).stream()
                .collect(Collectors.toMap(
                        vc -> vc.getCdeServiceId() + ":" + vc.getVcId(),
                        CdeVirtualCluster::getId));
    }

    /**
     * Splits the cluster's Airflows in two. Those with a virtual cluster are keyed "<vc entity
     * id>:<dagId>", and those without are keyed by dagId alone. Because HashMap.put is used, a
     * later Airflow with the same key replaces an earlier one.
     */
    private AirflowMaps loadAirflowMaps(String clusterId, Long serverId) {
        Map<String, CdeAirflow> vcDag = new HashMap<>();
        Map<String, CdeAirflow> gitDag = new HashMap<>();
        for (CdeAirflow a : cdeAirflowRepository.findAllByClusterIdAndServerId(clusterId, serverId)) {
            if (a.getCdeVirtualClusterId() != null) {
                vcDag.put(a.getCdeVirtualClusterId() + ":" + a.getDagId(), a);
            } else {
                gitDag.put(a.getDagId(), a);
            }
        }
        return new AirflowMaps(vcDag, gitDag);
    }

    private Map<String, CdeResource> loadResourceMap(String clusterId, Long serverId) {
        // Keys are "<poolName>:<name>". The merge function keeps the first resource when two share
        // a key, so duplicates don't throw here, unlike in the service and VC maps.
        return cdeResourceRepository.findByClusterIdAndServerId(clusterId, serverId).stream()
                .collect(Collectors.toMap(
                        r -> r.getResourcePool().getPoolName() + ":" + r.getName(),
                        r -> r, (a, b) -> a));
    }

    private Set<String> collectGitPaths(List<AirflowGitFileLinkMessage> messages) {
        // LinkedHashSet drops repeated paths and keeps first-seen order, so each path is requested
        // once. Blank DAG and resource paths are left out.
        Set<String> paths = new LinkedHashSet<>();
        for (AirflowGitFileLinkMessage msg : messages) {
            if (!msg.getDagGitPath().isBlank()) {
                paths.add(msg.getDagGitPath());
            }
            for (ResourceGitFileLinkMessage res : msg.getResourceLinksList()) {
                if (!res.getGitPath().isBlank()) {
                    paths.add(res.getGitPath());
                }
            }
        }
        return paths;
    }

    /**
     * A message whose Airflow can't be resolved is skipped together with its resource links, and a
     * warning is logged. airflowIds and resourceIds gather only entities that received at least
     * one link.
     */
    private LinkBatch buildLinks(List<AirflowGitFileLinkMessage> messages,
                                 Map<String, Long> serviceIdToEntityId,
                                 Map<String, Long> vcKeyToEntityId,
                                 AirflowMaps airflowMaps,
                                 Map<String, CdeResource> resourceKeyToEntity,
                                 Map<String, GitHubFile> pathToFile) {
        Set<Long> airflowIds = new LinkedHashSet<>();
        Set<Long> resourceIds = new LinkedHashSet<>();
        List<CdeAirflowGitFileLink> links = new ArrayList<>();

        for (AirflowGitFileLinkMessage msg : messages) {
            CdeAirflow airflow = resolveAirflow(msg, serviceIdToEntityId, vcKeyToEntityId, airflowMaps);
            if (airflow == null) {
                log.warn("CdeAirflow not found for dagId: {} in VC: {}", msg.getDagId(), msg.getVcId());
                continue;
            }

            addDagLink(airflow, msg.getDagGitPath(), pathToFile, airflowIds, links);
            addResourceLinks(msg.getResourceLinksList(), resourceKeyToEntity, pathToFile, resourceIds, links);
        }

        return new LinkBatch(airflowIds, resourceIds, links);
    }

    private void addDagLink(CdeAirflow airflow, String dagGitPath,
                            Map<String, GitHubFile> pathToFile,
                            Set<Long> airflowIds, List<CdeAirflowGitFileLink> links) {
        // Blank paths were never passed to findOrCreateByPaths, so the method returns before
        // looking one up.
        if (dagGitPath.isBlank()) {
            return;
        }
        // If no file came back for this path, the Airflow gets no link and its id stays out of
        // airflowIds.
        GitHubFile dagFile = pathToFile.get(dagGitPath);
        if (dagFile != null) {
            airflowIds.add(airflow.getId());
            links.add(CdeAirflowGitFileLink.builder()
                    .cdeAirflow(airflow)
                    .gitHubFile(dagFile)
                    .fileType(CdeAirflowGitFileLink.FileType.DAG)
                    .build());
        }
    }

    private void addResourceLinks(List<ResourceGitFileLinkMessage> resList,
                                  Map<String, CdeResource> resourceKeyToEntity,
                                  Map<String, GitHubFile> pathToFile,
                                  Set<Long> resourceIds, List<CdeAirflowGitFileLink> links) {
        for (ResourceGitFileLinkMessage res : resList) {
            // Resources are matched by pool name and resource name only, using the same key format
            // as loadResourceMap. Unknown resources are skipped without a warning.
            CdeResource resource = resourceKeyToEntity.get(res.getPoolName() + ":" + res.getResourceName());
            if (resource == null) {
                continue;
            }
            // The resulting link carries only the resource, not the Airflow of the enclosing
            // message.
            GitHubFile resourceFile = pathToFile.get(res.getGitPath());
            if (resourceFile != null) {
                resourceIds.add(resource.getId());
                links.add(CdeAirflowGitFileLink.builder()
                        .cdeResource(resource)
                        .gitHubFile(resourceFile)
                        .fileType(CdeAirflowGitFileLink.FileType.RESOURCE)
                        .build());
            }
        }
    }

    /**
     * Resolve a CdeAirflow entity using pre-loaded maps (no DB queries).
     */
    private CdeAirflow resolveAirflow(AirflowGitFileLinkMessage msg,
                                      Map<String, Long> serviceIdToEntityId,
                                      Map<String, Long> vcKeyToEntityId,
                                      AirflowMaps airflowMaps) {
        // A blank vcId, which is also what an unset protobuf string returns, selects the Airflows
        // without a virtual cluster, matched by dagId only.
        if (msg.getVcId().isBlank()) {
            return airflowMaps.gitDag().get(msg.getDagId());
        }
        Long serviceEntityId = serviceIdToEntityId.get(msg.getServiceId());
        if (serviceEntityId == null) {
            return null;
        }
        // Two lookups are chained. If serviceId "svc-a" maps to entity 7 and vcId is "vc1", the
        // key is "7:vc1". If that gives VC entity 42, dagId "etl" is then looked up as "42:etl". A
        // miss at any step returns null.
        Long vcEntityId = vcKeyToEntityId.get(serviceEntityId + ":" + msg.getVcId());
        if (vcEntityId == null) {
            return null;
        }
        return airflowMaps.vcDag().get(vcEntityId + ":" + msg.getDagId());
    }

    /**
     * Holds the two halves built by loadAirflowMaps: Airflows keyed by virtual cluster and DAG,
     * and Airflows keyed by DAG alone.
     */
    private record AirflowMaps(Map<String, CdeAirflow> vcDag, Map<String, CdeAirflow> gitDag) {}

    /**
     * The ids are sets, so an Airflow or resource linked by several messages is passed once. links
     * is a list and keeps every built link.
     */
    private record LinkBatch(Set<Long> airflowIds, Set<Long> resourceIds, List<CdeAirflowGitFileLink> links) {}
}
