/*
 * Serves a cluster's configuration values by path. The context starts empty and asks
 * ClusterClientService for a value the first time its path is looked up. The server and cluster id
 * fixed at construction choose which cluster is queried, and both also take part in equality.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.HashMap;
import java.util.Objects;

public class SourceClusterConfigVarContext extends KeyValueVarContext{

    private final ClusterClientService clusterClientService;
    private final Server server;
    private final String clusterId;

    public SourceClusterConfigVarContext(ClusterClientService clusterClientService, Server server, String clusterId) {
        super(new HashMap<>());
        this.clusterClientService = clusterClientService;
        this.server = server;
        this.clusterId = clusterId;
    }

    @Override
    public Object get(Object key) {
        // config values are fetched lazily and cached on first access
        if(!containsKey(key)) {
            // The key's string form is both the stored key and the config path passed to the
            // service; a key that isn't already held triggers one service call.
            this.put(key.toString(), getConfigValue(key));
        }
        return super.get(key);
    }

    private Object getConfigValue(Object key) {
        String configPath = key.toString();
        return clusterClientService.getConfigValue(server, clusterId, configPath);
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_CLUSTER_CONFIG_VARS;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SourceClusterConfigVarContext that = (SourceClusterConfigVarContext) o;
        // Contexts with the same cached entries but a different server or cluster id are unequal.
        return Objects.equals(server, that.server) && Objects.equals(clusterId, that.clusterId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), server, clusterId);
    }

    @Override
    public boolean localVarContext() {
        return true;
    }
}
