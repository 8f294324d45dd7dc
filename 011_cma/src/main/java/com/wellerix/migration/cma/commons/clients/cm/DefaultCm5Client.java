package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.clients.cm.model.CDH5HostsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.HostResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.providers.CDH5HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.HostResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.MediaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CM5 responses identify hosts by id only. Hostnames and IPs are filled in with one extra GET per
 * host.
 */
public class DefaultCm5Client extends DefaultCmClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCm5Client.class);

    @Override
    protected Set<HostInfo> getHosts(String baseApiUrl, Client client, String clusterId) {
        try {
            // getApiVersion is invoked here and again for every host in getHost.
            CDH5HostsResponse hostsResponse = client
                .target("%1$s/%2$s".formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                .register(CDH5HostsResponseMessageBodyReader.class)
                .path("clusters")
                .path(clusterId)
                .path("hosts")
                .request(MediaType.APPLICATION_JSON)
                .get(CDH5HostsResponse.class);
            // A missing or empty listing gives an empty set with a warning, not an exception.
            if (
                hostsResponse == null
                || hostsResponse.getHosts() == null
                || hostsResponse.getHosts().isEmpty()
            ) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            }
            // The CM5 cluster hosts listing only carries host ids; details come from a per-host lookup
            Set<String> hostIds = hostsResponse.getHosts().stream()
                .map(CDH5HostsResponse.CDH5Host::getHostId)
                .collect(Collectors.toSet());
            return getHost(baseApiUrl, client, hostIds).stream()
                .map(hostResponse -> HostInfo.builder()
                    .hostname(hostResponse.getHostname())
                    .ip(hostResponse.getIpAddress())
                    .build())
                .collect(Collectors.toSet());
        } catch (Exception e) {
            // Any failure, including a single failed per-host lookup, fails the whole call as an
            // ApiException.
            throw new ApiException(e);
        }
    }

    /**
     * Null ids are skipped. Each remaining id costs one request, and the list follows the set's
     * iteration order.
     */
    private List<HostResponse> getHost(
            String baseApiUrl,
            Client client,
            Set<String> hostIds
    ) {
        return hostIds.stream()
                .filter(Objects::nonNull)
                .map(hostId -> client
                        .target("%1$s/%2$s".formatted(baseApiUrl, getApiVersion(baseApiUrl, client)))
                        .register(HostResponseMessageBodyReader.class)
                        .path("hosts")
                        .path(hostId)
                        .request(MediaType.APPLICATION_JSON)
                        .get(HostResponse.class))
                .toList();
    }

    @Override
    protected List<RolesResponse.Role> getRolesByType(
            String baseApiUrl,
            Client client,
            String clusterId,
            String serviceName,
            String roleType
    ) {
        try {
            List<RolesResponse.Role> roles = super.getRolesByType(baseApiUrl, client, clusterId, serviceName, roleType);

            // Role host references carry only host ids; resolve and fill in their hostnames
            Set<String> hostIds = roles.stream()
                .filter(Objects::nonNull)
                .map(RolesResponse.Role::getHostReference)
                .filter(Objects::nonNull)
                .map(RolesResponse.HostReference::getHostId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
            // Collectors.toMap throws when a host comes back with a null hostname or a duplicate
            // id. The catch below turns that into an ApiException.
            Map<String, String> hostMap = getHost(baseApiUrl, client, hostIds).stream()
                .collect(
                    Collectors.toMap(
                        HostResponse::getHostId,
                        HostResponse::getHostname
                    )
                );
            // Updates the roles from super in place. A host id with no lookup result leaves that
            // reference's hostname null.
            roles.stream()
                .map(role -> role.getHostReference())
                .filter(Objects::nonNull)
                .forEach(hostReference -> hostReference.setHostname(hostMap.get(hostReference.getHostId())));
            return roles;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }
}
