/*
 * Exposes one source cluster's ids, version fields and host names, together with its server
 * context and config context, as named key-value variables. The assembled map is handed to
 * KeyValueVarContext.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

public class SourceClusterVarsContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String HOSTS = "hosts";
    public static final String SOURCE_VERSION = "sourceVersion";
    public static final String CLUSTER_CONFIGS = "configs";
    public static final String SOURCE_RUNTIME_VERSION = "sourceRuntimeVersion";

    public SourceClusterVarsContext(SourceCluster sourceCluster,
                                    SourceServerVarsContext sourceServerVarsContext,
                                    SourceClusterConfigVarContext configs) {
        // Entries with a null value are dropped before collecting, because Collectors.toMap throws
        // NullPointerException on null values; a cluster without a runtime version simply has no
        // sourceRuntimeVersion key. Hosts is always present: a null host list becomes an empty
        // list of names.
        super(Stream.of(Pair.of(SERVER, sourceServerVarsContext),
                        Pair.of(ID, sourceCluster.getClusterId()),
                        Pair.of(SERVER_ID, sourceCluster.getSourceServerId()),
                        Pair.of(HOSTS, ((List<SourceClusterHost>) Optional.ofNullable(sourceCluster.getHosts()).orElse(Collections.emptyList()))
                                .stream()
                                .map(SourceClusterHost::getHostName)
                                .collect(Collectors.toList())),
                        Pair.of(SOURCE_VERSION, sourceCluster.getSourceVersion()),
                        Pair.of(CLUSTER_CONFIGS, configs),
                        Pair.of(SOURCE_RUNTIME_VERSION, sourceCluster.getRuntimeVersion()))
                        .filter(pair -> Objects.nonNull(pair.getValue()))
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return "sourceClusterVars";
    }
}
