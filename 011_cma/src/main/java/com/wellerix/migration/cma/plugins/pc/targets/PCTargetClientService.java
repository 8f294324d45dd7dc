/*
 * Answers Control Plane queries about target clusters as a TargetClientService plugin: cluster
 * names, hosts, services, runtime version, environment, platform, status, creation time, manager
 * link, endpoints and replication policies. Each query except getApiVersion is delegated to one
 * DefaultPCTargetClientService built around the injected PCCpClient. Each delegating method
 * catches CdpClientException and rethrows it as an ApiException prefixed with "Could not connect
 * to Control Plane", so callers handle one exception type whichever query failed. Only the
 * original message text is carried over.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.clients.DefaultPCTargetClientService;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class PCTargetClientService extends BasePluginService implements TargetClientService, PluginService {
    /**
     * A single delegate, created once in the constructor and used by every query. This class adds
     * no state of its own.
     */
    private final DefaultPCTargetClientService defaultPCTargetClientService;

    public PCTargetClientService(PluginDetailsProvider pluginDetailsProvider, PCCpClient pcCpClient) {
        super(pluginDetailsProvider);

        // Built directly rather than injected, so it always wraps exactly the PCCpClient given
        // here.
        defaultPCTargetClientService = new DefaultPCTargetClientService(pcCpClient);
    }

    /**
     * Returns null without contacting the target, so callers must cope with a missing API version.
     */
    @Override
    public String getApiVersion(TargetServer targetServer) {
        return null;
    }

    /**
     * Set of cluster names as the delegate reports them. A CdpClientException message such as
     * "timeout" becomes "Could not connect to Control Plane: timeout".
     */
    @Override
    public Set<ClusterName> getClusterNames(TargetServer targetServer) {
        try {
            return defaultPCTargetClientService.getClusterNames(targetServer);
        } catch (CdpClientException e) {
            // The CdpClientException is not attached as the cause; only its message reaches the
            // ApiException.
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Host names of one cluster, identified by clusterId, with the same exception translation.
     */
    @Override
    public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getHostNames(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Host details rather than bare names for the whole cluster; the overload below narrows them
     * to one host group.
     */
    @Override
    public Set<HostInfo> getHosts(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getHosts(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    public Set<HostInfo> getHosts(TargetServer targetServer, String clusterId, String hostGroupName) {
        try {
            return defaultPCTargetClientService.getHosts(targetServer, clusterId, hostGroupName);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Service descriptions of the cluster, passed through unchanged from the delegate.
     */
    @Override
    public Set<ClusterServiceInfo> getClusterServices(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getClusterServices(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Runtime version string of the cluster as the delegate reads it from the Control Plane.
     */
    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getRuntimeVersion(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Name of the environment that holds the cluster, returned as the delegate gives it.
     */
    @Override
    public String getEnvironmentName(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getEnvironmentName(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Platform string of the cluster, with no parsing or checks applied here.
     */
    @Override
    public String getClusterPlatform(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getClusterPlatform(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Status string of the cluster as reported; it is not interpreted or mapped here.
     */
    @Override
    public String getClusterStatus(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getClusterStatus(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * The boxed Long is returned as is, so a null from the delegate reaches the caller unchanged.
     */
    @Override
    public Long getClusterCreationDateTime(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getClusterCreationDateTime(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Cluster manager link, returned without any URL rewriting, unlike the Knox proxy handling
     * elsewhere.
     */
    @Override
    public String getClusterManagerLink(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getClusterManagerLink(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Endpoint map as the delegate built it; keys and values are not normalised here.
     */
    @Override
    public Map<String, String> getEndpoints(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getEndpoints(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Replication Manager policy models from the CDP client library, passed through unchanged.
     */
    @Override
    public List<Policy> getPolicies(TargetServer targetServer, String clusterId) {
        try {
            return defaultPCTargetClientService.getPolicies(targetServer, clusterId);
        } catch (CdpClientException e) {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }
}
