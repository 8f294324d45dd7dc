/*
 * Registers a source server described by a SourceServerView, or returns the one already stored
 * under the same URL. The URL is first trimmed, validated and passed through removeTrailingSlash,
 * and that normalized form is written back to the view for lookup and storage. A new server gets
 * its credential stored, its cluster names and runtime version read through the cluster client
 * proxy, is saved, and then gets its clusters created. In both paths a SetSourceTypeIdContextEvent
 * is published when all of the server's clusters share one type, and an ApiException is thrown
 * when it has none.
 */
package com.wellerix.migration.cma.master.core.sources.servers;

import com.wellerix.migration.common.utils.UrlUtils;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.ClusterTypeClassNotFoundException;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.servers.ServerRepository;
import com.wellerix.migration.cma.master.core.servers.ServerService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceClusterService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Primary, so Spring injection points that ask for a ServerService receive this subclass.
 */
@Primary
@Service
public class SourceServerService extends ServerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceServerService.class);

    /**
     * Creates the cluster records for a server once it has been saved.
     */
    private final SourceClusterService sourceClusterService;

    private final ApplicationEventPublisher applicationEventPublisher;

    public SourceServerService(ServerRepository serverRepository,
                               SourceClusterService sourceClusterService,
                               ApplicationEventPublisher applicationEventPublisher,
                               ObjectMapper objectMapper,
                               CredentialService credentialService,
                               IdGeneratorProvider idGeneratorProvider) {
        // The superclass holds serverRepository, credentialService and generateServerId, which are
        // used below.
        super(serverRepository, objectMapper, credentialService, idGeneratorProvider);
        this.sourceClusterService = sourceClusterService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * One transaction spans the credential save, the server save and the cluster creation; Spring
     * applies it at this public entry point, not to the private helper it calls.
     */
    @Transactional
    public Server createSourceServer(SourceServerView sourceServerView) {
        return createSourceServerInternal(sourceServerView);
    }

    private Server createSourceServerInternal(SourceServerView sourceServerView) {
        // Must run first, because it rewrites the view's URL, and the lookup and parsing below
        // depend on the normalized value.
        checkServerUrl(sourceServerView);
        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());
        // The match is on the exact normalized URL; an existing server is returned unchanged, and
        // the view's username, password and type class are ignored.
        Server existingServer = serverRepository.findFirstByServerUrl(sourceServerView.getServerUrl()).orElse(null);
        if (existingServer != null) {
            // Even a reused server must have clusters, or this call throws.
            updateSourceTypeIdInContext(existingServer);
            return existingServer;
        }
        return createNewSourceServer(sourceServerView, urlParts);
    }

    private Server createNewSourceServer(SourceServerView sourceServerView, UrlUtils.UrlParts urlParts) {
        // The type class arrives as text; rejecting an unknown value here, before anything is
        // stored, also lets the valueOf calls below succeed.
        if (!ClusterTypeClassId.isValidClusterTypeClassId(sourceServerView.getSourceTypeClassId())) {
            throw new ClusterTypeClassNotFoundException(sourceServerView.getSourceTypeClassId());
        }

        Credential credential = credentialService.saveServerCredential(sourceServerView.getServerUrl(),
                sourceServerView.getUsername(),
                sourceServerView.getPassword());

        // Integer.parseInt throws NumberFormatException when the parsed port is null or not
        // numeric.
        Server newSourceServer = Server.builder()
                .id(generateServerId())
                .serverUrl(sourceServerView.getServerUrl())
                .protocol(urlParts.getProtocol())
                .host(urlParts.getHost())
                .port(Integer.parseInt(urlParts.getPort()))
                .username(sourceServerView.getUsername())
                .credentials(Set.of(credential))
                .clusterTypeClassId(ClusterTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()))
                .build();

        // Queries the live server with the unsaved Server; an empty result aborts the call before
        // the server is saved.
        Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView, newSourceServer);

        String sourceServerVersion = DefaultClusterClientServiceProxy.getServerRuntimeVersion(newSourceServer,
                ClusterTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()));
        newSourceServer.setVersion(sourceServerVersion);

        // Clusters are created only after the save, against the persisted server.
        Server sourceServer = serverRepository.save(newSourceServer);
        List<Cluster> sourceClusters = sourceClusterService.createSourceClusters(sourceServer, sourceClusterNames);
        // A freshly built server may have a null cluster list, so the new clusters are either set
        // as the list or appended to the existing one.
        if (sourceServer.getClusters() == null) {
            sourceServer.setClusters(sourceClusters);
        } else {
            sourceServer.getClusters().addAll(sourceClusters);
        }

        updateSourceTypeIdInContext(sourceServer);
        return sourceServer;
    }

    /**
     * Publishes only when there is exactly one distinct cluster type: types A and A yield an event
     * for A, while A and B yield no event.
     */
    private void updateSourceTypeIdInContext(Server sourceServer) {
        if (CollectionUtils.isEmpty(sourceServer.getClusters())) {
            throw new ApiException("Couldn't get the cluster(s) from the server");
        }
        List<ClusterTypeId> clusterTypeIds = sourceServer.getClusters().stream()
                .map(Cluster::getClusterTypeId)
                .distinct()
                .toList();
        if (clusterTypeIds.size() == 1) {
            ClusterTypeId typeId = clusterTypeIds.get(0);
            applicationEventPublisher.publishEvent(SetSourceTypeIdContextEvent.builder()
                    .clusterTypeId(typeId)
                    .build());
        }

    }

    /**
     * A null or empty set is treated as an unreachable server, so the URL is logged and the call
     * fails.
     */
    private Set<String> getSourceClusterNames(SourceServerView sourceServerView, Server newSourceServer) {
        Set<String> sourceClusterNames = DefaultClusterClientServiceProxy.getClusterNames(newSourceServer,
                ClusterTypeClassId.valueOf(sourceServerView.getSourceTypeClassId()));
        if (CollectionUtils.isEmpty(sourceClusterNames)) {
            LOGGER.error("Source server is unavailable at this {} URL!!", sourceServerView.getServerUrl());
            throw new SourceServerNotAvailableException();
        }
        return sourceClusterNames;
    }

    private void checkServerUrl(SourceServerView sourceServerView) {
        // StringUtils.trim returns null for null input, and the null check below catches that
        // case.
        String serverUrl = StringUtils.trim(sourceServerView.getServerUrl());

        if (serverUrl == null || !UrlUtils.isValidUrl(serverUrl)) {
            throw new ApiException("Invalid Source server url: %s".formatted(serverUrl));
        }

        sourceServerView.setServerUrl(UrlUtils.removeTrailingSlash(serverUrl));
    }

}
