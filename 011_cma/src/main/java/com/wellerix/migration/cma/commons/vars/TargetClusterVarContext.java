/*
 * Builds the "targetClusterVars" context for one target cluster: a nested TargetServerVarContext
 * under "server", ids, the hosts both as HostInfo objects with hostname and ip and as plain
 * hostnames, a master hostname taken from the cluster manager link, version, environment and
 * platform values, and three platform flags worked out by ClusterPlatformUtils. As in the other
 * contexts, keys with null values are left out. The no-argument constructor gives an empty
 * context, which DefaultExpressionContext uses as its default.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.utils.ClusterPlatformUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import static org.apache.commons.lang3.tuple.Pair.of;

public class TargetClusterVarContext extends KeyValueVarContext {

    public static final String SERVER = "server";
    public static final String ID = "id";
    public static final String SERVER_ID = "serverId";
    public static final String CLUSTER_HOSTS = "hosts";
    public static final String CLUSTER_HOSTNAMES = "hostnames";
    public static final String MASTER_HOSTNAME = "master_hostname";
    public static final String RUNTIME_VERSION = "runtimeVersion";
    public static final String ENVIRONMENT_NAME = "environmentName";
    public static final String CLUSTER_PLATFORM = "clusterPlatform";
    public static final String IS_PUBLIC_CLOUD_PLATFORM = "isPublicCloudPlatform";
    public static final String IS_PRIVATE_CLOUD_PLATFORM = "isPrivateCloudPlatform";
    public static final String IS_ON_PREM_PLATFORM = "isOnPremPlatform";
    public static final String TYPE = "type";

    public TargetClusterVarContext() {
        super(new HashMap<>());
    }

    /**
     * The cluster's target server must be non-null, since TargetServerVarContext calls its getters
     * straight away.
     */
    public TargetClusterVarContext(TargetCluster targetCluster) {
        // A null host set is read as empty, so "hosts" and "hostnames" are always present,
        // possibly as empty lists. "master_hostname" is computed only for a non-empty cluster
        // manager link and is otherwise null and so dropped, like every other null value, because
        // Collectors.toMap rejects nulls.
        super(
            Stream.of(
                of(SERVER, new TargetServerVarContext(targetCluster.getTargetServer())),
                of(ID, targetCluster.getClusterId()),
                of(SERVER_ID, targetCluster.getTargetServerId()),
                of(
                    CLUSTER_HOSTS,
                    Optional.ofNullable(targetCluster.getHosts())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(
                            targetClusterHost ->
                                HostInfo.builder()
                                    .hostname(targetClusterHost.getHostName())
                                    .ip(targetClusterHost.getIp())
                                    .build()
                        )
                        .collect(Collectors.toList())
                ),
                of(
                    CLUSTER_HOSTNAMES,
                    Optional.ofNullable(targetCluster.getHosts())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(TargetClusterHost::getHostName)
                        .collect(Collectors.toList())
                ),
                of(
                    MASTER_HOSTNAME,
                    // host part of the cluster manager link, e.g. "scheme://host:port/..."
                    StringUtils.isNotEmpty(targetCluster.getClusterManagerLink()) ?
                    masterHostOf(targetCluster.getClusterManagerLink()) : null
                ),
                of(RUNTIME_VERSION, targetCluster.getClouderaRuntimeVersion()),
                of(ENVIRONMENT_NAME, targetCluster.getEnvironmentName()),
                of(CLUSTER_PLATFORM, targetCluster.getClusterPlatform()),
                of(IS_PUBLIC_CLOUD_PLATFORM, ClusterPlatformUtils.isPublicCloudPlatform(targetCluster)),
                of(IS_PRIVATE_CLOUD_PLATFORM, ClusterPlatformUtils.isPrivateCloudPlatform(targetCluster)),
                of(IS_ON_PREM_PLATFORM, ClusterPlatformUtils.isOnPremPlatform(targetCluster))
            )
                .filter(pair -> Objects.nonNull(pair.getValue()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_CLUSTER_VARS;
    }

    private static String masterHostOf(String link) {
        String[] parts = link.split("/+");
        String hostPort = parts.length > 1 ? parts[1] : parts.length == 1 ? parts[0] : null;
        return StringUtils.substringBefore(hostPort, ":");
    }
}
