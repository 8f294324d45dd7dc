/*
 * Exposes one target cluster as variables and nests a TargetServerVarContext, built from the
 * cluster's own server, under the server key. The no-argument form gives an empty map, which
 * DefaultExpressionContext registers until a real cluster is set.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * TargetClusterVarContext
 **/
public class TargetClusterVarContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String CLUSTER_HOSTS = "hosts";
    public static final String RUNTIME_VERSION = "runtimeVersion";
    public static final String TYPE = "type";

    public TargetClusterVarContext() {
        super(new HashMap<>());
    }

    public TargetClusterVarContext(TargetCluster targetCluster) {
        // The nested server context reads the server's fields at once, so the cluster must carry a
        // non-null target server. A null host set becomes an empty list, so hosts is always
        // present. Other null values are dropped before Collectors.toMap, which rejects them.
        super(Stream.of(
                        Pair.of(SERVER, new TargetServerVarContext(targetCluster.getTargetServer())),
                        Pair.of(ID, targetCluster.getClusterId()),
                        Pair.of(SERVER_ID, targetCluster.getTargetServerId()),
                        Pair.of(CLUSTER_HOSTS, Optional.ofNullable(targetCluster.getHosts()).orElse(Collections.emptySet())
                                .stream()
                                .map(TargetClusterHost::getHostName)
                                .collect(Collectors.toList())),
                        Pair.of(RUNTIME_VERSION, targetCluster.getClouderaRuntimeVersion())
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_CLUSTER_VARS;
    }
}
