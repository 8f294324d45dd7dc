/*
 * Converts domain Cluster objects into ClusterView objects, copying scalar fields unchanged and
 * rebuilding the host and service collections. toClusterViews applies toClusterView to each
 * element, and neither method keeps state, so both are static and the private constructor prevents
 * instances.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.core.clusters.services.ServiceView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterViewMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterViewMapper.class);

    private ClusterViewMapper() {
    }

    /**
     * An empty collection yields an empty list, and output order follows the collection's
     * iteration order.
     */
    public static List<ClusterView> toClusterViews(Collection<Cluster> clusters) {
        return clusters.stream()
                .map(ClusterViewMapper::toClusterView)
                .collect(Collectors.toList());
    }

    public static ClusterView toClusterView(Cluster cluster) {
        // Null hosts or services become empty lists rather than null. Hosts are reduced to their
        // names and sorted in natural order, so {"node2","node1"} becomes ["node1","node2"] in a
        // list that cannot be modified. Services keep their source order, and each is copied into
        // a ServiceView with its name, type, link and version. runtimeVersion is filled from the
        // cluster's full runtime version getter.
        return ClusterView.builder()
                .serverId(cluster.getServerId())
                .clusterId(cluster.getClusterId())
                .displayName(cluster.getDisplayName())
                .hosts(Optional.ofNullable(cluster.getHosts())
                        .orElse(Collections.emptySet())
                        .stream()
                        .map(ClusterHost::getHostName)
                        .sorted()
                        .toList())
                .services(Optional.ofNullable(cluster.getServices())
                        .stream()
                        .flatMap(Collection::stream)
                        .map(clusterService ->
                                ServiceView.builder()
                                        .name(clusterService.getServiceName())
                                        .type(clusterService.getServiceType())
                                        .link(clusterService.getServiceLink())
                                        .version(clusterService.getServiceVersion())
                                        .build())
                        .collect(Collectors.toList()))
                .environmentName(cluster.getEnvironmentName())
                .clusterPlatform(cluster.getClusterPlatform())
                .clusterStatus(cluster.getClusterStatus())
                .clusterCreationDateTime(cluster.getClusterCreationDateTime())
                .clusterManagerLink(cluster.getClusterManagerLink())
                .runtimeVersion(cluster.getClouderaRuntimeFullVersion())
                .hdfsNamespace(cluster.getHdfsNamespace())
                .build();
    }
}
