/*
 * Maps ManagedCluster entities to ManagedClusterView objects, for a single entity, a collection or
 * a Spring Data page. Every overload ends in the two-argument method. It takes identity, server
 * and type fields from the managed cluster, and status and provider from a separate Cluster. The
 * one-argument form passes the entity's own getCluster(), while a caller holding a freshly loaded
 * Cluster can pass that instead.
 */
package com.wellerix.migration.cma.master.core.managed_clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class ClusterMapper {

    private ClusterMapper() {
    }

    public static Page<ManagedClusterView> toManagedClusterView(Page<ManagedCluster> sources) {
        // Only the current page's content is converted; the original pageable and total element
        // count are carried over so paging metadata stays correct, e.g. page 2 of 50 entries with
        // 230 in total stays that way.
        return new PageImpl<>(toManagedClusterView(sources.getContent()), sources.getPageable(),
                sources.getTotalElements());
    }

    public static List<ManagedClusterView> toManagedClusterView(Collection<ManagedCluster> clusters) {
        return clusters.stream().map(ClusterMapper::toManagedClusterView).toList();
    }

    public static ManagedClusterView toManagedClusterView(ManagedCluster source) {
        return toManagedClusterView(source, source.getCluster());
    }

    /**
     * Calls getServer(), getClusterType() and getTypeClass() without null checks, so each of them
     * and the cluster argument must be non-null or a NullPointerException follows; typeId is the
     * enum constant's name().
     */
    public static ManagedClusterView toManagedClusterView(ManagedCluster source, Cluster cluster) {
        return ManagedClusterView.builder()
                .viewId(source.getViewId())
                .serverId(source.getServerId())
                .clusterId(source.getClusterId())
                .name(source.getName())
                .serverUrl(source.getServer().getServerUrl())
                .typeId(source.getClusterTypeId().name())
                .typeName(source.getClusterType().getName())
                .typeIcon(source.getClusterType().getSvgIcon())
                .serverIcon(source.getClusterType().getTypeClass().getServerSvgIcon())
                .status(cluster.getClusterStatus())
                .platform(source.getClusterType().getShortName())
                .provider(cluster.getClusterPlatform())
                .build();
    }
}
