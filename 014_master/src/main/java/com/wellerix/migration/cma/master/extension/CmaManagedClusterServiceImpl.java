/*
 * Adapts the core managed cluster service to the extension runtime's CmaManagedClusterService by
 * converting each ManagedCluster into a CmaManagedCluster DTO. A lookup by view id returns an
 * empty Optional for a null id or when ManagedClusterNotFoundException is thrown; other exceptions
 * propagate. The conversion copies identity fields directly and turns a missing server into a null
 * URL and a missing cluster into a null version.
 */
package com.wellerix.migration.cma.master.extension;

import com.wellerix.migration.cma.extensions.runtime.managed_cluster.CmaManagedCluster;
import com.wellerix.migration.cma.extensions.runtime.managed_cluster.CmaManagedClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.sources.ManagedClusterNotFoundException;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class CmaManagedClusterServiceImpl implements CmaManagedClusterService {

    private final ManagedClusterService managedClusterService;

    @Override
    public List<CmaManagedCluster> getManagedClusters() {
        return managedClusterService.getManagedClusters().stream()
                .map(this::toDto)
                .toList();
    }

    @Override
    public Optional<CmaManagedCluster> getManagedCluster(String viewId) {
        if (viewId == null) {
            return Optional.empty();
        }
        try {
            // A null viewId never reaches the core service because of the check above.
            return Optional.of(toDto(managedClusterService.getManagedCluster(viewId)));
        } catch (ManagedClusterNotFoundException e) {
            return Optional.empty();
        }
    }

    private CmaManagedCluster toDto(ManagedCluster mc) {
        return CmaManagedCluster.builder()
                .viewId(mc.getViewId())
                .serverId(mc.getServerId())
                .clusterId(mc.getClusterId())
                .name(mc.getName())
                .serverUrl(Optional.ofNullable(mc.getServer())
                        .map(Server::getServerUrl)
                        .orElse(null))
                .cdpVersion(resolveCdpVersion(mc.getCluster()))
                .build();
    }

    /**
     * Prefers the cluster's current version and falls back to its source version, treating blank
     * strings as missing. Example: current " " and source "x" gives "x"; both null or blank gives
     * null.
     */
    private static String resolveCdpVersion(Cluster cluster) {
        if (cluster == null) {
            return null;
        }
        String current = cluster.getCurrentVersion();
        if (current != null && !current.isBlank()) {
            return current;
        }
        String source = cluster.getSourceVersion();
        return (source != null && !source.isBlank()) ? source : null;
    }
}
