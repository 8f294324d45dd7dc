/*
 * Flattens one cluster into named variables under sourceClusterVars. A server context and a config
 * context are nested as values, so their entries are reachable through this one map. Plain fields
 * are read from the cluster once, at construction, while the nested config context fetches its
 * values when looked up.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class SourceClusterVarsContext extends KeyValueVarContext {

    /**
     * These strings, not the constant names, are the variable keys; sourceRuntimeVersion and
     * runtimeVersion are filled from two different cluster getters.
     */
    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String HOSTS = "hosts";
    public static final String SOURCE_VERSION = "sourceVersion";
    public static final String CLUSTER_CONFIGS = "configs";
    public static final String SOURCE_RUNTIME_VERSION = "sourceRuntimeVersion";
    public static final String IS_KERBERIZED = "isKerberized";
    public static final String TYPE = "type";
    public static final String RUNTIME_VERSION = "runtimeVersion";
    public static final String ENVIRONMENT_NAME = "environmentName";
    public static final String CLUSTER_PLATFORM = "clusterPlatform";

    public SourceClusterVarsContext(Cluster cluster,
                                    SourceServerVarsContext sourceServerVarsContext,
                                    SourceClusterConfigVarContext configs) {
        // Collectors.toMap throws on null values, so the filter drops absent fields instead of
        // storing null, and the keys must stay distinct. Null hosts become an empty list and a
        // null kerberized flag becomes false, so hosts and isKerberized are always present. Each
        // host contributes its host name, so two hosts give a two-element list. The cluster and
        // its getClusterTypeId() must be non-null, since name() is called on the type, which
        // stores the enum constant's name as text.
        super(Stream.of(
                        Pair.of(SERVER, sourceServerVarsContext),
                        Pair.of(ID, cluster.getClusterId()),
                        Pair.of(SERVER_ID, cluster.getServerId()),
                        Pair.of(HOSTS, Optional.ofNullable(cluster.getHosts()).orElse(Collections.emptySet()).stream().map(ClusterHost::getHostName).toList()),
                        Pair.of(TYPE, cluster.getClusterTypeId().name()),
                        Pair.of(SOURCE_VERSION, cluster.getSourceVersion()),
                        Pair.of(CLUSTER_CONFIGS, configs),
                        Pair.of(SOURCE_RUNTIME_VERSION, cluster.getRuntimeVersion()),
                        Pair.of(IS_KERBERIZED, Optional.ofNullable(cluster.getKerberized()).orElse(false)),
                        Pair.of(RUNTIME_VERSION, cluster.getClouderaRuntimeVersion()),
                        Pair.of(ENVIRONMENT_NAME, cluster.getEnvironmentName()),
                        Pair.of(CLUSTER_PLATFORM, cluster.getClusterPlatform())
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_CLUSTER_VARS;
    }
}
