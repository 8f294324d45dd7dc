/*
 * Puts the source and target services behind one cluster API and dispatches on the type label that
 * ClusterMapper writes into each view. Listing merges keyword matches from both sides into one
 * list. Deletion forwards to the matching service. Refresh re-reads the cluster state and maps it
 * together with its entity. Each public method runs in a transaction, so the reads and writes of
 * one call share it.
 */
package com.wellerix.migration.cma.core.cluster;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.core.sources.SourceService;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.sources.servers.SourceServerService;
import com.wellerix.migration.cma.core.targets.TargetService;
import com.wellerix.migration.cma.core.targets.clusters.TargetClusterService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClusterService {
    private final SourceService sourceService;
    private final TargetService targetService;
    private final TargetClusterService targetClusterService;
    private final SourceClusterService sourceClusterService;
    private final SourceServerService sourceServerService;

    public ClusterService(SourceService sourceService, TargetService targetService,
                          TargetClusterService targetClusterService, SourceClusterService sourceClusterService,
                          SourceServerService sourceServerService) {
        this.sourceService = sourceService;
        this.targetService = targetService;
        this.targetClusterService = targetClusterService;
        this.sourceClusterService = sourceClusterService;
        this.sourceServerService = sourceServerService;
    }

    @Transactional
    public List<ClusterView> getClusters(String keyword) {
        List<ClusterView> clusterViews = sourceService.findByKeyword(keyword)
                .stream()
                .map(ClusterMapper::toClusterView)
                .collect(Collectors.toList());
        // Targets are searched with the same keyword, null included.
        List<ClusterView> targetClusterViews = targetService.findByKeyword(keyword).stream()
                .map(ClusterMapper::toClusterView)
                .collect(Collectors.toList());
        clusterViews.addAll(targetClusterViews);
        return clusterViews;
    }

    @Transactional
    public void deleteCluster(String type, Long serverId, String clusterId) {
        // The match is exact and case-sensitive: "source" is rejected, and a null type throws a
        // NullPointerException before any branch runs.
        if (type.equals("Source")) {
            sourceService.deleteSource(serverId, clusterId);
        } else if (type.equals("Destination")) {
            targetService.deleteTarget(serverId, clusterId);
        } else {
            // Any other label, for example "Cluster", ends the call here without touching either
            // service.
            throw new ValidationException("Non existing cluster type: %s ".formatted(type));
        }
    }

    @Transactional
    public ClusterView refreshCluster(String type, Long serverId, String clusterId) {
        if (type.equals("Source")) {
            Source source = sourceService.getSource(serverId, clusterId);
            // Source refresh needs the server entity loaded separately and the cluster id, while
            // target refresh takes the target entity alone.
            SourceServer sourceServer = sourceServerService.getSourceServer(serverId);
            SourceCluster sourceCluster = sourceClusterService.refreshSourceCluster(sourceServer, clusterId);
            // The refreshed cluster is passed in explicitly, so status and provider reflect the
            // new state rather than the cluster already attached to the source.
            return ClusterMapper.toClusterView(source, sourceCluster);
        } else if (type.equals("Destination")) {
            Target target = targetService.getTarget(serverId, clusterId);
            TargetCluster targetCluster = targetClusterService.refreshTargetCluster(target);
            // The same applies here: the view's status and provider come from the refreshed target
            // cluster.
            return ClusterMapper.toClusterView(target, targetCluster);
        } else {
            // Unknown labels are rejected the same way as in deleteCluster.
            throw new ValidationException("Non existing cluster type: %s ".formatted(type));
        }
    }

}
