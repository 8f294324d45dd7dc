/*
 * Static conversions from source domain entities to the view objects that the REST resources
 * return, with one method for a single item and one for a collection of each kind.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterView;
import com.wellerix.migration.am2cm.server.ambari.servers.SourceServerView;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SourceMapper {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private SourceMapper() {
    }

    /**
     * An empty collection gives an empty list; the result keeps the input's iteration order.
     */
    public static List<SourceServerView> toSourceServerViews(Collection<SourceServer> sourceServers) {
        return sourceServers.stream()
                .map(SourceMapper::toSourceServerView)
                .collect(Collectors.toList());
    }

    /**
     * The view is filled with id, URL, username and source type only; the password held on
     * SourceServer is not copied, so views built here do not carry it.
     */
    public static SourceServerView toSourceServerView(SourceServer sourceServer) {
        return SourceServerView.builder()
                .id(sourceServer.getId())
                .serverUrl(sourceServer.getServerUrl())
                .username(sourceServer.getUsername())
                .sourceTypeId(sourceServer.getSourceTypeId())
                .build();
    }

    public static List<SourceClusterView> toSourceClusterViews(Collection<SourceCluster> sourceClusters) {
        return sourceClusters.stream()
                .map(SourceMapper::toSourceClusterView)
                .collect(Collectors.toList());
    }

    /**
     * Hosts are reduced to their host names in list order; getHosts() must return a collection,
     * since a null one would throw NullPointerException at stream().
     */
    public static SourceClusterView toSourceClusterView(SourceCluster sourceCluster) {
        return SourceClusterView.builder()
                .sourceServerId(sourceCluster.getSourceServerId())
                .clusterId(sourceCluster.getClusterId())
                .hosts(sourceCluster.getHosts().stream()
                        .map(SourceClusterHost::getHostName)
                        .collect(Collectors.toList()))
                .build();
    }
}
