package com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reads the endpoints of one service type from the cluster manager API. isApplicable picks the
 * cluster's first service of that type; the role and config reads that follow go to that service.
 */
public abstract class ClusterEndpointExtractor {

    protected final RestServer restServer;
    protected final CmClient cmClient;
    private ClusterService service;

    protected ClusterEndpointExtractor(RestServer restServer, CmClient cmClient) {
        this.restServer = restServer;
        this.cmClient = cmClient;
    }

    protected abstract String getServiceType();

    protected abstract List<ClusterEndpointType> getClusterEndpointTypes();

    public abstract Map<ClusterEndpointType, List<String>> getEndpointValues();

    /**
     * True when the cluster runs a service of this extractor's type. The stored endpoints are
     * given for extractors that depend on what is already known.
     */
    public boolean isApplicable(List<ClusterService> services, List<ClusterEndpoint> endpoints) {
        service = services == null ? null : services.stream()
                .filter(Objects::nonNull)
                .filter(clusterService -> getServiceType().equals(clusterService.getServiceType()))
                .findFirst()
                .orElse(null);
        return service != null;
    }

    /**
     * The roles of the given type of the chosen service, or null before a service was chosen.
     */
    protected List<RolesResponse.Role> getRole(String roleType) {
        if (service == null) {
            return null;
        }
        return cmClient.getRolesByType(restServer, service.getClusterId(), service.getServiceName(), roleType);
    }

    /**
     * The named settings of one role of the chosen service; keys without a value are absent.
     */
    protected Map<String, Object> getRoleConfig(String roleName, List<String> configNames) {
        return cmClient.getRoleConfigValues(restServer, service.getClusterId(), service.getServiceName(),
                roleName, configNames);
    }

    /**
     * One "host:port" entry per role of the given type, in role order; the port is read from the
     * role's setting, else the default. No roles give an empty list.
     */
    protected List<String> getRoleAddresses(String roleType, String portConfigName, String defaultPort) {
        List<RolesResponse.Role> roles = getRole(roleType);
        if (roles == null) {
            return List.of();
        }
        return roles.stream()
                .map(role -> role.getHostReference().getHostname() + ":"
                        + getRoleConfig(role.getName(), List.of(portConfigName))
                        .getOrDefault(portConfigName, defaultPort))
                .toList();
    }

    /**
     * The host names of the roles of the given type, in role order.
     */
    protected List<String> getRoleHosts(String roleType) {
        List<RolesResponse.Role> roles = getRole(roleType);
        if (roles == null) {
            return List.of();
        }
        return roles.stream().map(role -> role.getHostReference().getHostname()).toList();
    }
}
