/*
 * Gives subclasses helpers to find a cluster service by type, fetch that service's roles from the
 * CM client, and narrow roles by type or by running state. getService picks a service, and
 * getRoleInfo passes it to the CM client, then to getRolesByRoleType, and wraps the result in a
 * ServiceRoleInfo. The class keeps no state beyond the injected client.
 */
package com.wellerix.migration.cma.master.commons.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Data;

public abstract class BaseClusterDataService extends BasePluginService implements PluginService {
    /**
     * The only consumer is getRoleInfo, which uses it to fetch the roles of one service.
     */
    private final CmClient cmClient;

    protected BaseClusterDataService(PluginDetailsProvider pluginDetailsProvider, CmClient cmClient) {
        super(pluginDetailsProvider);
        this.cmClient = cmClient;
    }


    /**
     * A null service, such as getService's no-match result, returns null with no remote call;
     * otherwise the role list may be empty when no role has the given type.
     */
    protected ServiceRoleInfo getRoleInfo(RestServer restServer,
                                       ClusterService service,
                                       String roleType) {
        if (service == null) {
            return null;
        }

        //get the roles of selected service
        List<RolesResponse.Role> rolesForRoleType = getRolesByRoleType(cmClient.getServiceRoles(restServer, service.getClusterId(), service.getServiceName()), roleType);

        return new ServiceRoleInfo(service.getServiceName(), rolesForRoleType);
    }



    /**
     * Returns the first match in list order, or null when no service has that type, so callers
     * must handle null.
     */
    protected ClusterService getService(List<ClusterService> services, String serviceType) {
        return  services
                .stream()
                .filter(service -> service.getServiceType().equals(serviceType))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same match rule as getService, but yields only the name; null means no service of that type.
     */
    protected String getServiceName(List<ClusterService> services, String serviceType) {
        return  services
                .stream()
                .filter(service -> service.getServiceType().equals(serviceType))
                .map(ClusterService::getServiceName)
                .findFirst()
                .orElse(null);
    }


    /**
     * Objects.equals lets a null roleType select roles whose type is null; the result from
     * Stream.toList is unmodifiable.
     */
    protected List<RolesResponse.Role> getRolesByRoleType(List<RolesResponse.Role> roles, String roleType) {
        return  roles
                .stream()
                .filter(role -> Objects.equals(role.getType(), roleType))
                .toList();
    }

    /**
     * A role passes only when it is out of maintenance mode and either reports health GOOD or
     * state STARTED; for example, health BAD with state STARTED passes, but any role in
     * maintenance mode is dropped.
     */
    protected static Stream<RolesResponse.Role> filterUpAndRunning(List<RolesResponse.Role> roles) {
        return roles.stream()
                .filter(role -> !role.isMaintenanceMode() &&
                        ("GOOD".equals(role.getHealthSummary()) || "STARTED".equals(role.getRoleState())));
    }

    @Data
    protected static class ServiceRoleInfo {
        private final String serviceName;
        private final List<RolesResponse.Role> roles;
    }


}
