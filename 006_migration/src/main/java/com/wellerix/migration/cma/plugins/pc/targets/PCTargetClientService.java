/*
 * Answers target-side queries for public cloud migrations. It converts the TargetServer into a
 * REST server description and asks the Control Plane client about the target's datalake clusters.
 * Cluster names, services, runtime version and environment name are served only for the public
 * cloud data or workload migration transition types; every other type raises ApiException. Host
 * names are always an empty set and the API version is always null. No method keeps state between
 * calls; each reads only its arguments and the injected clients.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.migration.cma.commons.clients.RestServerHelper;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;

import java.util.Collections;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class PCTargetClientService extends BasePluginService implements TargetClientService, PluginService {

    private final Context context;
    private final PCCpClient pcCpClient;

    public PCTargetClientService(PluginDetailsProvider pluginDetailsProvider, Context context, PCCpClient pcCpClient) {
        super(pluginDetailsProvider);
        this.context = context;
        this.pcCpClient = pcCpClient;
    }

    @Override
    public String getApiVersion(TargetServer targetServer) {
        // No API version is reported for these targets, so callers must accept null here.
        return null;
    }

    @Override
    public Set<String> getClusterNames(TargetServer targetServer) {
        try {
            // Both public cloud transition types share the same datalake lookup. Any other type
            // skips the try body and reaches the unsupported-type exception below.
            if (targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION ||
                    targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
                return pcCpClient.getDatalakeClusterNames(RestServerHelper.toRestServer(targetServer));
            }
        } catch (CdpClientException e) {
            // Only the client's message text is carried into the ApiException, so callers see a
            // connection error rather than a CdpClientException.
            throw new ApiException(String.format("Could not connect to Control Plane: %s", e.getMessage()));
        }

        // Reached only when the transition type check above fails; the type id is formatted into
        // the message.
        throw new ApiException(String.format("TransitionType %s is not supported!", targetServer.getTransitionTypeId()));
    }

    @Override
    public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
        // Host listing is not offered for these targets; the result is empty whatever clusterId is
        // given.
        return Collections.emptySet();
    }

    @Override
    public Set<String> getClusterServices(TargetServer targetServer, String clusterId) {
        // Same type gate as getClusterNames, but there is no catch here, so client failures reach
        // the caller unchanged.
        if (targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION ||
                targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            // Services are always read from the DATALAKE cluster type, with clusterId naming the
            // datalake.
            return pcCpClient.getClusterServices(RestServerHelper.toRestServer(targetServer),
                    CpClient.ClusterType.DATALAKE, clusterId);
        }

        throw new ApiException(String.format("TransitionType %s is unsupported!",
                targetServer.getTransitionTypeId()));
    }

    @Override
    public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
        if (targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION ||
                targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            // Looks up the runtime version of the datalake named by clusterId.
            return pcCpClient.getRuntimeVersion(RestServerHelper.toRestServer(targetServer),
                    CpClient.ClusterType.DATALAKE, clusterId);
        }

        throw new ApiException(String.format("TransitionType %s is unsupported!",
                targetServer.getTransitionTypeId()));
    }

    @Override
    public String getEnvironmentName(TargetServer targetServer, String clusterId) {
        if (targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION ||
                targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            // Resolves the environment that the datalake named by clusterId belongs to.
            return pcCpClient.getEnvironmentName(RestServerHelper.toRestServer(targetServer),
                    CpClient.ClusterType.DATALAKE, clusterId);
        }

        throw new ApiException(String.format("TransitionType %s is unsupported!",
                targetServer.getTransitionTypeId()));
    }
}
