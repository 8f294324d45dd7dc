package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ReplicationManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.ListClustersResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.RegisterClustersRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.RegisterClustersResponse;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClusterRegistrationManager handles registration and lookup of Cloudera Manager
 * clusters with Replication Manager.
 */
public class ClusterRegistrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterRegistrationManager.class);

    private final ReplicationManagerRestClient restClient;

    public ClusterRegistrationManager(ReplicationManagerRestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Retrieves an existing cluster in Replication Manager or registers a new one if not found.
     *
     * @param context         BDR replication context
     * @param cmServer        The Cloudera Manager server to register
     * @param cmProperties    Fallback admin credentials for the Cloudera Manager
     * @return The cluster ID (either existing or newly registered)
     */
    public String getOrRegisterCluster(ReplicationContext context, Server cmServer, com.wellerix.migration.cma.master.commons.ApplicationProperties.CmProperties cmProperties) {
        // All inputs are checked before the cluster list is fetched.
        Objects.requireNonNull(context, "context must not be null");
        Objects.requireNonNull(cmServer, "cmServer must not be null");
        Objects.requireNonNull(cmProperties, "cmProperties must not be null");

        // Try to find local cluster by checking existing registered clusters
        String clusterId = findExistingCluster(context, cmServer);

        // If not found, register new cluster
        if (clusterId == null) {
            // Registration happens only when no listed cluster matches the server URL, so repeat
            // calls reuse the existing id.
            clusterId = registerNewCluster(context, cmServer, cmProperties);
        }

        return clusterId;
    }

    /**
     * Finds an existing cluster in Replication Manager by matching Cloudera Manager URL.
     *
     * @param context  BDR replication context
     * @param cmServer The Cloudera Manager server to find
     * @return The cluster ID if found, null otherwise
     */
    private String findExistingCluster(ReplicationContext context, Server cmServer) {
        ListClustersResponse listClustersResponse = restClient.getListClusters(context);
        // A null list response is treated as "no match" and leads to a new registration.
        if (listClustersResponse == null) {
            return null;
        }

        LOGGER.debug("Listing RM clusters: {}", listClustersResponse.getClusters());

        String normalizedServerUrl = normalizeUrl(cmServer.getServerUrl());
        // If several clusters share the URL, the first one in the list wins.
        return listClustersResponse.getClusters().stream()
                .filter(cluster -> Objects.equals(
                        normalizeUrl(cluster.getClusterManagerUrl()),
                        normalizedServerUrl))
                .map(ListClustersResponse.Cluster::getId)
                .findFirst()
                .orElse(null);
    }

    /**
     * Registers a new cluster in Replication Manager.
     *
     * @param context  BDR replication context
     * @param cmServer   The Cloudera Manager server to register
     * @param cmProperties Fallback admin credentials for the Cloudera Manager
     * @return The newly registered cluster ID
     */
    private String registerNewCluster(ReplicationContext context, Server cmServer,
                                      com.wellerix.migration.cma.master.commons.ApplicationProperties.CmProperties cmProperties) {
        RegisterClustersRequest request = buildRegistrationRequest(cmServer, cmProperties);
        // The id of the first registered cluster in the response is returned.
        RegisterClustersResponse response = restClient.postRegisterClusters(context, request);

        LOGGER.info("Successfully registered new cluster: {}", cmServer.getServerUrl());
        // Return the first registered cluster ID
        return response.getRegisteredClusters().get(0).getId();
    }

    /**
     * Builds a registration request for Replication Manager.
     *
     * @param cmServer The Cloudera Manager server
     * @param cmProperties Fallback admin credentials used when the server has none
     * @return The registration request
     */
    private static RegisterClustersRequest buildRegistrationRequest(Server cmServer,
                                                                         com.wellerix.migration.cma.master.commons.ApplicationProperties.CmProperties cmProperties) {
        RegisterClustersRequest request = new RegisterClustersRequest();
        // Server credentials win when present. A null, empty or whitespace-only value falls back
        // to the admin settings in cmProperties.
        request.setUser(StringUtils.isNotBlank(cmServer.getUsername())
                ? cmServer.getUsername() : cmProperties.getAdminUser());
        request.setPassword(StringUtils.isNotBlank(cmServer.getPassword())
                ? cmServer.getPassword() : cmProperties.getAdminPwd());
        // The data center name comes from the host, for example "cm.example.com" becomes
        // "cm_example_com".
        request.setDcName(cmServer.getHost().replace(".", "_"));
        request.setCmUrl(cmServer.getServerUrl());
        // Only the server's first cluster is registered. The cast expects that list to hold
        // Cluster objects.
        request.setClusterNames(List.of(cmServer.getClusters().get(0).getClusterId()));
        return request;
    }

    /**
     * Normalizes a URL by removing trailing slash.
     *
     * @param url The URL to normalize
     * @return The normalized URL, or empty string if null
     */
    private static String normalizeUrl(String url) {
        return url == null ? "" : url.replaceAll("/$", "");
    }
}
