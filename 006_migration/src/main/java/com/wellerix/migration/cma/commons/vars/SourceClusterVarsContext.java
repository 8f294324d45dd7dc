/*
 * Exposes one source cluster as named variables, nesting the server's variable context under the
 * server key and the lazily loaded cluster config context under the configs key. Entries are built
 * as key-value pairs, null values are dropped, and the rest are collected into the map given to
 * the parent.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * SourceClusterVarsContext
 **/
public class SourceClusterVarsContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String HOSTS = "hosts";
    public static final String SOURCE_VERSION = "sourceVersion";
    public static final String CLUSTER_CONFIGS = "configs";
    public static final String SOURCE_RUNTIME_VERSION = "sourceRuntimeVersion";
    public static final String IS_KERBERIZED = "isKerberized";

    public SourceClusterVarsContext(SourceCluster sourceCluster, SourceServerVarsContext sourceServerVarsContext,
                                    SourceClusterConfigVarContext configs) {
        // Collectors.toMap throws on null values, hence the nonNull filter; a null cluster id or
        // version simply leaves that key absent. hosts and isKerberized are never dropped, because
        // a null host collection becomes an empty list and a null kerberized flag becomes false.
        super(Stream.of(
                        Pair.of(SERVER, sourceServerVarsContext),
                        Pair.of(ID, sourceCluster.getClusterId()),
                        Pair.of(SERVER_ID, sourceCluster.getSourceServerId()),
                        Pair.of(HOSTS, Optional.ofNullable(sourceCluster.getHosts()).orElse(Collections.emptyList())
                                .stream()
                                .map(SourceClusterHost::getHostName)
                                .collect(Collectors.toList())),
                        Pair.of(SOURCE_VERSION, sourceCluster.getSourceVersion()),
                        Pair.of(CLUSTER_CONFIGS, configs),
                        Pair.of(SOURCE_RUNTIME_VERSION, sourceCluster.getRuntimeVersion()),
                        Pair.of(IS_KERBERIZED, Optional.ofNullable(sourceCluster.getKerberized()).orElse(false))
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_CLUSTER_VARS;
    }
}
