/*
 * Answers target-cluster queries for CDP_PC targets through a CpClient that talks to the Control
 * Plane. Each method builds a BasicAuthRestServer from the TargetServer and calls the client with
 * cluster type DATAHUB and the cluster id. Results are returned unchanged, except for cluster
 * services, which are mapped. Every CdpClientException is caught and rethrown as an unchecked
 * ApiException whose text starts with "Could not connect to Control Plane:" followed by the
 * client's message, so callers deal with a single exception type. The API version is never queried
 * and comes back as null. Policies are fetched with the URL and credentials passed separately
 * rather than the server object.
 */
package com.wellerix.migration.cma.commons.targets.clients;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.clients.cp.CpClient.ClusterType;
import com.wellerix.migration.cma.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultPCTargetClientService implements DefaultTargetClientService
{

    /**
     * Set once by a constructor; the service keeps no other state.
     */
    private final CpClient cpClient;

    public DefaultPCTargetClientService()
    {
        // Default wiring uses DefaultCpClient; pass a CpClient to the other constructor to replace
        // it.
        this(new DefaultCpClient());
    }

    public DefaultPCTargetClientService(final CpClient cpClient)
    {
        this.cpClient = cpClient;
    }

    @Override
    public Set<TargetTypeId> getSupportedTargetIds()
    {
        // Only CDP_PC, so this service does not overlap with the CM service's CDP_PVC_BASE and
        // CDP_PVC types.
        return Set.of(TargetTypeId.CDP_PC);
    }

    @Override
    public String getApiVersion(final TargetServer targetServer)
    {
        //API version is not needed for the CDP PC integration
        return null;
    }

    @Override
    public Set<ClusterName> getClusterNames(final TargetServer targetServer)
    {
        try
        {
            // Names are listed for DATAHUB clusters only; no other cluster type is asked for
            // anywhere in this class.
            return cpClient.getClusterNames(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB);
        }
        catch (CdpClientException e)
        {
            // Only the client's message is copied into the new exception's text. Every method
            // below follows the same pattern.
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Set<String> getHostNames(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // Returns plain host names; getHosts returns the HostInfo set for the same cluster.
            return cpClient.getClusterHostnames(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Set<HostInfo> getHosts(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getClusterHosts(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Overload that also passes hostGroupName to the client, narrowing the host lookup by host
     * group.
     */
    public Set<HostInfo> getHosts(final TargetServer targetServer, final String clusterId, final String hostGroupName)
    {
        try
        {
            return cpClient.getClusterHosts(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId, hostGroupName);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // Each Control Plane service maps to ClusterServiceInfo using its ref name, service
            // type and service link, so unlike in the CM service, the link is filled in.
            return cpClient.getClusterServices(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId)
                .stream()
                .map(service -> ClusterServiceInfo.builder()
                    .name(service.getRefName())
                    .type(service.getServiceType())
                    .link(service.getServiceLink())
                    .build())
                .collect(Collectors.toSet());
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getRuntimeVersion(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getRuntimeVersion(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getEnvironmentName(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // Environment name and cloud platform are answered here but not by the CM service;
            // both use the same DATAHUB lookup.
            return cpClient.getEnvironmentName(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterPlatform(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getCloudPlatform(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterStatus(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getClusterStatus(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Long getClusterCreationDateTime(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // The creation time is returned as the client gives it, with no conversion here.
            return cpClient.getClusterCreationDateTime(
                BasicAuthRestServerFactory.create(targetServer),
                ClusterType.DATAHUB,
                clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterManagerLink(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getClusterManagerLink(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public Map<String, String> getEndpoints(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            return cpClient.getEndpoints(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public List<Policy> getPolicies(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // The server is built once and split into URL, username and password because this
            // client call takes them separately; unlike the other calls, it passes no ClusterType.
            BasicAuthRestServer server = BasicAuthRestServerFactory.create(targetServer);
            return cpClient.getPolicies(server.getServerUrl(), server.getUsername(), server.getPassword(), clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

    @Override
    public String getClusterManagerHost(final TargetServer targetServer, final String clusterId)
    {
        try
        {
            // Host of the cluster manager for the given cluster, fetched through the same DATAHUB
            // lookup as the link above.
            return cpClient.getClusterManagerHost(BasicAuthRestServerFactory.create(targetServer), ClusterType.DATAHUB, clusterId);
        }
        catch (CdpClientException e)
        {
            throw new ApiException("Could not connect to Control Plane: %s".formatted(e.getMessage()));
        }
    }

}
