/*
 * Exposes a target cluster's server context, ids and host names as key-value variables. The
 * no-argument constructor gives an empty context.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class TargetClusterVarContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String CLUSTER_HOSTS = "hosts";
    public static final String TYPE = "type";

    public TargetClusterVarContext() {
        super(new HashMap<>());
    }

    public TargetClusterVarContext(TargetCluster targetCluster) {
        // The server entry is always present, since a new TargetServerVarContext is built for it.
        // Hosts is always present as a list, empty when the cluster has no host set. Only a null
        // cluster id or server id drops its key, because toMap rejects null values.
        super(Stream.of(
                        Pair.of(SERVER, new TargetServerVarContext(targetCluster.getTargetServer())),
                        Pair.of(ID, targetCluster.getClusterId()),
                        Pair.of(SERVER_ID, targetCluster.getTargetServerId()),
                        Pair.of(CLUSTER_HOSTS, ((Set<TargetClusterHost>) Optional.ofNullable(targetCluster.getHosts()).orElse(Collections.emptySet()))
                                .stream()
                                .map(TargetClusterHost::getHostName)
                                .collect(Collectors.toList())))
                           .filter(pair -> Objects.nonNull(pair.getValue()))
                           .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return "targetClusterVars";
    }
}
