/*
 * Helpers, mostly protected for subclasses, for inspecting a target Data Hub cluster through its
 * CM API. getCmApiUrl asks the Control Plane for the cluster endpoints using basic auth on the
 * target server. It returns the CM-API entry without a trailing slash. The other helpers pick a
 * service by type, fetch its roles through PCCmClient with a token or basic-auth RestServer,
 * filter roles by type or health, and read a role's hostname. The class keeps no mutable state;
 * each call goes straight to the clients.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.OAuthRestServer;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.targets.service.config.PcTargetClusterServiceConfigService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetClusterDataService extends BasePluginService {

    /**
     * Log lines from this class are written under the PcTargetClusterServiceConfigService logger
     * name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PcTargetClusterServiceConfigService.class);

    private final PCCmClient pcCmClient;
    private final CpClient cpClient;

    public TargetClusterDataService(PluginDetailsProvider pluginDetailsProvider,
                                    PCCmClient pcCmClient,
                                    ObjectMapper objectMapper) {
        super(pluginDetailsProvider);
        this.pcCmClient = pcCmClient;
        // The Control Plane client is built here from the ObjectMapper rather than injected.
        this.cpClient = new DefaultCpClient(objectMapper);
    }

    public String getCmApiUrl(TargetCluster targetCluster){
        // Endpoints are requested for the DATAHUB cluster type, using basic-auth credentials taken
        // from the target server.
        Map<String, String> endpoints = cpClient.getEndpoints(BasicAuthRestServerFactory.create(targetCluster.getTargetServer()),
                CpClient.ClusterType.DATAHUB,
                targetCluster.getClusterId());

        String cmApiUrl = endpoints.get("CM-API");
        // A missing CM-API key and a blank value both end in ApiException.
        if (StringUtils.isBlank(cmApiUrl)) {
            throw new ApiException("Not able to retrieve CM API endpoint");
        }
        // Only one trailing slash is stripped: x/cm-api/ becomes x/cm-api, but x/cm-api// becomes
        // x/cm-api/.
        if (cmApiUrl.endsWith("/")) {
            cmApiUrl = cmApiUrl.substring(0, cmApiUrl.length() - 1);
        }
        LOGGER.debug("CM API URL: {}", cmApiUrl);
        return cmApiUrl;
    }

    /**
     * Token-based variant. It returns null when no service of serviceType is in the list.
     * Otherwise it returns the first matching service name with its roles of roleType, which may
     * be an empty list.
     */
    protected ServiceRoleInfo getServiceRoleInfo(String serviceType, String roleType, List<ServicesResponse.Service> services,
                                                 String clusterName, OAuthRestServer tokenRestServer) {
        String serviceName = getServiceName(services, serviceType);
        LOGGER.debug("Cluster: {} {} service name: {}", clusterName, serviceType, serviceName);
        if (serviceName == null) {
            return null;
        }

        List<RolesResponse.Role> rolesForRoleType = getRolesByRoleType(pcCmClient.getServiceRoles(tokenRestServer,
                clusterName, serviceName), roleType);

        return new ServiceRoleInfo(serviceName, rolesForRoleType);
    }

    /**
     * Same lookup as the token variant, but it accepts any RestServer, which is passed as the
     * first argument.
     */
    protected ServiceRoleInfo getServiceRoleInfo(RestServer restServer,
                                                 String serviceType, String roleType, List<ServicesResponse.Service> services,
                                                 String clusterName) {
        String serviceName = getServiceName(services, serviceType);
        LOGGER.debug("Cluster: {} {} service name: {}", clusterName, serviceType, serviceName);
        if (serviceName == null) {
            return null;
        }

        List<RolesResponse.Role> rolesForRoleType = getRolesByRoleType(pcCmClient.getServiceRoles(restServer,
                clusterName, serviceName), roleType);

        return new ServiceRoleInfo(serviceName, rolesForRoleType);
    }


    /**
     * When several services share a type, the first in list order wins. A service whose type is
     * null throws NullPointerException from equals.
     */
    protected String getServiceName(List<ServicesResponse.Service> services, String serviceType) {
        return services.stream()
                .filter(service -> service.getType().equals(serviceType))
                .map(ServicesResponse.Service::getName)
                .findFirst()
                .orElse(null);
    }

    /**
     * Builds a new list that keeps input order. A role whose type is null throws
     * NullPointerException.
     */
    protected List<RolesResponse.Role> getRolesByRoleType(List<RolesResponse.Role> roles, String roleType) {
        return roles.stream()
                .filter(role -> role.getType().equals(roleType))
                .collect(Collectors.toList());
    }

    /**
     * Any failure while reading the host reference, such as a null reference, becomes an
     * ApiException that names the role.
     */
    protected String getRoleHostname(RolesResponse.Role role) {
        try {
            return role.getHostReference().getHostname();
        } catch (Exception e) {
            throw new ApiException("No hostname found for name: " + role.getName());
        }
    }

    /**
     * A role counts as up when it is not in maintenance mode and either its health summary is GOOD
     * or its state is STARTED. So health BAD with state STARTED passes, while health GOOD in
     * maintenance mode does not. The filter is lazy and runs only when the stream is consumed.
     */
    protected static Stream<RolesResponse.Role> filterUpAndRunning(List<RolesResponse.Role> roles) {
        return roles.stream().filter(role -> !role.isMaintenanceMode()
                && ("GOOD".equals(role.getHealthSummary()) || "STARTED".equals(role.getRoleState())));
    }

    @Data
    protected static class ServiceRoleInfo {
        private final String serviceName;
        private final List<RolesResponse.Role> roles;
    }
}
