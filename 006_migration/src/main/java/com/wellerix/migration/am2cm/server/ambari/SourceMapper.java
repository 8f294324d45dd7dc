/*
 * Static converters from source domain objects to the view types returned over REST. Each list
 * method maps every element through its single-item counterpart and keeps the input's iteration
 * order.
 */
package com.wellerix.migration.am2cm.server.ambari;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterView;
import com.wellerix.migration.am2cm.server.ambari.servers.SourceServerView;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SourceMapper {

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * methods.
     */
    private SourceMapper() {
    }

    public static List<SourceServerView> toSourceServerViews(Collection<SourceServer> sourceServers) {
        // An empty collection gives an empty list, and a null collection fails with a
        // NullPointerException from stream().
        return sourceServers.stream().map(SourceMapper::toSourceServerView).collect(Collectors.toList());
    }

    /**
     * Every connection field is copied unchanged, including the password and SSH key, so the
     * resulting view carries those credentials to whoever receives it.
     */
    public static SourceServerView toSourceServerView(SourceServer sourceServer) {
        return SourceServerView.builder()
                .id(sourceServer.getId())
                .serverUrl(sourceServer.getServerUrl())
                .username(sourceServer.getUsername())
                .password(sourceServer.getPassword())
                .sourceTypeId(sourceServer.getSourceTypeId())
                .configureSsh(sourceServer.isConfigureSsh())
                .autoConfigureSsh(sourceServer.isAutoConfigureSsh())
                .sshKey(sourceServer.getSshKey())
                .sshPort(sourceServer.getSshPort())
                .sshUser(sourceServer.getSshUser())
                .build();
    }

    public static List<SourceClusterView> toSourceClusterViews(Collection<SourceCluster> sourceClusters) {
        return sourceClusters.stream().map(SourceMapper::toSourceClusterView).collect(Collectors.toList());
    }

    /**
     * Hosts are flattened to their host names in the order getHosts returns them. A null host
     * collection would throw here.
     */
    public static SourceClusterView toSourceClusterView(SourceCluster sourceCluster) {
        return SourceClusterView.builder()
                .sourceServerId(sourceCluster.getSourceServerId())
                .clusterId(sourceCluster.getClusterId())
                .hosts(sourceCluster.getHosts()
                        .stream()
                        .map(SourceClusterHost::getHostName)
                        .collect(Collectors.toList()))
                .build();
    }

    public static List<SourceView> toSourceViews(List<Source> sources) {
        return sources.stream()
                .map(SourceMapper::toSourceView)
                .collect(Collectors.toList());
    }

    /**
     * Only the two key parts and the display name are carried over.
     */
    public static SourceView toSourceView(Source source) {
        return SourceView.builder()
                .sourceServerId(source.getSourceServerId())
                .sourceClusterId(source.getSourceClusterId())
                .name(source.getName())
                .build();
    }
}
