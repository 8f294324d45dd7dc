/*
 * Builds, reads and deletes stored Ambari cluster records, pulling cluster names, host names and
 * stack versions from a live Ambari server through AmbariClient. Creation queries the server once
 * per cluster, assembles the entity with its hosts and two version labels, and saves it. A version
 * label is the stack name joined to its major version, such as HDP3. Deleting by server first
 * clears the reference that related CM clusters hold to these rows.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters;

import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.client.model.stacks.ClusterStackVersion;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterHost;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariClusterPK;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AmbariClusterService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AmbariClusterService.class);
    /**
     * These labels are compared against stack plus major version concatenated as strings, not
     * parsed.
     */
    private static final String HDP2 = "HDP2";
    private static final String HDP3 = "HDP3";
    private static final String HDP7 = "HDP7";
    private static final String INSTALLED = "INSTALLED";
    private static final String CURRENT = "CURRENT";
    private final AmbariClusterRepository ambariClusterRepository;
    private final AmbariClient ambariClient;

    public AmbariClusterService(AmbariClusterRepository ambariClusterRepository, AmbariClient ambariClient) {
        this.ambariClusterRepository = ambariClusterRepository;
        this.ambariClient = ambariClient;
    }

    /**
     * Fetches every cluster name from the server, then creates a record for each through the
     * overload below.
     */
    @Transactional
    public List<AmbariCluster> createAmbariClusters(AmbariServer ambariServer) {
        return createAmbariClusters(ambariServer, ambariClient.getAmbariClusterNames(ambariServer));
    }

    /**
     * Each name becomes one saved entity whose hosts repeat the server id and cluster id of their
     * cluster. getSourceVersion and getCurrentVersion each fetch the stack versions again, so each
     * cluster costs three stack-version calls plus one host call. An empty name set saves nothing
     * and returns an empty list.
     */
    @Transactional
    public List<AmbariCluster> createAmbariClusters(AmbariServer ambariServer, Set<String> clusterNames) {
        return clusterNames.stream()
                .map(clusterName -> AmbariCluster.builder()
                        .ambariServerId(ambariServer.getId())
                        .clusterId(clusterName)
                        .ambariServer(ambariServer)
                        .hosts(ambariClient.getAmbariHostNames(ambariServer, clusterName).stream()
                                .map(hostName -> AmbariClusterHost.builder()
                                        .ambariServerId(ambariServer.getId())
                                        .clusterId(clusterName)
                                        .hostName(hostName)
                                        .build())
                                .collect(Collectors.toList()))
                        .sourceVersion(getSourceVersion(ambariServer, clusterName))
                        .currentVersion(getCurrentVersion(ambariServer, clusterName))
                        .build())
                .map(ambariClusterRepository::save)
                .collect(Collectors.toList());
    }

    @Transactional
    public List<AmbariCluster> getAmbariClusters(long ambariServerId) {
        return ambariClusterRepository.findAllByAmbariServerId(ambariServerId);
    }

    /**
     * The CURRENT label is returned unchanged when it is HDP2 or HDP3. For HDP7 the earlier stack
     * is inferred: CURRENT HDP7 with an INSTALLED HDP3 gives HDP3, while CURRENT HDP7 alone gives
     * HDP2. Any other label throws ApiException.
     */
    public String getSourceVersion(AmbariServer ambariServer, String clusterId) {
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(ambariServer, clusterId);
        String currentVersion = getCurrentVersion(ambariServer.getId(), clusterId, clusterStackVersions);
        if (Objects.equals(currentVersion, HDP3) || Objects.equals(currentVersion, HDP2)) {
            return currentVersion;
        } else if (Objects.equals(currentVersion, HDP7)) {
            // Only stacks in state INSTALLED count, so an HDP3 entry in any other state still
            // leads to HDP2.
            boolean isHdp3Installed = clusterStackVersions.stream()
                    .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), INSTALLED))
                    .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                    .anyMatch(stackVersion -> Objects.equals(stackVersion, HDP3));
            return isHdp3Installed ? HDP3 : HDP2;
        } else {
            throw new ApiException(String.format("Unknown current stack version!! ambariServerId: %d, clusterId: %s, currentStackVersion: %s",
                    ambariServer.getId(), clusterId, currentVersion));
        }
    }

    /**
     * Makes its own Ambari call and returns the label of the CURRENT stack, for example HDP7.
     */
    public String getCurrentVersion(AmbariServer ambariServer, String clusterId) {
        Set<ClusterStackVersion> clusterStackVersions = ambariClient.getClusterStackVersions(ambariServer, clusterId);
        return getCurrentVersion(ambariServer.getId(), clusterId, clusterStackVersions);
    }

    /**
     * With no CURRENT entry this throws ApiException. With several, the one returned depends on
     * the set's iteration order.
     */
    private String getCurrentVersion(Long ambariServerId, String clusterId, Set<ClusterStackVersion> clusterStackVersions) {
        return clusterStackVersions.stream()
                .filter(clusterStackVersion -> Objects.equals(clusterStackVersion.getState(), CURRENT))
                .map(clusterStackVersion -> clusterStackVersion.getStack() + clusterStackVersion.getMajorVersion())
                .findFirst()
                .orElseThrow(() -> new ApiException(String.format("Missing current ambari stack!! ambariServerId: %d, clusterId: %s", ambariServerId, clusterId)));

    }

    /**
     * Builds the composite key from both parts; a missing row becomes
     * AmbariClusterNotFoundException.
     */
    @Transactional
    public AmbariCluster getAmbariCluster(Long ambariServerId, String clusterId) {
        return ambariClusterRepository.findById(AmbariClusterPK.builder()
                        .ambariServerId(ambariServerId)
                        .clusterId(clusterId)
                        .build())
                .orElseThrow(() -> new AmbariClusterNotFoundException(ambariServerId, clusterId));
    }

    /**
     * Removes each key in turn, then flushes so the deletes reach the database within this
     * transaction, before any later statement runs.
     */
    @Transactional
    public void deleteAmbariClusters(List<AmbariClusterPK> ambariClusterIds) {
        LOGGER.debug("deleteAmbariClusters: {}", ambariClusterIds);
        ambariClusterIds.forEach(ambariClusterRepository::deleteById);
        ambariClusterRepository.flush();
    }

    /**
     * Each CM cluster linked to this server's clusters has its Ambari cluster id set to null
     * before the rows are removed. Those CM clusters then remain without pointing at deleted rows.
     */
    @Transactional
    public void deleteAmbariClusters(Long ambariServerId) {
        LOGGER.debug("deleteAmbariClusters: {}", ambariServerId);
        // getAmbariClusters takes a primitive long, so a null ambariServerId fails here when it is
        // unboxed.
        List<CmCluster> cmClusters = getAmbariClusters(ambariServerId).stream()
                .map(AmbariCluster::getCmClusters)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        for (CmCluster cmCluster : cmClusters) {
            cmCluster.setAmbariClusterId(null);
        }
        ambariClusterRepository.deleteAmbariClusterByAmbariServerId(ambariServerId);
    }
}
