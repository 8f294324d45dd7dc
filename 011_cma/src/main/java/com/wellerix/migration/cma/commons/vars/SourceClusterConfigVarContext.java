/*
 * Fetches source cluster configuration values on demand. When a lookup misses, it asks the source
 * client service for that config path on the stored server and cluster, caches the answer in the
 * map, then returns it. The map starts empty, so only keys that are actually read ever cause a
 * call.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.HashMap;

/**
 * SourceClusterConfigVarContext
 **/
public class SourceClusterConfigVarContext extends KeyValueVarContext {

    private final SourceClientService sourceClientService;
    private final SourceServer sourceServer;
    private final String clusterId;

    public SourceClusterConfigVarContext(SourceClientService sourceClientService,
                                         SourceServer sourceServer, String clusterId) {
        super(new HashMap<>());
        this.sourceClientService = sourceClientService;
        this.sourceServer = sourceServer;
        this.clusterId = clusterId;
    }

    @Override
    public Object get(Object key) {
        // Each key is fetched once and later reads hit the cache. The key must be non-null, since
        // toString is called on it.
        if (!this.containsKey(key)) {
            this.put(key.toString(), getConfigValue(key));
        }
        return super.get(key);
    }

    private Object getConfigValue(Object key) {
        String configPath = key.toString();

        return sourceClientService.getConfigValue(sourceServer,
                clusterId, configPath);
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_CLUSTER_CONFIG_VARS;
    }
}
