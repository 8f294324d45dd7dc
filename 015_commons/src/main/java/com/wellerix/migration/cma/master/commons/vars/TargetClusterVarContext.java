/*
 * Exposes a target cluster as the targetClusterVars map. It holds a nested server context, the
 * ids, host details, the master host name parsed from the cluster manager link, the runtime,
 * environment and platform values, and three platform flags. The no-argument constructor gives an
 * empty map. Null values are filtered out before Collectors.toMap, which would otherwise throw, so
 * absent data means an absent key.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.utils.ClusterPlatformUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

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

    public TargetClusterVarContext(Cluster cluster) {
        // The cluster's server is wrapped at once in a TargetServerVarContext, whose constructor
        // calls getters on it, so getServer() must not return null. Hosts and hostnames fall back
        // to an empty set when getHosts() is null, so both keys are always present, possibly as
        // empty lists. The three platform flags are boxed booleans and are always present too.
        super(
            Stream.of(
                Pair.of(SERVER, new TargetServerVarContext(cluster.getServer())),
                Pair.of(ID, cluster.getClusterId()),
                Pair.of(SERVER_ID, cluster.getServerId()),
                Pair.of(CLUSTER_HOSTS, Optional.ofNullable(cluster.getHosts())
                        .orElse(Collections.emptySet()).stream()
                        .map(
                            targetClusterHost -> HostInfo.builder()
                                .hostname(targetClusterHost.getHostName())
                                .ip(targetClusterHost.getIp())
                                .build()
                        )
                        .collect(Collectors.toList())
                ),
                Pair.of(CLUSTER_HOSTNAMES, Optional.ofNullable(cluster.getHosts())
                    .orElse(Collections.emptySet()).stream()
                    .map(ClusterHost::getHostName)
                    .collect(Collectors.toList())
                ),
                // Host of the segment after the scheme separator of the cluster manager link
                Pair.of(MASTER_HOSTNAME, StringUtils.isNotEmpty(cluster.getClusterManagerLink()) ? masterHostOf(cluster.getClusterManagerLink()) : null),
                Pair.of(RUNTIME_VERSION, cluster.getClouderaRuntimeVersion()),
                Pair.of(ENVIRONMENT_NAME, cluster.getEnvironmentName()),
                Pair.of(CLUSTER_PLATFORM, cluster.getClusterPlatform()),
                Pair.of(IS_PUBLIC_CLOUD_PLATFORM, Boolean.valueOf(ClusterPlatformUtils.isPublicCloudPlatform(cluster))),
                Pair.of(IS_PRIVATE_CLOUD_PLATFORM, Boolean.valueOf(ClusterPlatformUtils.isPrivateCloudPlatform(cluster))),
                Pair.of(IS_ON_PREM_PLATFORM, Boolean.valueOf(ClusterPlatformUtils.isOnPremPlatform(cluster)))
            ).filter(p -> Objects.nonNull(p.getValue()))
            .collect(Collectors.toMap(
                Pair::getKey,
                Pair::getValue
            )));
    }

    @Override
    public String getVarName() {
        return "targetClusterVars";
    }

    private static String masterHostOf(String link) {
        String[] parts = link.split("/+");
        String hostPort = parts.length > 1 ? parts[1] : parts.length == 1 ? parts[0] : null;
        return StringUtils.substringBefore(hostPort, ":");
    }
}
