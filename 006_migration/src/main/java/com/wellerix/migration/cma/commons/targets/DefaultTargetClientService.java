/*
 * Answers questions about a target server by converting each TargetServer with RestServerHelper
 * into the client's server description and passing the call to the CmClient. The CmClient is the
 * only state held, and each method converts the server again on every call. Only the API version
 * can be answered without the client.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.clients.RestServerHelper;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DefaultTargetClientService implements TargetClientService {
    private final CmClient cmClient;

    public DefaultTargetClientService(CmClient cmClient) {
        this.cmClient = cmClient;
    }

    @Override
    public String getApiVersion(TargetServer targetServer) {
        // A stored non-blank API version is returned directly and skips the client lookup. A null,
        // empty or whitespace value falls through to asking the client.
        if (StringUtils.isNotBlank(targetServer.getApiVersion())) {
            return targetServer.getApiVersion();
        }
        return cmClient.getApiVersion(RestServerHelper.toRestServer(targetServer));
    }

    @Override
    public Set<String> getClusterNames(TargetServer targetServer) {
        return cmClient.getClusterNames(RestServerHelper.toRestServer(targetServer));
    }

    @Override
    public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
        return cmClient.getHostNames(RestServerHelper.toRestServer(targetServer), clusterId);
    }

    @Override
    public Set<String> getClusterServices(TargetServer targetServer, String clusterId) {
        // Keeps only each service's type. Several services of the same type collapse into one
        // entry of the returned set.
        return cmClient.getClusterServices(RestServerHelper.toRestServer(targetServer), clusterId)
                .stream().map(ServicesResponse.Service::getType)
                .collect(Collectors.toSet());
    }

    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
        // Delegates to the client's runtime-version query for the given cluster on this server.
        return cmClient.getClouderaRuntimeVersion(RestServerHelper.toRestServer(targetServer), clusterId);
    }
}
