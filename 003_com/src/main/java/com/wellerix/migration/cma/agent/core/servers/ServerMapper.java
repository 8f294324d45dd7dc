/*
 * Converts server and cluster domain objects into view objects, either one at a time or over whole
 * collections, and the list results keep the input's iteration order. A server view takes its
 * password in one of two ways, chosen by a global masking switch: masked from the stored value, or
 * looked up through the credential provider by server URL. A cluster view flattens the hosts into
 * a sorted list of host names and the services into service views.
 */
package com.wellerix.migration.cma.agent.core.servers;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.utils.CredentialUtils;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerMapper.class);

    /**
     * Each server is mapped on its own through toServerView, so a missing credential for one
     * server gives only that view a null password.
     */
    public static List<ServerView> toServerViews(CredentialProvider credentialProvider, Collection<Server> servers) {
        return servers.stream()
                .map(sourceServer -> ServerMapper.toServerView(credentialProvider, sourceServer))
                .toList();
    }

    /**
     * When masking is on, the credential provider is never consulted. When masking is off, the
     * password comes from the credential keyed by the server URL, and a missing credential logs an
     * error and yields a null password instead of failing.
     */
    public static ServerView toServerView(CredentialProvider credentialProvider, Server server) {
        String password;
        if (DataMaskingUtils.isEnabledMasking()) {
            password = DataMaskingUtils.maskPassword(server.getPassword());
        } else
        {
            String serverUrl = server.getServerUrl();
            password = Optional.ofNullable(CredentialUtils.getServerPassword(credentialProvider, serverUrl))
                    .map(Credential::getSecretKey)
                    .orElseGet(() -> {
                        LOGGER.error("Failed to get the password for the Server(id: {}, url: {}) because the credential assigned to is missing!",
                                server.getId(),
                                serverUrl);
                        return null;
                    });

        }

        // The cluster type class is carried as the name string of its enum constant.
        return ServerView.builder()
                .id(server.getId())
                .serverUrl(server.getServerUrl())
                .username(server.getUsername())
                .password(password)
                .clusterTypeClassId(server.getClusterTypeClassId().name())
                .build();
    }

    public static List<ClusterView> toClusterViews(Collection<Cluster> clusters) {
        return clusters.stream()
                .map(ServerMapper::toClusterView)
                .toList();
    }

    /**
     * Null hosts or null services become empty lists, so the builder always receives non-null
     * lists. Host names are sorted, which keeps the view from depending on set iteration order,
     * while services keep the order of their collection.
     */
    public static ClusterView toClusterView(Cluster cluster) {
        return ClusterView.builder()
                .serverId(cluster.getServerId())
                .clusterId(cluster.getClusterId())
                .clusterTypeId(cluster.getClusterTypeId().name())
                .hosts(Optional.ofNullable(cluster.getHosts()).orElse(Collections.emptySet()).stream()
                        .map(ClusterHost::getHostName)
                        .sorted()
                        .toList())
                .services(Optional.ofNullable(cluster.getServices())
                        .stream()
                        .flatMap(Collection::stream)
                        .map(service ->
                                ServiceView.builder()
                                        .name(service.getServiceName())
                                        .type(service.getServiceType())
                                        .link(service.getServiceLink())
                                        .version(service.getServiceVersion())
                                        .build()

                        )
                        .toList()
                )
                .clusterStatus(cluster.getClusterStatus())
                .clusterManagerLink(cluster.getClusterManagerLink())
                .runtimeVersion(cluster.getRuntimeVersion())
                .build();
    }

}
