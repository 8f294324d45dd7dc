/*
 * Answers cluster queries for a target server through a single DefaultPCClientService, which the
 * constructor builds around the injected PCCpClient. Every method forwards its arguments unchanged
 * to that delegate and returns its result as is, except getApiVersion, which answers null itself.
 * Twelve of the methods wrap the call in a try block that turns a CdpClientException into an
 * ApiException reading "Could not connect to Control Plane: " followed by the original message.
 * The remaining methods let whatever the delegate throws pass straight through to the caller.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cp.PCCpClient;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 *
 * Supports target Public Cloud client requests.
 *
 */
@PcPluginService
@Service
public class PCTargetClientService extends BasePluginService implements DefaultClusterClientService, PluginService {

    /**
     * This is the only delegate. It is created in the constructor rather than injected, so each
     * instance of this bean owns its own DefaultPCClientService, bound to the PCCpClient it was
     * given.
     */
    private final DefaultPCClientService defaultPCClientService;

    /**
     * Spring supplies both arguments through this constructor. The plugin details go to
     * BasePluginService, and the control-plane client is used only to build the delegate.
     */
    public PCTargetClientService(PluginDetailsProvider pluginDetailsProvider, PCCpClient pcCpClient) {
        super(pluginDetailsProvider);
        this.defaultPCClientService = new DefaultPCClientService(pcCpClient);
    }

    /**
     * Answers null without calling the delegate, so any caller that reads the API version through
     * this service must cope with a null string.
     */
    @Override
    public String getApiVersion(Server server) {
        return null;
    }

    /**
     * The translation keeps only e.getMessage() in the new ApiException's text. The
     * CdpClientException itself is not passed on, so its type and stack trace never reach the
     * caller. Every try block below repeats this exact pattern.
     */
    @Override
    public Set<ClusterName> getClusterNames(Server server) {
        try {
            return defaultPCClientService.getClusterNames(server);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Unlike getClusterNames, this method and the other plain delegations have no try block, so
     * anything the delegate throws reaches the caller unchanged.
     */
    @Override
    public Set<String> getClusterHostNames(Server server, String clusterId) {
        return defaultPCClientService.getClusterHostNames(server, clusterId);
    }

    @Override
    public String getSourceVersion(Server server, String clusterId) {
        return defaultPCClientService.getSourceVersion(server, clusterId);
    }

    @Override
    public String getCurrentVersion(Server server, String clusterId) {
        return defaultPCClientService.getCurrentVersion(server, clusterId);
    }

    /**
     * Returns the delegate's host name strings, while getHosts below returns HostInfo values for
     * the same server and cluster arguments.
     */
    @Override
    public Set<String> getHostNames(Server server, String clusterId) {
        try {
            return defaultPCClientService.getHostNames(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Set<HostInfo> getHosts(Server server, String clusterId) {
        try {
            return defaultPCClientService.getHosts(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    public Set<HostInfo> getHosts(Server targetServer, String clusterId, String hostGroupName) {
        try {
            return defaultPCClientService.getHosts(targetServer, clusterId, hostGroupName);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
        try {
            return defaultPCClientService.getClusterServices(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public List<String> getServiceComponentHosts(Server server, String clusterId,
                                                 String serviceName, String componentName) {
        return defaultPCClientService.getServiceComponentHosts(server, clusterId, serviceName, componentName);
    }

    /**
     * The configPathKey string is handed to the delegate exactly as given and is not split into
     * segments here.
     */
    @Override
    public Object getConfigValue(Server server, String clusterId, String configPathKey) {
        return defaultPCClientService.getConfigValue(server, clusterId, configPathKey);
    }

    /**
     * The list of keys is passed through whole, and the delegate's map is returned without being
     * copied or merged here.
     */
    @Override
    public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
        return defaultPCClientService.getConfigValues(server, clusterId, configPathKeys);
    }

    @Override
    public String getServerRuntimeVersion(Server server) {
        return defaultPCClientService.getServerRuntimeVersion(server);
    }

    @Override
    public Boolean isClusterKerberized(Server server, String clusterId) {
        return defaultPCClientService.isClusterKerberized(server, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(Server server, String clusterId) {
        return defaultPCClientService.getHiveWarehouseDir(server, clusterId);
    }

    /**
     * The password string comes straight from the delegate; this class keeps no copy of it in any
     * field.
     */
    @Override
    public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
        return defaultPCClientService.getHiveMetastoreDatabasePassword(server, clusterId);
    }

    @Override
    public String getHBaseRootDir(Server server, String clusterId) {
        return defaultPCClientService.getHBaseRootDir(server, clusterId);
    }

    /**
     * Of the two runtime-version methods, only this one converts a CdpClientException into an
     * ApiException; getServerRuntimeVersion above has no try block.
     */
    @Override
    public String getRuntimeVersion(Server server, String clusterId) {
        try {
            return defaultPCClientService.getRuntimeVersion(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getEnvironmentName(Server server, String clusterId) {
        try {
            return defaultPCClientService.getEnvironmentName(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterPlatform(Server server, String clusterId) {
        return defaultPCClientService.getClusterPlatform(server, clusterId);
    }

    @Override
    public String getClusterStatus(Server server, String clusterId) {
        try {
            return defaultPCClientService.getClusterStatus(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
        return defaultPCClientService.getClusterTypeId(server, clusterId);
    }

    @Override
    public Long getClusterCreationDateTime(Server server, String clusterId) {
        try {
            return defaultPCClientService.getClusterCreationDateTime(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterManagerLink(Server server, String clusterId) {
        try {
            return defaultPCClientService.getClusterManagerLink(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterManagerHost(Server server, String clusterId) {
        return defaultPCClientService.getClusterManagerHost(server, clusterId);
    }

    @Override
    public List<String> getKerberosPrincipals(Server server) {
        return defaultPCClientService.getKerberosPrincipals(server);
    }

    /**
     * Returned streams are handed over as received. This class neither reads nor closes them, so
     * closing them is left to whoever calls these stream methods.
     */
    @Override
    public InputStream getKeytab(Server server, List<String> principals) {
        return defaultPCClientService.getKeytab(server, principals);
    }

    @Override
    public InputStream getKrb5Conf(Server server) {
        return defaultPCClientService.getKrb5Conf(server);
    }

    @Override
    public String getKerberosRealm(Server server, String clusterId) {
        return defaultPCClientService.getKerberosRealm(server, clusterId);
    }

    @Override
    public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
        return defaultPCClientService.getServiceClientConfig(server, clusterId, serviceName);
    }

    @Override
    public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
        return defaultPCClientService.getHostNamesForRoleType(server, clusterId, serviceAndRoleDescriptor);
    }

    @Override
    public boolean getIsTlsEnabled(Server sourceServer, String clusterId) {
        return defaultPCClientService.getIsTlsEnabled(sourceServer, clusterId);
    }

    @Override
    public String getTrustStorePassword(Server server) {
        return defaultPCClientService.getTrustStorePassword(server);
    }

    @Override
    public InputStream getTrustStore(Server server) {
        return defaultPCClientService.getTrustStore(server);
    }

    @Override
    public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
        return defaultPCClientService.getPropertyFromXMLSafetyValve(server, clusterId, configPathKey);
    }

    /**
     * The endpoint map is returned as the delegate built it, under the same exception translation
     * as the other wrapped calls.
     */
    @Override
    public Map<String, String> getEndpoints(Server server, String clusterId) {
        try {
            return defaultPCClientService.getEndpoints(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Policies are returned as the delegate's list of Policy objects, with CdpClientException
     * turned into ApiException as above.
     */
    @Override
    public List<Policy> getPolicies(Server server, String clusterId) {
        try {
            return defaultPCClientService.getPolicies(server, clusterId);
        } catch(CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
        return defaultPCClientService.getSparkHistoryMaxAge(server, clusterId, serviceType, roleType);
    }

    @Override
    public String getZookeeperQuorum(Server server, String clusterId) {
        return defaultPCClientService.getZookeeperQuorum(server, clusterId);
    }

    /**
     * Needs no Server argument; the set of supported cluster types comes straight from the
     * delegate built in the constructor.
     */
    @Override
    public Set<ClusterTypeId> getSupportedClusterIds() {
        return defaultPCClientService.getSupportedClusterIds();
    }
}
