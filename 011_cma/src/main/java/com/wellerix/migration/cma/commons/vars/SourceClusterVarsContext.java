/*
 * Presents one source cluster as a key-value var context named "sourceClusterVars". The caller
 * builds the server and config contexts and passes them in, so expressions can walk from this
 * context into "server" and "configs". Keys whose value is null are left out of the map rather
 * than stored as null.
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

import static org.apache.commons.lang3.tuple.Pair.of;

public class SourceClusterVarsContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String HOSTS = "hosts";
    public static final String SOURCE_VERSION = "sourceVersion";
    public static final String CLUSTER_CONFIGS = "configs";
    public static final String SOURCE_RUNTIME_VERSION = "sourceRuntimeVersion";
    public static final String IS_KERBERIZED = "isKerberized";
    public static final String TYPE = "type";

    public SourceClusterVarsContext(SourceCluster sourceCluster, SourceServerVarsContext sourceServerVarsContext, SourceClusterConfigVarContext sourceClusterConfigVarContext) {
        // The null filter is needed because Collectors.toMap throws NullPointerException on a null
        // value. sourceTypeId must be set, since name() is called on it before filtering; "hosts"
        // and "isKerberized" are always present, as a missing host list becomes an empty list and
        // a missing flag becomes false.
        super(Stream.of(
                        of(SERVER, sourceServerVarsContext),
                        of(ID, sourceCluster.getClusterId()),
                        of(SERVER_ID, sourceCluster.getSourceServerId()),
                        of(HOSTS, Optional.ofNullable(sourceCluster.getHosts()).orElse(Collections.emptyList())
                                .stream()
                                .map(SourceClusterHost::getHostName)
                                .collect(Collectors.toList())),
                        of(TYPE, sourceCluster.getSourceTypeId().name()),
                        of(SOURCE_VERSION, sourceCluster.getSourceVersion()),
                        of(CLUSTER_CONFIGS, sourceClusterConfigVarContext),
                        of(SOURCE_RUNTIME_VERSION, sourceCluster.getRuntimeVersion()),
                        of(IS_KERBERIZED, Optional.ofNullable(sourceCluster.getKerberized()).orElse(false))
                )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_CLUSTER_VARS;
    }

}
