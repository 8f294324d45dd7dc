/*
 * Answers target-cluster queries for CDP_PVC_BASE and CDP_PVC targets by forwarding each one to a
 * CmClient. Each method turns the TargetServer into a new BasicAuthRestServer through
 * BasicAuthRestServerFactory. It then passes that server, with the cluster id where needed, to the
 * matching client call. No connection or result is kept between calls. Only the API version can be
 * answered without the client, and cluster services are converted into ClusterServiceInfo before
 * they are returned.
 */
package com.wellerix.migration.cma.commons.targets.clients;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DefaultCmTargetClientService implements DefaultTargetClientService
{

    /**
     * The only state, set once by a constructor and shared by every call.
     */
    private final CmClient cmClient;

    public DefaultCmTargetClientService()
    {
        // Default wiring uses DefaultCmClient; the other constructor accepts any CmClient in its
        // place.
        this(new DefaultCmClient());
    }

    public DefaultCmTargetClientService(final CmClient cmClient)
    {
        this.cmClient = cmClient;
    }

    @Override
    public Set<TargetTypeId> getSupportedTargetIds()
    {
        // Set.of gives an immutable set, so callers cannot add types to it.
        return Set.of(TargetTypeId.CDP_PVC_BASE, TargetTypeId.CDP_PVC);
    }

    @Override
    public String getApiVersion(final TargetServer targetServer)
    {
        // A non-blank API version stored on the server wins and no request is made. Null, empty or
        // whitespace-only values fall through to asking the client.
        if (StringUtils.isNotBlank(targetServer.getApiVersion()))
        {
            return targetServer.getApiVersion();
        }

        // Only reached when the server carries no usable API version; the version is then fetched
        // over the connection built from the server.
        return cmClient.getApiVersion(BasicAuthRestServerFactory.create(targetServer));
    }

    @Override
    public Set<ClusterName> getClusterNames(final TargetServer targetServer)
    {
        return cmClient.getClusterNames(BasicAuthRestServerFactory.create(targetServer));
    }

    @Override
    public Set<String> getHostNames(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getHostNames(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

    @Override
    public Set<HostInfo> getHosts(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getHosts(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }
    
    @Override
    public Set<ClusterServiceInfo> getClusterServices(final TargetServer targetServer, final String clusterId)
    {
        // Each service from the client is reduced to its name and type. No link is set here,
        // unlike in the Control Plane service, which also fills the link.
        return cmClient.getClusterServices(BasicAuthRestServerFactory.create(targetServer), clusterId)
            .stream()
            .map(service -> ClusterServiceInfo.builder()
                .name(service.getName())
                .type(service.getType())
                .build())
            .collect(Collectors.toSet());
    }

    @Override
    public String getRuntimeVersion(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getClouderaRuntimeVersion(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

    @Override
    public String getClusterStatus(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getClusterStatus(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

    @Override
    public Long getClusterCreationDateTime(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getClusterCreationDateTime(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

    @Override
    public String getClusterManagerLink(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getClusterManagerLink(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

    @Override
    public Map<String, String> getEndpoints(final TargetServer targetServer, final String clusterId)
    {
        return cmClient.getEndpoints(BasicAuthRestServerFactory.create(targetServer), clusterId);
    }

}
