/*
 * Flattens source and target domain objects into one ClusterView shape, so both kinds can be
 * listed side by side. Each kind has two overloads. One reads the cluster from the entity itself.
 * The other takes a cluster from the caller, such as a freshly refreshed one, and reads status and
 * provider from it while every other field comes from the entity. The type label "Source" or
 * "Destination" is the value ClusterService matches on for delete and refresh.
 */
package com.wellerix.migration.cma.core.cluster;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

public class ClusterMapper {
    public static ClusterView toClusterView(Source source) {
        // Uses the entity's own cluster; if it is null, reading its status throws a
        // NullPointerException.
        return toClusterView(source, source.getSourceCluster());
    }

    public static ClusterView toClusterView(Source source, SourceCluster sourceCluster) {
        return ClusterView.builder()
                .viewId(source.getViewId())
                .serverId(source.getSourceServerId())
                .clusterId(source.getSourceClusterId())
                .name(source.getName())
                .serverUrl(source.getSourceServer().getServerUrl())
                .typeId(source.getSourceTypeId().name())
                .typeName(source.getSourceType().getName())
                .typeIcon(source.getSourceType().getSvgIcon())
                .serverIcon(source.getSourceType().getTypeClass().getServerSvgIcon())
                .type("Source")
                .status(sourceCluster.getClusterStatus())
                .platform(source.getSourceType().getShortName())
                .provider(sourceCluster.getClusterPlatform())
                .build();
    }

    public static ClusterView toClusterView(Target target) {
        return toClusterView(target, target.getTargetCluster());
    }

    public static ClusterView toClusterView(Target target, TargetCluster targetCluster) {
        return ClusterView.builder()
                .serverId(target.getTargetServerId())
                .clusterId(target.getTargetClusterId())
                .viewId(target.getViewId())
                .serverUrl(target.getTargetServer().getServerUrl())
                .name(target.getName())
                .typeId(target.getTargetTypeId().name())
                .typeName(target.getTargetType().getName())
                .typeIcon(target.getTargetType().getSvgIcon())
                .serverIcon(target.getTargetType().getServer().getSvgIcon())
                .type("Destination")
                .status(targetCluster.getClusterStatus())
                .platform(target.getTargetType().getShortName())
                .provider(targetCluster.getClusterPlatform())
                .build();
    }
}
