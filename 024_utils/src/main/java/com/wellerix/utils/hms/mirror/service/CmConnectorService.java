/*
 * Connects to a Cloudera Manager REST API through a CmHttpClient, discovers clusters with their
 * HDFS, Ozone, Hive and ZooKeeper services, and turns selected ones into saved HcfsConfigProfile
 * and ConnectionDto records. discoverItems walks /clusters and each cluster's services, building a
 * flat list of CmDiscoverableItem whose ids come from buildKey. importItems runs that discovery
 * again, keeps the requested ids and hands each one to importHcfsProfile or importHs2Connection,
 * which rebuild the same keys so saved records line up with the discovered ids. importClusters
 * offers a per-cluster path through importSingleCluster. Failures of single items or clusters are
 * gathered into a CmImportResult instead of being thrown.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.CmConnectionDto;
import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.domain.PlatformType;
import com.wellerix.utils.hms.mirror.domain.support.CmClusterInfo;
import com.wellerix.utils.hms.mirror.domain.support.CmDiscoverableItem;
import com.wellerix.utils.hms.mirror.domain.support.CmImportResult;
import com.wellerix.utils.hms.mirror.domain.support.CredentialWarning;
import com.wellerix.utils.hms.mirror.repository.ConnectionRepository;
import com.wellerix.utils.hms.mirror.repository.HcfsConfigProfileRepository;
import com.wellerix.utils.hms.mirror.repository.KerberosCredentialRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for connecting to Cloudera Manager and importing cluster configurations.
 * Supports discovery and import of:
 * - Clusters with HDFS or Ozone services
 * - HDFS/Ozone → HcfsConfigProfile
 * - Hive → HiveServer2 Connection
 */
@Service
@Slf4j
@RequiredArgsConstructor
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class CmConnectorService {

    /**
     * Lombok's RequiredArgsConstructor injects these final collaborators through the constructor,
     * and Spring creates the bean only when hms-mirror.rocksdb.enabled is "true". The service
     * keeps no mutable state of its own; all persistent state lives in the three repositories and
     * the file storage service.
     */
    private final ObjectMapper objectMapper;
    private final KerberosCredentialRepository kerberosRepository;
    private final HcfsConfigProfileRepository hcfsRepository;
    private final ConnectionRepository connectionRepository;
    private final HcfsConfigFileStorageService hcfsConfigFileStorageService;
    private final CmHttpClientFactory cmHttpClientFactory;

    // ========================================
    // Public Connection Methods
    // ========================================

    /**
     * Create a CM HTTP client from DTO.
     * Delegates to the {@link CmHttpClientFactory}.
     *
     * @param connection the CM connection details
     * @return configured CmHttpClient
     */
    public CmHttpClient createClient(CmConnectionDto connection) {
        // Each public overload that takes a CmConnectionDto goes through this method, so every
        // such call builds a fresh client; callers that want one client across test, discovery and
        // import use the CmHttpClient overloads instead.
        return cmHttpClientFactory.createClient(connection);
    }

    /**
     * Test connection to Cloudera Manager.
     * Creates a new client and tests connectivity by fetching the clusters endpoint.
     *
     * @param connection the CM connection details
     * @return result map with connection status and version info
     */
    public Map<String, Object> testConnection(CmConnectionDto connection) {
        // Creates a new client for each call
        CmHttpClient client = createClient(connection);
        // Never throws: every outcome, including a failed client call, is reported through the
        // returned map.
        return testConnection(client);
    }

    /**
     * Test connection using an existing CM HTTP client.
     *
     * @param client the CM HTTP client
     * @return result map with connection status and version info
     */
    public Map<String, Object> testConnection(CmHttpClient client) {
        log.info("Testing connection to Cloudera Manager");
        // The map always holds exactly two keys, "status" ("SUCCESS" or "ERROR") and "message".
        Map<String, Object> result = new HashMap<>();

        try {
            // Test connection by fetching clusters
            client.get("/clusters");

            // Try to get CM version (optional - don't fail if this doesn't work)
            String versionInfo = getCmVersion(client);
            // getCmVersion catches its own failures and returns null, so a missing version still
            // yields SUCCESS; with version "7.11.3" the message is "Connected to Cloudera Manager
            // version 7.11.3", and with null it ends after "Manager".
            result.put("status", "SUCCESS");
            result.put("message", "Connected to Cloudera Manager" +
                    (versionInfo != null ? " version " + versionInfo : ""));
            log.info("Successfully connected to CM");
        } catch (Exception e) {
            // Any exception from the /clusters call lands here and becomes an ERROR entry whose
            // message carries the exception text.
            log.error("Failed to connect to Cloudera Manager: {}", e.getMessage());
            result.put("status", "ERROR");
            result.put("message", "Connection failed: " + e.getMessage());
        }

        return result;
    }

    /**
     * Discover available clusters from Cloudera Manager.
     *
     * @param connection the CM connection details
     * @return list of discovered clusters
     */
    public List<CmClusterInfo> discoverClusters(CmConnectionDto connection) {
        CmHttpClient client = createClient(connection);
        // extractHost reduces the CM URL to a bare host, which later feeds buildKey and the
        // display names of discovered items.
        String cmHost = extractHost(connection.getCmUrl());
        return discoverClusters(client, cmHost);
    }

    /**
     * Discover available clusters from Cloudera Manager using an existing client.
     *
     * @param client the CM HTTP client
     * @param cmHost the CM host for logging and identification
     * @return list of discovered clusters
     */
    public List<CmClusterInfo> discoverClusters(CmHttpClient client, String cmHost) {
        log.info("Discovering clusters from Cloudera Manager");
        List<CmClusterInfo> clusters = new ArrayList<>();

        try {
            // GET /clusters
            JsonNode clustersJson = client.get("/clusters");
            // A response without an "items" array is treated as an empty CM and gives an empty
            // list, not an error.
            JsonNode items = clustersJson.get("items");

            if (items == null || !items.isArray()) {
                log.warn("No clusters found in CM response");
                return clusters;
            }

            for (JsonNode clusterNode : items) {
                // A cluster entry without "name" raises a NullPointerException here, which the
                // outer catch turns into a RuntimeException that aborts discovery of every
                // cluster.
                String clusterName = clusterNode.get("name").asText();
                // displayName falls back to the cluster name, while fullVersion and clusterType
                // stay null when CM leaves them out.
                String displayName = clusterNode.has("displayName") ?
                        clusterNode.get("displayName").asText() : clusterName;
                // Capture cluster version info
                String fullVersion = clusterNode.has("fullVersion") ?
                        clusterNode.get("fullVersion").asText() : null;
                String clusterType = clusterNode.has("clusterType") ?
                        clusterNode.get("clusterType").asText() : null;

                log.debug("Processing cluster: {} (version: {}, type: {})", clusterName, fullVersion, clusterType);

                CmClusterInfo clusterInfo = CmClusterInfo.builder()
                        .name(clusterName)
                        .displayName(displayName)
                        .fullVersion(fullVersion)
                        .clusterType(clusterType)
                        .build();

                // Get services for this cluster to determine HDFS/Ozone/Hive availability
                discoverClusterServices(client, clusterName, clusterInfo);

                // discoverClusterServices swallows its own failures, so a cluster whose services
                // could not be read is still listed, with its service flags left unset.
                clusters.add(clusterInfo);
            }

            log.info("Discovered {} clusters from CM", clusters.size());

        } catch (Exception e) {
            log.error("Failed to discover clusters from CM: {}", e.getMessage(), e);
            // Unlike testConnection, failures here propagate to the caller, wrapped with the
            // original exception as cause.
            throw new RuntimeException("Failed to discover clusters from CM: " + e.getMessage(), e);
        }

        return clusters;
    }

    /**
     * Discover importable items from Cloudera Manager.
     * This is a flat list of discoverable entities including:
     * - HCFS profiles (HDFS/Ozone) per cluster
     * - HS2 connections per HiveServer2 role
     *
     * Items that already exist in HMS Mirror are marked as existing.
     *
     * @param connection the CM connection details
     * @return list of discoverable items
     */
    public List<CmDiscoverableItem> discoverItems(CmConnectionDto connection) {
        CmHttpClient client = createClient(connection);
        // Same host derivation as discoverClusters; the host must match the one later passed to
        // importItems, because every item id embeds it.
        String cmHost = extractHost(connection.getCmUrl());
        return discoverItems(client, cmHost);
    }

    /**
     * Discover importable items from Cloudera Manager using an existing client.
     *
     * @param client the CM HTTP client
     * @param cmHost the CM host for logging and identification
     * @return list of discoverable items
     */
    public List<CmDiscoverableItem> discoverItems(CmHttpClient client, String cmHost) {
        log.info("=== Starting CM Discovery ===");
        log.info("CM host: {}", cmHost);
        // Items are appended cluster by cluster, and within a cluster as HDFS profile, its HS2
        // options, Ozone profile, then its HS2 options; importItems relies on a profile coming
        // before its children.
        List<CmDiscoverableItem> items = new ArrayList<>();

        try {
            // First, get all clusters
            log.info("Fetching clusters");
            JsonNode clustersJson;
            try {
                // The exception is logged in detail and rethrown so the outer catch wraps it into
                // the RuntimeException thrown to the caller.
                clustersJson = client.get("/clusters");
                log.info("Clusters response received");
            } catch (Exception httpEx) {
                log.error("HTTP request to CM failed: {}", httpEx.getMessage());
                log.error("HTTP exception type: {}", httpEx.getClass().getName());
                log.error("Caused by: {}", httpEx.getCause() != null ? httpEx.getCause().getMessage() : "N/A");
                throw httpEx;
            }
            // As in discoverClusters, a missing "items" array gives an empty list rather than an
            // error.
            JsonNode clusterItems = clustersJson.get("items");

            if (clusterItems == null || !clusterItems.isArray()) {
                log.warn("No 'items' array found in CM response");
                return items;
            }

            log.info("Found {} clusters in CM", clusterItems.size());

            for (JsonNode clusterNode : clusterItems) {
                // A missing "name" throws and aborts the whole discovery through the outer catch,
                // whereas a failed services call only skips the cluster.
                String clusterName = clusterNode.get("name").asText();
                String displayName = clusterNode.has("displayName") ?
                        clusterNode.get("displayName").asText() : clusterName;
                String fullVersion = clusterNode.has("fullVersion") ?
                        clusterNode.get("fullVersion").asText() : null;

                log.info("Processing cluster: {} ({}) version: {}", displayName, clusterName, fullVersion);

                // Get services for this cluster
                log.info("Fetching services for cluster: {}", clusterName);
                JsonNode servicesJson;
                try {
                    // A failure for one cluster skips only that cluster, so one unreachable
                    // cluster does not hide the others.
                    servicesJson = client.get("/clusters/" + clusterName + "/services");
                    log.info("Services response received for {}", clusterName);
                } catch (Exception e) {
                    log.warn("Failed to get services for cluster {}: {}", clusterName, e.getMessage());
                    continue; // Continue to next cluster
                }
                JsonNode serviceItems = servicesJson.get("items");
                if (serviceItems == null || !serviceItems.isArray()) {
                    log.warn("No services found for cluster {}", clusterName);
                    continue;
                }

                log.info("Found {} services in cluster {}", serviceItems.size(), clusterName);

                // Find HDFS/Ozone and Hive services
                String hdfsServiceName = null;
                // Each variable ends as the name of the last service of that type in the response,
                // and stays null when the type is absent.
                String ozoneServiceName = null;
                String hiveServiceName = null;
                String zkServiceName = null;
                boolean kerberized = false;
                String legacyHiveServiceName = null;
                String hiveOnTezServiceName = null;

                for (JsonNode serviceNode : serviceItems) {
                    // Upper-casing makes the type match case-insensitive; a service entry missing
                    // "type" or "name" throws and aborts discovery through the outer catch.
                    String serviceType = serviceNode.get("type").asText().toUpperCase();
                    String serviceName = serviceNode.get("name").asText();
                    log.info("  Service: {} (type: {})", serviceName, serviceType);
                    switch (serviceType) {
                        case "HDFS":
                            hdfsServiceName = serviceName;
                            break;
                        case "OZONE":
                            ozoneServiceName = serviceName;
                            break;
                        case "HIVE":
                            // Legacy Hive service type (pre-Hive on Tez)
                            legacyHiveServiceName = serviceName;
                            break;
                        case "HIVE_ON_TEZ":
                            // CDP Hive on Tez service type
                            hiveOnTezServiceName = serviceName;
                            break;
                        case "ZOOKEEPER":
                            zkServiceName = serviceName;
                            break;
                    }
                }
                
                // Prefer HIVE_ON_TEZ over legacy HIVE
                hiveServiceName = hiveOnTezServiceName != null ? hiveOnTezServiceName : legacyHiveServiceName;
                
                log.info("Cluster {} services summary - HDFS: {}, Ozone: {}, Hive: {}, ZK: {} (HIVE_ON_TEZ: {}, legacy HIVE: {})",
                        clusterName, hdfsServiceName, ozoneServiceName, hiveServiceName, zkServiceName,
                        hiveOnTezServiceName, legacyHiveServiceName);

                // Check if cluster is kerberized
                if (hdfsServiceName != null) {
                    // Kerberos status is read only from the HDFS client config's core-site.xml, so
                    // on a cluster with Ozone but no HDFS every item keeps kerberized=false.
                    Map<String, String> configs = downloadClientConfigs(client, clusterName, hdfsServiceName);
                    kerberized = isKerberized(configs);
                }

                // Create discoverable item for HDFS profile
                if (hdfsServiceName != null) {
                    // Example: cmHost "Cm.Host_1" and cluster "Cluster 1" give
                    // "cm-cm-host-1-cluster-1-hdfs", and the item id
                    // "cm-cm-host-1-cluster-1-hdfs-profile".
                    String hcfsKey = buildKey(cmHost, clusterName, "hdfs");
                    boolean exists = false;
                    try {
                        // A repository failure is logged at debug level and leaves exists=false,
                        // so the item is offered for import rather than dropped.
                        exists = hcfsRepository.findByKey(hcfsKey).isPresent();
                    } catch (Exception e) {
                        log.debug("Error checking HCFS profile existence: {}", e.getMessage());
                    }

                    // The id is what callers pass back to importItems; existingKey is set only
                    // when the profile is already stored and is what the skip entry reports.
                    items.add(CmDiscoverableItem.builder()
                            .id(hcfsKey + "-profile")
                            .clusterName(clusterName)
                            .clusterDisplayName(displayName)
                            .clusterVersion(fullVersion)
                            .type(CmDiscoverableItem.ItemType.HCFS_PROFILE)
                            .name(cmHost + " - " + displayName + " HDFS")
                            .description("HDFS client configuration files (core-site.xml, hdfs-site.xml, etc.)")
                            .kerberized(kerberized)
                            .storageType(CmDiscoverableItem.StorageType.HDFS)
                            .exists(exists)
                            .existingKey(exists ? hcfsKey : null)
                            .build());

                    // Discover HS2 connections for this HDFS cluster
                    if (hiveServiceName != null) {
                        // Get individual HS2 hosts for direct connection options
                        List<String> hs2Hosts = getHiveServer2Hosts(client, clusterName, hiveServiceName);
                        // Hosts and ZK configs are fetched once per storage profile, so a cluster
                        // with both HDFS and Ozone queries them twice and offers each HS2 option
                        // twice, under "hs2-" and "hs2-ozone-" keys.
                        log.info("Found {} HS2 hosts for cluster {}: {}", hs2Hosts.size(), clusterName, hs2Hosts);
                        
                        // Check for ZooKeeper-based HS2 discovery (discoverable roles)
                        // This can return multiple quorums if not all roles are discoverable
                        List<Hs2ZkDiscoveryInfo> zkDiscoveryConfigs = getHs2ZkDiscoveryConfigs(client, clusterName, hiveServiceName, zkServiceName);

                        // Create ZK-based connection options for each unique ZK quorum
                        for (Hs2ZkDiscoveryInfo zkInfo : zkDiscoveryConfigs) {
                            String zkQuorum = zkInfo.zkQuorum;
                            String zkNamespace = zkInfo.zkNamespace;
                            
                            // Entries with an empty quorum get no item; a null or empty namespace
                            // falls back to "hiveserver2" for the key and description only.
                            if (zkQuorum != null && !zkQuorum.isEmpty()) {
                                String zkSuffix = zkNamespace != null && !zkNamespace.isEmpty() 
                                        ? zkNamespace : "hiveserver2";
                                // Example: namespace "hiveserver2" under the HDFS example above
                                // gives "cm-cm-host-1-cluster-1-hs2-zk-hiveserver2", id suffix
                                // "-conn".
                                String connKey = buildKey(cmHost, clusterName, "hs2-zk-" + sanitizeForKey(zkSuffix));
                                boolean connExists = false;
                                try {
                                    connExists = connectionRepository.findByKey(connKey).isPresent();
                                } catch (Exception e) {
                                    log.debug("Error checking connection existence: {}", e.getMessage());
                                }

                                // parentId ties the option to its storage profile's id; zkQuorum
                                // and zkNamespace travel with the item so importHs2Connection can
                                // build the URL without redoing ZK discovery, and the raw
                                // namespace (possibly null) is stored rather than the defaulted
                                // suffix.
                                items.add(CmDiscoverableItem.builder()
                                        .id(connKey + "-conn")
                                        .parentId(hcfsKey + "-profile")
                                        .clusterName(clusterName)
                                        .clusterDisplayName(displayName)
                                        .clusterVersion(fullVersion)
                                        .type(CmDiscoverableItem.ItemType.HS2_CONNECTION)
                                        .name(cmHost + " - " + displayName + " ZK (HDFS)")
                                        .description("ZooKeeper-based HS2 discovery using HDFS storage. ZK Namespace: " 
                                                + zkSuffix + " (Roles: " + String.join(", ", zkInfo.hs2RoleNames) + ")")
                                        .kerberized(kerberized)
                                        .storageType(CmDiscoverableItem.StorageType.HDFS)
                                        .exists(connExists)
                                        .existingKey(connExists ? connKey : null)
                                        .zkBased(true)
                                        .zkQuorum(zkQuorum)
                                        .zkNamespace(zkNamespace)
                                        .build());
                            }
                        }

                        // Also create individual host connection options
                        for (String hs2Host : hs2Hosts) {
                            // Only the part before the first dot names the key: host "Node_1.x.y"
                            // gives "Node_1", sanitized to "node-1", key suffix "hs2-node-1". Two
                            // hosts sharing a short name map to the same key.
                            String simpleHostname = hs2Host.split("\\.")[0];
                            String hostSuffix = sanitizeForKey(simpleHostname);
                            String connKey = buildKey(cmHost, clusterName, "hs2-" + hostSuffix);
                            boolean connExists = false;
                            try {
                                connExists = connectionRepository.findByKey(connKey).isPresent();
                            } catch (Exception e) {
                                log.debug("Error checking connection existence: {}", e.getMessage());
                            }

                            // hs2Host keeps the full hostname; importHs2Connection uses it both to
                            // rebuild this key and to build the JDBC URL.
                            items.add(CmDiscoverableItem.builder()
                                    .id(connKey + "-conn")
                                    .parentId(hcfsKey + "-profile")
                                    .clusterName(clusterName)
                                    .clusterDisplayName(displayName)
                                    .clusterVersion(fullVersion)
                                    .type(CmDiscoverableItem.ItemType.HS2_CONNECTION)
                                    .name(cmHost + " - " + displayName + " " + simpleHostname + " (HDFS)")
                                    .description("Direct HiveServer2 connection using HDFS storage. Host: "
                                            + hs2Host)
                                    .kerberized(kerberized)
                                    .storageType(CmDiscoverableItem.StorageType.HDFS)
                                    .exists(connExists)
                                    .existingKey(connExists ? connKey : null)
                                    .zkBased(false)
                                    .hs2Host(hs2Host)
                                    .build());
                        }
                    }
                }

                // Create discoverable item for Ozone profile
                if (ozoneServiceName != null) {
                    // The Ozone branch mirrors the HDFS one with an "ozone" suffix, and reuses the
                    // kerberized flag taken from HDFS above.
                    String hcfsKey = buildKey(cmHost, clusterName, "ozone");
                    boolean exists = false;
                    try {
                        exists = hcfsRepository.findByKey(hcfsKey).isPresent();
                    } catch (Exception e) {
                        log.debug("Error checking HCFS profile existence: {}", e.getMessage());
                    }

                    items.add(CmDiscoverableItem.builder()
                            .id(hcfsKey + "-profile")
                            .clusterName(clusterName)
                            .clusterDisplayName(displayName)
                            .clusterVersion(fullVersion)
                            .type(CmDiscoverableItem.ItemType.HCFS_PROFILE)
                            .name(cmHost + " - " + displayName + " Ozone")
                            .description("Ozone client configuration files")
                            .kerberized(kerberized)
                            .storageType(CmDiscoverableItem.StorageType.OZONE)
                            .exists(exists)
                            .existingKey(exists ? hcfsKey : null)
                            .build());

                    // Discover HS2 connections for this Ozone cluster
                    if (hiveServiceName != null) {
                        // Get individual HS2 hosts for direct connection options
                        List<String> hs2Hosts = getHiveServer2Hosts(client, clusterName, hiveServiceName);
                        log.info("Found {} HS2 hosts for Ozone cluster {}: {}", hs2Hosts.size(), clusterName, hs2Hosts);
                        
                        // Check for ZooKeeper-based HS2 discovery (discoverable roles)
                        // This can return multiple quorums if not all roles are discoverable
                        List<Hs2ZkDiscoveryInfo> zkDiscoveryConfigs = getHs2ZkDiscoveryConfigs(client, clusterName, hiveServiceName, zkServiceName);

                        // Create ZK-based connection options for each unique ZK quorum
                        for (Hs2ZkDiscoveryInfo zkInfo : zkDiscoveryConfigs) {
                            String zkQuorum = zkInfo.zkQuorum;
                            String zkNamespace = zkInfo.zkNamespace;
                            
                            if (zkQuorum != null && !zkQuorum.isEmpty()) {
                                String zkSuffix = zkNamespace != null && !zkNamespace.isEmpty() 
                                        ? zkNamespace : "hiveserver2";
                                // The "hs2-ozone-zk-" prefix keeps these keys apart from the HDFS
                                // ZK options of the same cluster, so both can be imported side by
                                // side.
                                String connKey = buildKey(cmHost, clusterName, "hs2-ozone-zk-" + sanitizeForKey(zkSuffix));
                                boolean connExists = false;
                                try {
                                    connExists = connectionRepository.findByKey(connKey).isPresent();
                                } catch (Exception e) {
                                    log.debug("Error checking connection existence: {}", e.getMessage());
                                }

                                items.add(CmDiscoverableItem.builder()
                                        .id(connKey + "-conn")
                                        .parentId(hcfsKey + "-profile")
                                        .clusterName(clusterName)
                                        .clusterDisplayName(displayName)
                                        .clusterVersion(fullVersion)
                                        .type(CmDiscoverableItem.ItemType.HS2_CONNECTION)
                                        .name(cmHost + " - " + displayName + " ZK (Ozone)")
                                        .description("ZooKeeper-based HS2 discovery using Ozone storage. ZK Namespace: " 
                                                + zkSuffix + " (Roles: " + String.join(", ", zkInfo.hs2RoleNames) + ")")
                                        .kerberized(kerberized)
                                        .storageType(CmDiscoverableItem.StorageType.OZONE)
                                        .exists(connExists)
                                        .existingKey(connExists ? connKey : null)
                                        .zkBased(true)
                                        .zkQuorum(zkQuorum)
                                        .zkNamespace(zkNamespace)
                                        .build());
                            }
                        }

                        // Also create individual host connection options
                        for (String hs2Host : hs2Hosts) {
                            String simpleHostname = hs2Host.split("\\.")[0];
                            String hostSuffix = sanitizeForKey(simpleHostname);
                            // Example: host "Node_1.x.y" gives the suffix "hs2-ozone-node-1".
                            String connKey = buildKey(cmHost, clusterName, "hs2-ozone-" + hostSuffix);
                            boolean connExists = false;
                            try {
                                connExists = connectionRepository.findByKey(connKey).isPresent();
                            } catch (Exception e) {
                                log.debug("Error checking connection existence: {}", e.getMessage());
                            }

                            items.add(CmDiscoverableItem.builder()
                                    .id(connKey + "-conn")
                                    .parentId(hcfsKey + "-profile")
                                    .clusterName(clusterName)
                                    .clusterDisplayName(displayName)
                                    .clusterVersion(fullVersion)
                                    .type(CmDiscoverableItem.ItemType.HS2_CONNECTION)
                                    .name(cmHost + " - " + displayName + " " + simpleHostname + " (Ozone)")
                                    .description("Direct HiveServer2 connection using Ozone storage. Host: "
                                            + hs2Host)
                                    .kerberized(kerberized)
                                    .storageType(CmDiscoverableItem.StorageType.OZONE)
                                    .exists(connExists)
                                    .existingKey(connExists ? connKey : null)
                                    .zkBased(false)
                                    .hs2Host(hs2Host)
                                    .build());
                        }
                    }
                }
            }

            log.info("Discovered {} importable items from CM", items.size());

        } catch (Exception e) {
            log.error("Failed to discover items from CM: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to discover items from CM: " + e.getMessage(), e);
        }

        // Log final summary
        long hcfsProfileCount = items.stream()
                .filter(i -> i.getType() == CmDiscoverableItem.ItemType.HCFS_PROFILE)
                .count();
        // The summary runs only after a successful discovery, since the catch above always
        // rethrows.
        long hs2ConnectionCount = items.stream()
                .filter(i -> i.getType() == CmDiscoverableItem.ItemType.HS2_CONNECTION)
                .count();
        
        log.info("=== CM Discovery Complete ===");
        log.info("  Total items: {}", items.size());
        log.info("  HCFS Profiles: {}", hcfsProfileCount);
        log.info("  HS2 Connections: {}", hs2ConnectionCount);
        
        // Log each discovered item for debugging
        for (CmDiscoverableItem item : items) {
            log.info("  - {} [{}]: {} (exists={})", 
                    item.getType(), item.getId(), item.getName(), item.isExists());
        }

        return items;
    }

    /**
     * Import selected entities from Cloudera Manager.
     * Re-discovers items and imports only the specified ones that don't already exist.
     *
     * @param connection the CM connection details
     * @param itemIds    IDs of items to import (from discoverItems)
     * @param itemConfigs optional map of item IDs to their configuration overrides (credentials)
     * @return import result with created entities and any errors
     */
    public CmImportResult importItems(CmConnectionDto connection, List<String> itemIds,
                                      Map<String, ItemImportConfig> itemConfigs) {
        CmHttpClient client = createClient(connection);
        // The same cmHost derivation as discoverItems keeps the rebuilt ids equal to those the
        // caller picked.
        String cmHost = extractHost(connection.getCmUrl());
        return importItems(client, cmHost, itemIds, itemConfigs);
    }

    /**
     * Import selected entities from Cloudera Manager using an existing client.
     *
     * @param client     the CM HTTP client
     * @param cmHost     the CM host for logging and identification
     * @param itemIds    IDs of items to import (from discoverItems)
     * @param itemConfigs optional map of item IDs to their configuration overrides (credentials)
     * @return import result with created entities and any errors
     */
    public CmImportResult importItems(CmHttpClient client, String cmHost, List<String> itemIds,
                                      Map<String, ItemImportConfig> itemConfigs) {
        log.info("=== Starting Import ===");
        // itemIds must not be null, since its size is read before any guard; itemConfigs may be
        // null.
        log.info("Importing {} items from Cloudera Manager, cmHost={}", itemIds.size(), cmHost);
        log.info("Requested item IDs: {}", itemIds);

        // Every list starts as a mutable ArrayList so the addCreated/addSkipped/addError helpers
        // and direct get().add calls can append.
        CmImportResult result = CmImportResult.builder()
                .clustersProcessed(new ArrayList<>())
                .entitiesCreated(new ArrayList<>())
                .entitiesSkipped(new ArrayList<>())
                .kerberosWarnings(new ArrayList<>())
                .errors(new ArrayList<>())
                .build();

        try {
            // Re-discover items to get the full context
            List<CmDiscoverableItem> allItems = discoverItems(client, cmHost);
            
            // Import rebuilds its items from a fresh discovery instead of trusting client input,
            // so an id counts only if the current CM state still yields it.
            log.info("Re-discovery found {} total items", allItems.size());
            for (CmDiscoverableItem item : allItems) {
                log.info("  Discovered item: id={}, type={}, name={}, exists={}", 
                        item.getId(), item.getType(), item.getName(), item.isExists());
            }

            // Filter to requested items and group by cluster
            Set<String> itemIdSet = new HashSet<>(itemIds);
            // The HashSet merges duplicate ids, and ids that re-discovery no longer produces are
            // dropped silently. groupingBy keeps discovery order inside each cluster, so a
            // selected profile is saved before its HS2 connections, which lets them link to it;
            // the order of clusters is not fixed.
            Map<String, List<CmDiscoverableItem>> itemsByCluster = allItems.stream()
                    .filter(item -> itemIdSet.contains(item.getId()))
                    .collect(Collectors.groupingBy(CmDiscoverableItem::getClusterName));
            
            log.info("Matched {} items across {} clusters", 
                    itemsByCluster.values().stream().mapToInt(List::size).sum(),
                    itemsByCluster.size());

            // Import each item
            for (Map.Entry<String, List<CmDiscoverableItem>> entry : itemsByCluster.entrySet()) {
                String clusterName = entry.getKey();
                List<CmDiscoverableItem> clusterItems = entry.getValue();
                // A cluster is recorded as processed even if all its items end up skipped or
                // failing.
                result.getClustersProcessed().add(clusterName);

                for (CmDiscoverableItem item : clusterItems) {
                    // Per-item try: a failure records an error and moves on. The override is
                    // looked up by the item id, so credentials must be keyed by the same ids
                    // passed in itemIds.
                    try {
                        // Skip items that already exist
                        if (item.isExists()) {
                            // existingKey is always set here, because discovery fills it exactly
                            // when exists is true.
                            result.addSkipped(item.getType().name(), item.getExistingKey(), "already exists");
                            continue;
                        }

                        // Get configuration overrides for this item
                        ItemImportConfig config = itemConfigs != null ? itemConfigs.get(item.getId()) : null;

                        // Import the item
                        importItem(client, item, cmHost, result, config);
                    } catch (Exception e) {
                        log.error("Failed to import item {}: {}", item.getId(), e.getMessage());
                        result.addError("Failed to import " + item.getName() + ": " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // Reached mainly when re-discovery throws; the method still returns a result, holding
            // only this error and empty created/skipped lists.
            log.error("Failed to initialize CM connection for import: {}", e.getMessage(), e);
            result.addError("Failed to connect to CM: " + e.getMessage());
        }

        log.info("Import completed. Processed clusters: {}, Created: {}, Skipped: {}, Warnings: {}, Errors: {}",
                result.getClustersProcessed().size(),
                result.getEntitiesCreated().size(),
                result.getEntitiesSkipped().size(),
                result.getKerberosWarnings().size(),
                result.getErrors().size());

        return result;
    }

    private void importItem(CmHttpClient client, CmDiscoverableItem item, String cmHost, 
                           CmImportResult result, ItemImportConfig config) {
        // Item types other than the two handled here are ignored without any entry in the result.
        switch (item.getType()) {
            case HCFS_PROFILE:
                importHcfsProfile(client, item, cmHost, result, config);
                break;
            case HS2_CONNECTION:
                importHs2Connection(client, item, cmHost, result, config);
                break;
        }
    }

    private void importHcfsProfile(CmHttpClient client, CmDiscoverableItem item, String cmHost, 
                                   CmImportResult result, ItemImportConfig config) {
        // The key is rebuilt with the same rule as in discovery, so the saved profile's key equals
        // the discovered item's existingKey on any later run.
        String serviceName = item.getStorageType() == CmDiscoverableItem.StorageType.HDFS ? "hdfs" : "ozone";
        String hcfsKey = buildKey(cmHost, item.getClusterName(), serviceName);

        try {
            // Get service to determine actual service name
            JsonNode servicesJson = client.get("/clusters/" + item.getClusterName() + "/services");
            // The services are fetched again to find the service name; the first service of the
            // matching type in response order is used. A missing "items" array throws, and the
            // catch below turns it into an error entry.
            JsonNode serviceItems = servicesJson.get("items");
            String actualServiceName = null;
            
            for (JsonNode serviceNode : serviceItems) {
                String serviceType = serviceNode.get("type").asText().toUpperCase();
                if ((item.getStorageType() == CmDiscoverableItem.StorageType.HDFS && "HDFS".equals(serviceType)) ||
                    (item.getStorageType() == CmDiscoverableItem.StorageType.OZONE && "OZONE".equals(serviceType))) {
                    actualServiceName = serviceNode.get("name").asText();
                    break;
                }
            }

            if (actualServiceName == null) {
                result.addError("Service not found for " + item.getName());
                return;
            }

            // Download client configs
            Map<String, String> configs = downloadClientConfigs(client, item.getClusterName(), actualServiceName);
            // The same clientConfig endpoint is requested twice: the parsed map feeds namespace
            // extraction, the raw ZIP goes to storage. The map can be empty even when the ZIP
            // arrived, which only leaves the namespace unset.
            byte[] configZip = downloadClientConfigsAsZip(client, item.getClusterName(), actualServiceName);

            if (configZip == null) {
                result.addError("Failed to download client configs for " + item.getName());
                return;
            }

            // Create HcfsConfigProfile
            HcfsConfigProfile profile = HcfsConfigProfile.builder()
                    .key(hcfsKey)
                    .name(item.getName())
                    .description("Imported from CM " + cmHost + " cluster " + item.getClusterName())
                    .created(java.time.LocalDateTime.now())
                    .modified(java.time.LocalDateTime.now())
                    .build();

            // Apply configuration overrides (Kerberos credential or simple auth)
            if (config != null) {
                // Both overrides may be applied to one profile, since they are checked
                // independently; simpleAuthPassword is not used for HCFS profiles.
                if (config.kerberosCredentialKey() != null && !config.kerberosCredentialKey().isEmpty()) {
                    profile.setKerberosCredentialKey(config.kerberosCredentialKey());
                    log.info("Applied Kerberos credential '{}' to HCFS profile '{}'", 
                            config.kerberosCredentialKey(), hcfsKey);
                }
                if (config.simpleAuthUsername() != null && !config.simpleAuthUsername().isEmpty()) {
                    profile.setSimpleAuthUsername(config.simpleAuthUsername());
                    log.info("Applied simple auth username '{}' to HCFS profile '{}'",
                            config.simpleAuthUsername(), hcfsKey);
                }
            }

            // Add warning if Kerberized but no credential configured
            if (item.isKerberized() && !profile.hasKerberosCredential()) {
                // The warning depends on the discovered kerberized flag and on whatever credential
                // the profile now holds, so supplying a Kerberos credential key suppresses it.
                CredentialWarning warning = CredentialWarning.builder()
                        .principal("N/A")
                        .serviceName(actualServiceName)
                        .clusterName(item.getClusterName())
                        .failureReason("Kerberized cluster detected. Please create an Auth profile and associate it with this HCFS profile.")
                        .build();
                result.getKerberosWarnings().add(warning);
            }

            // Store config files in fileStorage
            HcfsConfigFileStorageService.ArchiveUploadResult archiveResult = 
                    hcfsConfigFileStorageService.storeConfigArchive(hcfsKey, configZip, actualServiceName + "-clientconfig.zip");
            
            // Each stored file's id is recorded on the profile under its filename, linking the
            // profile to the archive contents.
            for (HcfsConfigFileStorageService.FileUploadResult fileResult : archiveResult.getFiles()) {
                profile.addConfigFile(fileResult.getFilename(), fileResult.getFileId());
            }

            // Extract namespace from config if available
            if (item.getStorageType() == CmDiscoverableItem.StorageType.OZONE) {
                String ozoneSite = configs.get("ozone-site.xml");
                if (ozoneSite != null) {
                    String serviceId = extractPropertyValue(ozoneSite, "ozone.service.id");
                    if (serviceId != null && !serviceId.isEmpty()) {
                        profile.setDefaultNamespace("ofs://" + serviceId + "/");
                        log.info("Extracted Ozone namespace from ozone.service.id: ofs://{}/", serviceId);
                    } else {
                        // Try HA config
                        String omServiceIds = extractPropertyValue(ozoneSite, "ozone.om.service.ids");
                        if (omServiceIds != null && !omServiceIds.isEmpty()) {
                            String firstServiceId = omServiceIds.split(",")[0].trim();
                            profile.setDefaultNamespace("ofs://" + firstServiceId + "/");
                            log.info("Extracted Ozone namespace from ozone.om.service.ids: ofs://{}/", firstServiceId);
                        }
                    }
                }
            } else {
                // HDFS namespace
                String coreSite = configs.get("core-site.xml");
                if (coreSite != null) {
                    String defaultFs = extractPropertyValue(coreSite, "fs.defaultFS");
                    if (defaultFs != null && !defaultFs.isEmpty()) {
                        profile.setDefaultNamespace(defaultFs);
                        log.info("Extracted default namespace from fs.defaultFS: {}", defaultFs);
                    } else {
                        // Try to extract from hdfs-site.xml dfs.nameservices
                        String hdfsSite = configs.get("hdfs-site.xml");
                        if (hdfsSite != null) {
                            String nameservices = extractPropertyValue(hdfsSite, "dfs.nameservices");
                            if (nameservices != null && !nameservices.isEmpty()) {
                                String ns = nameservices.split(",")[0].trim();
                                profile.setDefaultNamespace("hdfs://" + ns);
                                log.info("Extracted namespace from dfs.nameservices: hdfs://{}", ns);
                            }
                        }
                    }
                }
            }

            // The created entry is added only after save returns; if save throws, the catch
            // records an error and nothing is marked created.
            hcfsRepository.save(profile);
            result.addCreated("HcfsConfigProfile", hcfsKey);

        } catch (Exception e) {
            log.error("Failed to import HCFS profile {}: {}", hcfsKey, e.getMessage());
            result.addError("Failed to import " + item.getName() + ": " + e.getMessage());
        }
    }

    private void importHs2Connection(CmHttpClient client, CmDiscoverableItem item, String cmHost, 
                                     CmImportResult result, ItemImportConfig config) {
        String connectionKey;
        // Each branch must match the key rule used in discoverItems, or the saved connection would
        // not be recognised as existing on the next discovery.
        if (item.isZkBased()) {
            // ZK-based connection - use zkNamespace or "hiveserver2" as suffix
            String zkSuffix = item.getZkNamespace() != null && !item.getZkNamespace().isEmpty()
                    ? item.getZkNamespace() : "hiveserver2";
            String storagePrefix = item.getStorageType() == CmDiscoverableItem.StorageType.HDFS
                    ? "hs2-zk" : "hs2-ozone-zk";
            // Example: a ZK item on HDFS with namespace null uses suffix "hs2-zk-hiveserver2", the
            // same key discovery produced for it.
            connectionKey = buildKey(cmHost, item.getClusterName(), storagePrefix + "-" + sanitizeForKey(zkSuffix));
        } else if (item.getHs2Host() != null) {
            // Direct host-based connection
            String hostSuffix = sanitizeForKey(item.getHs2Host().split("\\.")[0]);
            String storagePrefix = item.getStorageType() == CmDiscoverableItem.StorageType.HDFS
                    ? "hs2" : "hs2-ozone";
            // Example: hs2Host "Node_1.x.y" on Ozone gives suffix "hs2-ozone-node-1".
            connectionKey = buildKey(cmHost, item.getClusterName(), storagePrefix + "-" + hostSuffix);
        } else {
            // Fallback to legacy pattern
            String suffix = item.getStorageType() == CmDiscoverableItem.StorageType.HDFS ? "hs2" : "hs2-ozone";
            // Items with neither ZK data nor a host get the plain "hs2"/"hs2-ozone" suffix, the
            // same keys createHs2Connection uses in the per-cluster path.
            connectionKey = buildKey(cmHost, item.getClusterName(), suffix);
        }

        // The sibling profile key, built the same way as in importHcfsProfile, so the connection
        // can link to that profile.
        String hcfsKey = buildKey(cmHost, item.getClusterName(),
                item.getStorageType() == CmDiscoverableItem.StorageType.HDFS ? "hdfs" : "ozone");

        try {
            // Get Hive service info
            JsonNode servicesJson = client.get("/clusters/" + item.getClusterName() + "/services");
            // The first service of type HIVE or HIVE_ON_TEZ in response order is used here, with
            // no preference between the two.
            JsonNode serviceItems = servicesJson.get("items");
            String hiveServiceName = null;

            for (JsonNode serviceNode : serviceItems) {
                String serviceType = serviceNode.get("type").asText().toUpperCase();
                if ("HIVE".equals(serviceType) || "HIVE_ON_TEZ".equals(serviceType)) {
                    hiveServiceName = serviceNode.get("name").asText();
                    break;
                }
            }

            if (hiveServiceName == null) {
                result.addError("Hive service not found for cluster " + item.getClusterName());
                return;
            }

            // Build HS2 JDBC URL based on connection type
            String hs2Uri;
            
            // The URL builder follows the item's origin: ZK items need a non-empty quorum, host
            // items a non-empty host; anything else falls back to the first HS2 host from CM.
            if (item.isZkBased() && item.getZkQuorum() != null && !item.getZkQuorum().isEmpty()) {
                // ZooKeeper-based HS2 discovery URL
                hs2Uri = buildHs2JdbcUrlWithZk(client, item.getClusterName(), hiveServiceName,
                        item.getZkQuorum(), item.getZkNamespace(), item.isKerberized());
                log.info("Built ZK-based HS2 JDBC URL: {}", hs2Uri);
            } else if (item.getHs2Host() != null && !item.getHs2Host().isEmpty()) {
                // Direct host-based URL
                hs2Uri = buildHs2JdbcUrlForHost(client, item.getClusterName(), hiveServiceName,
                        item.getHs2Host(), item.isKerberized());
                log.info("Built direct host HS2 JDBC URL: {}", hs2Uri);
            } else {
                // Fallback to auto-detection of first host (legacy behavior)
                List<String> hs2Hosts = getHiveServer2Hosts(client, item.getClusterName(), hiveServiceName);
                // Only the fallback branch needs a host list; an empty one records an error and
                // saves nothing.
                if (hs2Hosts.isEmpty()) {
                    result.addError("No HiveServer2 hosts found for cluster " + item.getClusterName());
                    return;
                }
                hs2Uri = buildHs2JdbcUrl(client, item.getClusterName(), hiveServiceName, hs2Hosts, item.isKerberized());
                log.info("Built HS2 JDBC URL (auto-detect): {}", hs2Uri);
            }

            // Check if HCFS profile exists
            String hcfsProfileKey = null;
            try {
                // The profile is linked only if it is already stored at this point; a profile
                // saved earlier in the same import qualifies thanks to the discovery ordering kept
                // by importItems.
                if (hcfsRepository.findByKey(hcfsKey).isPresent()) {
                    hcfsProfileKey = hcfsKey;
                }
            } catch (Exception e) {
                log.debug("Error checking HCFS profile existence: {}", e.getMessage());
            }

            // Map cluster version to platform type using the full fullVersion
            // This ensures that the correct PlatformType is selected based on the exact cluster version
            PlatformType platformType = mapVersionToPlatformType(item.getClusterVersion());
            log.info("Mapped cluster version {} to platform type {}", item.getClusterVersion(), platformType);

            // Check for configuration overrides
            boolean hasKerberosCredential = config != null && config.kerberosCredentialKey() != null
                    && !config.kerberosCredentialKey().isEmpty();
            // Empty strings count as absent. A Kerberos credential wins over simple auth: when
            // both are supplied, only the Kerberos key is applied. A null item name makes the
            // connection key serve as the name.
            boolean hasSimpleAuth = config != null && config.simpleAuthUsername() != null
                    && !config.simpleAuthUsername().isEmpty();

            // Use the item name, falling back to the connection key
            String connectionName = item.getName() != null ? item.getName() : connectionKey;

            log.info("Creating HS2 connection: key={}, name={}, itemName={}", connectionKey, connectionName, item.getName());

            // Create ConnectionDto
            ConnectionDto.ConnectionDtoBuilder connBuilder = ConnectionDto.builder()
                    .key(connectionKey)
                    .name(connectionName)
                    .description("Imported from CM " + cmHost + " cluster " + item.getClusterName()
                            + " (version " + item.getClusterVersion() + ")"
                            + (item.isKerberized() && !hasKerberosCredential
                                    ? " - REQUIRES AUTH PROFILE CONFIGURATION" : ""))
                    .platformType(platformType)
                    .hcfsConfigProfileKey(hcfsProfileKey)
                    .hs2Connected(true)
                    .hs2Uri(hs2Uri)
                    .created(java.time.LocalDateTime.now())
                    .modified(java.time.LocalDateTime.now());

            // Apply configuration overrides
            if (hasKerberosCredential) {
                // The Kerberos credential key is attached only to the HS2 side of the connection;
                // the HCFS profile gets its own in importHcfsProfile.
                connBuilder.hs2KerberosCredentialKey(config.kerberosCredentialKey());
                log.info("Applied Kerberos credential '{}' to HS2 connection '{}'",
                        config.kerberosCredentialKey(), connectionKey);
            } else if (hasSimpleAuth) {
                connBuilder.hs2Username(config.simpleAuthUsername());
                // A username may be saved without a password; an empty password is left unset
                // rather than stored as "".
                if (config.simpleAuthPassword() != null && !config.simpleAuthPassword().isEmpty()) {
                    connBuilder.hs2Password(config.simpleAuthPassword());
                }
                log.info("Applied simple auth username '{}' to HS2 connection '{}'",
                        config.simpleAuthUsername(), connectionKey);
            }

            ConnectionDto conn = connBuilder.build();

            // Add warning if Kerberized but no credential configured
            if (item.isKerberized() && !hasKerberosCredential) {
                // The principal here is a fixed placeholder text, not taken from CM, for the user
                // to replace while setting up auth.
                CredentialWarning warning = CredentialWarning.builder()
                        .principal("hive/_HOST@REALM")
                        .serviceName(hiveServiceName)
                        .clusterName(item.getClusterName())
                        .failureReason("Kerberized connection. Please create an Auth profile and update the connection with the correct principal.")
                        .build();
                result.getKerberosWarnings().add(warning);
            }

            // As for profiles, the created entry follows a successful save; a save failure ends in
            // the catch as an error.
            connectionRepository.save(conn);
            log.info("Saved HS2 connection: key={}, name={}", conn.getKey(), conn.getName());
            result.addCreated("ConnectionDto", connectionKey);

        } catch (Exception e) {
            // Errors use the item name, so several failing options from one cluster stay
            // distinguishable in the result.
            log.error("Failed to create connection {}: {}", connectionKey, e.getMessage());
            result.addError("Failed to import " + item.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Configuration overrides for an imported item.
     * Used to supply credentials (Kerberos or simple auth) during import.
     */
    public record ItemImportConfig(
            String kerberosCredentialKey,
            String simpleAuthUsername,
            String simpleAuthPassword
    ) {}

    /**
     * Import selected clusters from Cloudera Manager (legacy method).
     *
     * @param connection the CM connection details
     * @param clusterNames list of cluster names to import
     * @return import result with created entities and any errors
     */
    public CmImportResult importClusters(CmConnectionDto connection, List<String> clusterNames) {
        // Host derivation matches the other public entry points, so keys made here agree with
        // those from discoverItems.
        CmHttpClient client = createClient(connection);
        String cmHost = extractHost(connection.getCmUrl());
        return importClusters(client, cmHost, clusterNames);
    }

    /**
     * Import selected clusters from Cloudera Manager using an existing client.
     *
     * @param client the CM HTTP client
     * @param cmHost the CM host for logging and identification
     * @param clusterNames list of cluster names to import
     * @return import result with created entities and any errors
     */
    public CmImportResult importClusters(CmHttpClient client, String cmHost, List<String> clusterNames) {
        // clusterNames must not be null; each name is handled on its own, so one failing cluster
        // does not stop the rest.
        log.info("Importing {} clusters from Cloudera Manager", clusterNames.size());

        CmImportResult result = CmImportResult.builder()
                .clustersProcessed(new ArrayList<>())
                .entitiesCreated(new ArrayList<>())
                .entitiesSkipped(new ArrayList<>())
                .kerberosWarnings(new ArrayList<>())
                .errors(new ArrayList<>())
                .build();

        try {
            for (String clusterName : clusterNames) {
                try {
                    log.info("Importing cluster: {}", clusterName);
                    // importSingleCluster records its own failures in the result and does not
                    // rethrow them, so the cluster is listed as processed even when its import
                    // added errors.
                    importSingleCluster(client, clusterName, cmHost, result);
                    result.getClustersProcessed().add(clusterName);
                } catch (Exception e) {
                    log.error("Failed to import cluster {}: {}", clusterName, e.getMessage(), e);
                    result.addError("Failed to import cluster " + clusterName + ": " + e.getMessage());
                }
            }
        } catch (Exception e) {
            log.error("Failed to initialize CM connection for import: {}", e.getMessage(), e);
            result.addError("Failed to connect to CM: " + e.getMessage());
        }

        log.info("Import completed. Processed: {}, Created: {}, Skipped: {}, Warnings: {}, Errors: {}",
                result.getClustersProcessed().size(),
                result.getEntitiesCreated().size(),
                result.getEntitiesSkipped().size(),
                result.getKerberosWarnings().size(),
                result.getErrors().size());

        return result;
    }

    // ========================================
    // Helper Methods
    // ========================================

    private String getCmVersion(CmHttpClient client) {
        try {
            // The path climbs one level above the client's base path to reach the version
            // endpoint; any failure or null response yields null.
            JsonNode versionJson = client.get("/../version");
            if (versionJson == null) return null;
            return versionJson.asText();
        } catch (Exception e) {
            log.debug("Could not get CM version: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Maps cluster version string to PlatformType enum.
     * 
     * Uses the complete fullVersion to accurately determine the PlatformType:
     * - CDP 7.3.x → CDP7_3
     * - CDP 7.2.x → CDP7_2
     * - CDP 7.1.9+ → CDP7_1_9_SP1
     * - CDP 7.1.x → CDP7_1
     * - CDP 7.0.x → CDP7_0
     * - CDH 6.x → CDH6
     * - CDH 5.x → CDH5
     * 
     * This ensures the correct PlatformType is selected based on the exact cluster version.
     * 
     * @param fullVersion Full cluster version string (e.g., "7.3.1.400")
     * @return PlatformType enum value, defaults to CDP7_1 if unknown
     */
    public static PlatformType mapVersionToPlatformType(String fullVersion) {
        // Every path that cannot find a known version returns CDP7_1, so callers always get a
        // non-null value.
        if (fullVersion == null || fullVersion.isEmpty()) {
            log.warn("No version provided, defaulting to CDP7_1");
            return PlatformType.CDP7_1;
        }

        try {
            // Parse version components
            String[] parts = fullVersion.split("\\.");
            // A single component such as "7" cannot say which 7.x line it is and is treated as
            // unknown.
            if (parts.length < 2) {
                log.warn("Invalid version format '{}', defaulting to CDP7_1", fullVersion);
                return PlatformType.CDP7_1;
            }

            // Non-numeric parts such as "7.x" throw NumberFormatException, caught below, which
            // also yields CDP7_1.
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);

            // CDH/CDP 5.x
            if (major == 5) {
                log.debug("Detected CDH5 from version {}", fullVersion);
                return PlatformType.CDH5;
            }

            // CDH 6.x
            if (major == 6) {
                log.debug("Detected CDH6 from version {}", fullVersion);
                return PlatformType.CDH6;
            }

            // CDP 7.x
            if (major == 7) {
                if (minor == 0) {
                    log.debug("Detected CDP7_0 from version {}", fullVersion);
                    return PlatformType.CDP7_0;
                } else if (minor == 1) {
                    // Check for 7.1.9+ (CDP7_1_9_SP1)
                    if (parts.length >= 3) {
                        // Only the patch text before the first "-" is parsed: "7.1.9-1" gives 9,
                        // so CDP7_1_9_SP1; "7.1.10" gives 10, also CDP7_1_9_SP1; "7.1.7.2000"
                        // gives 7, so CDP7_1.
                        int patch = Integer.parseInt(parts[2].split("-")[0]); // Handle hotfix suffix
                        if (patch >= 9) {
                            log.debug("Detected CDP7_1_9_SP1 from version {}", fullVersion);
                            return PlatformType.CDP7_1_9_SP1;
                        }
                    }
                    log.debug("Detected CDP7_1 from version {}", fullVersion);
                    return PlatformType.CDP7_1;
                } else if (minor == 2) {
                    log.debug("Detected CDP7_2 from version {}", fullVersion);
                    return PlatformType.CDP7_2;
                } else if (minor >= 3) {
                    // Any 7.x with minor 3 or above, for example "7.4.0", maps to CDP7_3.
                    log.debug("Detected CDP7_3 from version {}", fullVersion);
                    return PlatformType.CDP7_3;
                }
            }

            // Unknown version, default to CDP7_1
            log.warn("Unknown version '{}', defaulting to CDP7_1", fullVersion);
            // Reached for majors other than 5, 6 and 7, such as "8.0" or "4.1".
            return PlatformType.CDP7_1;

        } catch (NumberFormatException nfe) {
            log.warn("Error parsing version '{}': {}, defaulting to CDP7_1", fullVersion, nfe.getMessage());
            return PlatformType.CDP7_1;
        }
    }

    /**
     * Fills in service availability, HS2 hosts and Kerberos status for a cluster.
     *
     * @param client The CM HTTP client
     * @param clusterName the cluster name
     * @param clusterInfo the cluster info to update
     */
    private void discoverClusterServices(CmHttpClient client, String clusterName, CmClusterInfo clusterInfo) {
        try {
            // Any failure, including a missing type or name, is caught below and leaves the flags
            // the cluster already had.
            JsonNode servicesJson = client.get("/clusters/" + clusterName + "/services");
            JsonNode items = servicesJson.get("items");

            if (items == null || !items.isArray()) {
                return;
            }

            String hdfsServiceName = null;
            String hiveServiceName = null;

            // For each type the last matching service wins, and HIVE and HIVE_ON_TEZ are not
            // ranked here, unlike in discoverItems.
            for (JsonNode serviceNode : items) {
                String serviceType = serviceNode.get("type").asText();
                String serviceName = serviceNode.get("name").asText();

                switch (serviceType.toUpperCase()) {
                    case "HDFS":
                        clusterInfo.setHasHdfs(true);
                        hdfsServiceName = serviceName;
                        break;
                    case "OZONE":
                        clusterInfo.setHasOzone(true);
                        break;
                    case "HIVE":
                    case "HIVE_ON_TEZ":
                        hiveServiceName = serviceName;
                        break;
                }
            }

            // Get HiveServer2 hosts if Hive is present
            if (hiveServiceName != null) {
                // The endpoint count is the number of HIVESERVER2 roles that report a hostname.
                List<String> hs2Hosts = getHiveServer2Hosts(client, clusterName, hiveServiceName);
                clusterInfo.setHs2Hosts(hs2Hosts);
                clusterInfo.setHs2EndpointCount(hs2Hosts.size());
            }

            // Check if HDFS is kerberized (by downloading core-site.xml)
            if (hdfsServiceName != null) {
                // As in discoverItems, only the HDFS client config decides the kerberized flag.
                Map<String, String> configs = downloadClientConfigs(client, clusterName, hdfsServiceName);
                clusterInfo.setKerberized(isKerberized(configs));
            }

        } catch (Exception e) {
            log.error("Failed to discover services for cluster {}: {}", clusterName, e.getMessage());
            // Don't throw - just leave service availability as default (false)
        }
    }

    /**
     * Replace characters not allowed in keys with hyphens and lowercase the result.
     */
    private String sanitizeForKey(String input) {
        // Null becomes "", and every character outside letters, digits and hyphens becomes a
        // hyphen before lowercasing: "Node_1.A" gives "node-1-a".
        if (input == null) return "";
        return input.replaceAll("[^a-zA-Z0-9-]", "-").toLowerCase();
    }

    /**
     * Container for HS2 ZK discovery information.
     * Groups HS2 roles by their ZK quorum endpoint.
     */
    private static class Hs2ZkDiscoveryInfo {
        /**
         * Fields are mutable: getHs2ZkDiscoveryConfigs adds role names as it finds roles sharing a
         * quorum and may replace the namespace.
         */
        String zkQuorum;
        String zkNamespace;
        List<String> hs2RoleNames = new ArrayList<>();

        /**
         * The role list starts empty; the caller adds the first role name right after
         * construction.
         */
        Hs2ZkDiscoveryInfo(String zkQuorum, String zkNamespace) {
            this.zkQuorum = zkQuorum;
            this.zkNamespace = zkNamespace;
        }
    }

    /**
     * Get ZooKeeper server hosts from a ZooKeeper service.
     * Fetches roles of type SERVER and extracts their hostnames with port 2181.
     *
     * @param client the CM HTTP client
     * @param clusterName the cluster name
     * @param zkServiceName the ZooKeeper service name
     * @return list of ZK hosts in "hostname:port" format
     */
    private List<String> getZooKeeperHosts(CmHttpClient client, String clusterName, String zkServiceName) {
        List<String> zkHosts = new ArrayList<>();
        try {
            String rolesPath = "/clusters/" + clusterName + "/services/" + zkServiceName + "/roles";
            log.info("Fetching ZooKeeper roles from: {}", rolesPath);
            // Only roles of type SERVER count; roles of other types in the ZooKeeper service are
            // ignored.
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode items = rolesJson.get("items");
            
            if (items == null || !items.isArray()) {
                log.warn("No roles found for ZooKeeper service {}", zkServiceName);
                return zkHosts;
            }
            
            for (JsonNode roleNode : items) {
                // A role without "type" throws here and ends the scan; hosts found so far are
                // kept.
                String roleType = roleNode.get("type").asText();
                // ZooKeeper server role type is "SERVER"
                if ("SERVER".equalsIgnoreCase(roleType)) {
                    JsonNode hostRef = roleNode.get("hostRef");
                    if (hostRef != null && hostRef.has("hostname")) {
                        // The client port is always written as 2181, whatever port the ZooKeeper
                        // service actually uses. Roles without a hostRef hostname are skipped.
                        String hostname = hostRef.get("hostname").asText();
                        // ZooKeeper default client port is 2181
                        zkHosts.add(hostname + ":2181");
                        log.info("  Found ZooKeeper SERVER on host: {}", hostname);
                    }
                }
            }
            
            log.info("Found {} ZooKeeper hosts for cluster {}", zkHosts.size(), clusterName);
        } catch (Exception e) {
            // On failure the list holds whatever was collected before it, possibly nothing, and
            // callers get an empty quorum in that case.
            log.error("Failed to get ZooKeeper hosts for {}/{}: {}", clusterName, zkServiceName, e.getMessage());
        }
        
        return zkHosts;
    }

    /**
     * Check if HiveServer2 is configured for ZooKeeper-based service discovery.
     * Returns a list of ZK configurations grouped by quorum - roles with discoverable=true
     * that have a NON-EMPTY ZK quorum are collected, and their unique quorum values are returned.
     *
     * @param client the CM HTTP client
     * @param clusterName the cluster name
     * @param hiveServiceName the Hive service name
     * @param zkServiceName the ZooKeeper service name (to get host list)
     * @return list of ZK discovery configurations for unique quorums in discoverable roles
     */
    private List<Hs2ZkDiscoveryInfo> getHs2ZkDiscoveryConfigs(CmHttpClient client, String clusterName,
                                                               String hiveServiceName, String zkServiceName) {
        // Map to collect unique ZK quorums -> their info (including roles)
        // Preserves insertion order for deterministic results
        Map<String, Hs2ZkDiscoveryInfo> quorumToInfo = new LinkedHashMap<>();
        
        try {
            // First check service-level configuration for ZK discovery settings
            // Service-level may have:
            // - hive.server2.dynamic.service.discovery = true/false
            // - hive.zookeeper.quorum = "zk1:2181,zk2:2181,..."
            // - hive.server2.zookeeper.namespace = "uniqueserviceName"
            String serviceConfigPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/config?view=full";
            log.info("Fetching Hive service config for ZK discovery from: {}", serviceConfigPath);
            // view=full asks CM for every setting, including defaults, which the value-or-default
            // fallback below relies on.
            JsonNode configJson = client.get(serviceConfigPath);
            
            boolean serviceDiscoveryEnabled = false;
            String serviceZkQuorum = null;
            String serviceZkNamespace = null;
            
            JsonNode configItems = configJson.get("items");
            if (configItems != null && configItems.isArray()) {
                log.info("Found {} service-level config items for {}", configItems.size(), hiveServiceName);
                for (JsonNode item : configItems) {
                    String name = item.has("name") ? item.get("name").asText() : "";
                    // An explicit "value" wins; otherwise the "default" is used; items with
                    // neither are skipped just below.
                    String value = item.has("value") ? item.get("value").asText() : 
                                   (item.has("default") ? item.get("default").asText() : null);
                    
                    // Log ALL config items containing discovery-related keywords for debugging
                    if (name.toLowerCase().contains("discovery") || name.toLowerCase().contains("zookeeper") || 
                        name.toLowerCase().contains("dynamic")) {
                        log.info("  Service config: {} = {} (from {})", name, value, 
                                 item.has("value") ? "value" : (item.has("default") ? "default" : "none"));
                    }
                    
                    if (value == null) continue;
                    
                    // Check for dynamic service discovery setting
                    if (name.contains("dynamic_service_discovery") || name.contains("dynamic.service.discovery")) {
                        // Matching is by substring and the last matching item in the response
                        // decides the flag.
                        serviceDiscoveryEnabled = "true".equalsIgnoreCase(value);
                        log.info("  >>> SERVICE DISCOVERY ENABLED: {} = {}", name, value);
                    }
                    // Check for service-level ZK quorum (hive.zookeeper.quorum)
                    if (name.contains("zookeeper") && name.contains("quorum") || name.equals("hive_zookeeper_quorum")) {
                        // && binds tighter than ||, so this matches any name containing both
                        // "zookeeper" and "quorum", or exactly "hive_zookeeper_quorum"; the last
                        // such item wins.
                        serviceZkQuorum = value;
                        log.info("  >>> SERVICE ZK QUORUM: {} = {}", name, value);
                    }
                    // Check for service-level namespace
                    // Only accept NON-BOOLEAN values for namespace
                    if (name.equals("hive.server2.zookeeper.namespace") || name.equals("hive_server2_zookeeper_namespace")) {
                        // Values "true" or "false" are rejected so a boolean setting whose name
                        // matches is never taken as a namespace.
                        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                            serviceZkNamespace = value;
                            log.info("  >>> SERVICE ZK NAMESPACE: {} = {}", name, value);
                        } else {
                            log.warn("  Ignoring boolean value for namespace property {}: {}", name, value);
                        }
                    }
                    // Also check CDH naming with different format
                    if (name.equals("hiveserver2_zookeeper_namespace") || name.equals("hive_zookeeper_namespace")) {
                        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                            serviceZkNamespace = value;
                            log.info("  >>> SERVICE ZK NAMESPACE: {} = {}", name, value);
                        } else {
                            log.warn("  Ignoring boolean value for namespace property {}: {}", name, value);
                        }
                    }
                }
            }
            
            log.info("Service-level discovery check: enabled={}, quorum={}, namespace={}", 
                     serviceDiscoveryEnabled, serviceZkQuorum, serviceZkNamespace);
            
            // Get the ZooKeeper service's hosts for default quorum
            List<String> zkServiceHosts = zkServiceName != null 
                    ? getZooKeeperHosts(client, clusterName, zkServiceName) 
                    : new ArrayList<>();
            // Example: servers on hosts a and b give "a:2181,b:2181"; with no ZooKeeper service or
            // no servers the string is empty.
            String zkServiceQuorum = String.join(",", zkServiceHosts);
            log.info("ZK service hosts for URL building: {}", zkServiceQuorum);
            
            // If service-level discovery is enabled, use that as the base
            if (serviceDiscoveryEnabled) {
                // Use service-level quorum if available, otherwise derive from ZK service
                String effectiveQuorum = (serviceZkQuorum != null && !serviceZkQuorum.isEmpty()) 
                        ? serviceZkQuorum : zkServiceQuorum;
                // Use service-level namespace if valid (not empty, not "false", not "true"), 
                // otherwise use default "hiveserver2"
                String effectiveNamespace = (serviceZkNamespace != null && !serviceZkNamespace.isEmpty()
                        && !"false".equalsIgnoreCase(serviceZkNamespace) 
                        && !"true".equalsIgnoreCase(serviceZkNamespace)) 
                        ? serviceZkNamespace : "hiveserver2";
                
                // An explicit service-level quorum wins over the one derived from the ZooKeeper
                // service; with neither, no service-level entry is added even though discovery is
                // enabled.
                if (effectiveQuorum != null && !effectiveQuorum.isEmpty()) {
                    log.info("Adding ZK discovery config: quorum={}, namespace={}", effectiveQuorum, effectiveNamespace);
                    Hs2ZkDiscoveryInfo info = new Hs2ZkDiscoveryInfo(effectiveQuorum, effectiveNamespace);
                    info.hs2RoleNames.add("service-level");
                    // Entries are keyed by the exact quorum string, so "a:2181,b:2181" and
                    // "b:2181,a:2181" stay separate entries.
                    quorumToInfo.put(effectiveQuorum, info);
                }
            }
            
            // Also check individual HS2 roles for discoverability and any role-specific ZK configs
            String rolesPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/roles";
            log.info("Fetching HS2 roles for ZK discovery from: {}", rolesPath);
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode items = rolesJson.get("items");
            
            // Whatever the service-level check produced is still returned when the roles list is
            // missing.
            if (items == null || !items.isArray()) {
                log.warn("No roles found for service {}", hiveServiceName);
                // Return what we have from service-level
                return new ArrayList<>(quorumToInfo.values());
            }
            
            // Check each HIVESERVER2 role for discoverability
            for (JsonNode roleNode : items) {
                String roleType = roleNode.get("type").asText();
                if (!"HIVESERVER2".equalsIgnoreCase(roleType)) {
                    continue;
                }
                
                String roleName = roleNode.has("name") ? roleNode.get("name").asText() : "unknown";
                log.info("Checking HS2 role config for discoverability: {}", roleName);
                
                // Get role configuration to check discovery status
                String roleConfigPath = "/clusters/" + clusterName + "/services/" + hiveServiceName 
                        + "/roles/" + roleName + "/config?view=full";
                // One config request per HS2 role; a failure here jumps to the outer catch and
                // drops the roles not yet checked, keeping the entries already collected.
                JsonNode roleConfigJson = client.get(roleConfigPath);
                JsonNode roleConfigItems = roleConfigJson.get("items");
                
                if (roleConfigItems != null && roleConfigItems.isArray()) {
                    log.info("  Found {} config items for HS2 role {}", roleConfigItems.size(), roleName);
                    boolean discoverable = false;
                    String roleZkQuorum = null;
                    String roleZkNamespace = null;
                    
                    for (JsonNode item : roleConfigItems) {
                        String name = item.has("name") ? item.get("name").asText() : "";
                        String value = item.has("value") ? item.get("value").asText() : 
                                           (item.has("default") ? item.get("default").asText() : null);
                        // Log ALL config items for debugging
                        log.info("    Config: {} = {} (from {})", name, value, 
                                 item.has("value") ? "value" : (item.has("default") ? "default" : "none"));
                        if (value == null) continue;
                        
                        // Check for discoverable flag - look for any config containing "discovery"
                        if (name.toLowerCase().contains("discovery") || name.toLowerCase().contains("discoverable")) {
                            log.info("    >>> DISCOVERY-RELATED: {} = {}", name, value);
                            if ("true".equalsIgnoreCase(value)) {
                                // Any item whose name contains "discovery" or "discoverable" with
                                // value "true" marks the role discoverable, whatever else it says.
                                discoverable = true;
                            }
                        }
                        // Check for role-level ZK quorum
                        if (name.equals("hiveserver2_zookeeper_quorum") || name.equals("hive_zookeeper_quorum") 
                                || name.equals("hive.server2.zookeeper.quorum")) {
                            roleZkQuorum = value;
                            log.info("    >>> ZK QUORUM: {} = {}", name, value);
                        }
                        // Check for role-level namespace
                        // Only accept NON-BOOLEAN values - same logic as service-level
                        if (name.equals("hive.server2.zookeeper.namespace") || name.equals("hive_server2_zookeeper_namespace")
                                || name.equals("hiveserver2_zookeeper_namespace") || name.equals("hive_zookeeper_namespace")) {
                            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                                roleZkNamespace = value;
                                log.info("    >>> ZK NAMESPACE: {} = {}", name, value);
                            }
                        }
                    }
                    
                    // A discoverable role without its own quorum falls back to the ZooKeeper
                    // service's hosts, not to the service-level quorum; if that is also empty the
                    // role adds nothing.
                    if (discoverable) {
                        // Use role-level quorum if available, otherwise use the ZK service quorum
                        String effectiveQuorum = (roleZkQuorum != null && !roleZkQuorum.isEmpty()) 
                                ? roleZkQuorum 
                                : zkServiceQuorum;
                        
                        if (effectiveQuorum != null && !effectiveQuorum.isEmpty()) {
                            // Use role-level namespace if valid, otherwise default
                            // Guard against boolean values for namespace
                            String effectiveNamespace = (roleZkNamespace != null && !roleZkNamespace.isEmpty()
                                    && !"false".equalsIgnoreCase(roleZkNamespace)
                                    && !"true".equalsIgnoreCase(roleZkNamespace))
                                    ? roleZkNamespace : "hiveserver2";
                            log.info("  HS2 role {} is DISCOVERABLE - quorum: {}, namespace: {}", 
                                    roleName, effectiveQuorum, effectiveNamespace);
                            
                            // Check if we already have this quorum
                            Hs2ZkDiscoveryInfo info = quorumToInfo.computeIfAbsent(
                                    effectiveQuorum, 
                                    q -> new Hs2ZkDiscoveryInfo(q, effectiveNamespace));
                            // Roles with the same quorum share one entry. Example: role r1 with
                            // namespace "ns1" creates the entry; r2 with the default "hiveserver2"
                            // on the same quorum only adds its name, while an entry still holding
                            // "hiveserver2" takes the next role's specific namespace.
                            info.hs2RoleNames.add(roleName);
                            // Update namespace if we found one
                            if (info.zkNamespace == null || "hiveserver2".equals(info.zkNamespace)) {
                                info.zkNamespace = effectiveNamespace;
                            }
                        }
                    } else {
                        log.info("  HS2 role {} is NOT discoverable", roleName);
                    }
                } else {
                    log.info("  No config items found for role {}", roleName);
                }
            }
            
        } catch (Exception e) {
            // Failures are logged and partial results returned, so discovery just offers fewer ZK
            // options.
            log.warn("Could not get ZK discovery config from CM: {}", e.getMessage(), e);
        }
        
        log.info("Found {} unique ZK quorum configurations for discoverable HS2 roles", quorumToInfo.size());
        for (Hs2ZkDiscoveryInfo info : quorumToInfo.values()) {
            log.info("  Quorum: {}, Namespace: {}, Roles: {}", 
                     info.zkQuorum, info.zkNamespace, info.hs2RoleNames);
        }
        // A fresh list in insertion order: service-level entry first, then quorums in the order
        // roles revealed them.
        return new ArrayList<>(quorumToInfo.values());
    }

    /**
     * Get list of HiveServer2 hostnames for a Hive service.
     */
    private List<String> getHiveServer2Hosts(CmHttpClient client, String clusterName, String hiveServiceName) {
        // Hostnames come back in the order CM lists the HIVESERVER2 roles; the fallback URL paths
        // use the first one.
        List<String> hosts = new ArrayList<>();
        try {
            String rolesPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/roles";
            log.info("Fetching Hive roles from: {}", rolesPath);
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode items = rolesJson.get("items");
            if (items == null || !items.isArray()) {
                log.warn("No roles found for Hive service {}", hiveServiceName);
                return hosts;
            }
            log.info("Found {} roles in Hive service {}", items.size(), hiveServiceName);
            for (JsonNode roleNode : items) {
                String roleType = roleNode.get("type").asText();
                log.info("  Checking role type: '{}'", roleType);
                // Role type comparison ignores case; roles lacking a hostRef hostname are left
                // out.
                if ("HIVESERVER2".equalsIgnoreCase(roleType)) {
                    JsonNode hostRef = roleNode.get("hostRef");
                    if (hostRef != null && hostRef.has("hostname")) {
                        String hostname = hostRef.get("hostname").asText();
                        log.info("  Found HIVESERVER2 role on host: {}", hostname);
                        hosts.add(hostname);
                    }
                }
            }
        } catch (Exception e) {
            // A failure yields the hosts gathered so far; callers treat an empty list as "no HS2".
            log.error("Failed to get HS2 hosts for {}/{}: {}", clusterName, hiveServiceName, e.getMessage());
        }
        return hosts;
    }

    /**
     * Get the Kerberos realm by fetching CM's admin configuration.
     * The CM config has a 'SECURITY_REALM' key that contains the realm.
     */
    private String getKerberosRealm(CmHttpClient client, String clusterName) {
        String realm = null;
        
        try {
            // Read the realm from CM admin config
            log.info("Fetching CM admin config for Kerberos realm");
            // The realm comes from CM's own config, not from any cluster, and only from an
            // explicit "value"; defaults are not read.
            JsonNode cmConfigJson = client.get("/cm/config?view=full");
            JsonNode items = cmConfigJson.get("items");
            if (items != null && items.isArray()) {
                for (JsonNode item : items) {
                    String name = item.has("name") ? item.get("name").asText() : "";
                    String value = item.has("value") ? item.get("value").asText() : null;
                    // The first non-empty SECURITY_REALM is returned at once; otherwise the result
                    // is null and URL builders fall back to the placeholder "REALM".
                    if ("SECURITY_REALM".equalsIgnoreCase(name) && value != null && !value.isEmpty()) {
                        realm = value;
                        log.info("Found Kerberos realm from CM config (SECURITY_REALM): {}", realm);
                        return realm;
                    }
                }
            }
            
            log.debug("Kerberos realm not found in CM config, checking HDFS client config...");
            
        } catch (Exception e) {
            log.warn("Could not get Kerberos realm from CM: {}", e.getMessage());
        }
        return realm;
    }

    /**
     * Build JDBC URL for HiveServer2 connection.
     * Fetches configuration from CM to determine:
     * - Transport mode (binary/http)
     * - SSL enabled
     * - Ports (binary and HTTP)
     * - HTTP path
     * - ZooKeeper-based service discovery
     * - Kerberos principal
     */
    private String buildHs2JdbcUrl(CmHttpClient client, String clusterName, String hiveServiceName,
                                   List<String> hs2Hosts, boolean kerberized) {
        // Default configuration values
        int port = 10000;
        // These defaults stand whenever CM does not supply a setting or the config requests fail.
        int httpPort = 10001;
        String transportMode = "binary";  // default
        boolean useSsl = false;
        String httpPath = "cliservice";
        String zookeeperQuorum = null;
        String zookeeperNamespace = null;
        boolean useZookeeper = false;
        String kerberosPrincipal = null;
        String kerberosRealm = null;
        boolean hs2Kerberized = false;
        
        // Get the Kerberos realm from CM config
        if (kerberized) {
            // The realm is looked up only for kerberized clusters, before the Hive config is read.
            kerberosRealm = getKerberosRealm(client, clusterName);
        }
        
        try {
            // Get service-level configuration
            String configPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/config?view=full";
            log.info("Fetching Hive service config from: {}", configPath);
            JsonNode configJson = client.get(configPath);
            
            JsonNode items = configJson.get("items");
            if (items != null && items.isArray()) {
                // DEBUG: Log all config items to understand CM structure
                log.info("Found {} service-level config items", items.size());
                // This first pass only logs settings whose names match the keywords; the values
                // are taken in the next loop.
                for (JsonNode item : items) {
                    String name = item.has("name") ? item.get("name").asText() : "";
                    String value = item.has("value") ? item.get("value").asText() : null;
                    String defaultValue = item.has("default") ? item.get("default").asText() : null;
                    if (name.toLowerCase().contains("hive") || name.toLowerCase().contains("hs2") || 
                        name.toLowerCase().contains("transport") || name.toLowerCase().contains("ssl") ||
                        name.toLowerCase().contains("kerberos") || name.toLowerCase().contains("principal") ||
                        name.toLowerCase().contains("port") || name.toLowerCase().contains("http") ||
                        name.toLowerCase().contains("auth") || name.toLowerCase().contains("zookeeper")) {
                        log.info("  Service config: {} = {} (default: {})", name, value, defaultValue);
                    }
                }
                
                // Extract service-level settings
                for (JsonNode item : items) {
                    String name = item.has("name") ? item.get("name").asText() : "";
                    // Same value-or-default rule as elsewhere; the last item with a given name
                    // wins.
                    String value = item.has("value") ? item.get("value").asText() : 
                                   (item.has("default") ? item.get("default").asText() : null);
                    if (value == null) continue;
                    
                    // These service-level settings control ZK discovery and the principal; ports
                    // and transport come from the role config below.
                    switch (name) {
                        case "hive_zookeeper_quorum":
                            zookeeperQuorum = value;
                            log.info("Found hive_zookeeper_quorum: {}", value);
                            break;
                        case "hive_zookeeper_namespace":
                        case "hive_server2_zookeeper_namespace":
                            zookeeperNamespace = value;
                            log.info("Found zookeeper namespace: {}", value);
                            break;
                        case "hiveserver2_enable_zookeeper_discovery":
                            // Config for ZooKeeper-based service discovery
                            useZookeeper = "true".equalsIgnoreCase(value);
                            log.info("Found hiveserver2_enable_zookeeper_discovery: {}", value);
                            break;
                        case "kerberos_princ_name":
                            kerberosPrincipal = value;
                            log.info("Found service-level kerberos_princ_name: {}", value);
                            break;
                    }
                }
            }
            
            // Also get role-level configuration for ports
            String rolesPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/roles";
            // Role settings fill the port, transport, SSL and HTTP path.
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode roleItems = rolesJson.get("items");
            
            if (roleItems != null && roleItems.isArray()) {
                for (JsonNode roleNode : roleItems) {
                    String roleType = roleNode.get("type").asText();
                    if (!"HIVESERVER2".equalsIgnoreCase(roleType)) continue;
                    
                    String roleName = roleNode.get("name").asText();
                    String roleConfigPath = "/clusters/" + clusterName + "/services/" + hiveServiceName 
                            + "/roles/" + roleName + "/config?view=full";
                    JsonNode roleConfigJson = client.get(roleConfigPath);
                    JsonNode configItems = roleConfigJson.get("items");
                    
                    if (configItems != null && configItems.isArray()) {
                        log.info("Found {} role-level config items for {}", configItems.size(), roleName);
                        // DEBUG: Log all role config items
                        for (JsonNode configItem : configItems) {
                            String cfgName = configItem.has("name") ? configItem.get("name").asText() : "";
                            String cfgValue = configItem.has("value") ? configItem.get("value").asText() : null;
                            String cfgDefault = configItem.has("default") ? configItem.get("default").asText() : null;
                            if (cfgName.toLowerCase().contains("hive") || cfgName.toLowerCase().contains("hs2") || 
                                cfgName.toLowerCase().contains("transport") || cfgName.toLowerCase().contains("ssl") ||
                                cfgName.toLowerCase().contains("tls") || cfgName.toLowerCase().contains("kerberos") ||
                                cfgName.toLowerCase().contains("principal") || cfgName.toLowerCase().contains("port") ||
                                cfgName.toLowerCase().contains("http") || cfgName.toLowerCase().contains("auth") ||
                                cfgName.toLowerCase().contains("thrift")) {
                                log.info("  Role config: {} = {} (default: {})", cfgName, cfgValue, cfgDefault);
                            }
                        }
                        // The switch sees every item of the role, so a later item with the same
                        // name overwrites an earlier one; unparsable port numbers keep the
                        // previous value.
                        for (JsonNode configItem : configItems) {
                            String name = configItem.has("name") ? configItem.get("name").asText() : "";
                            String value = configItem.has("value") ? configItem.get("value").asText() : 
                                           (configItem.has("default") ? configItem.get("default").asText() : null);
                            if (value == null) continue;
                            
                            switch (name) {
                                case "hs2_thrift_address_port":
                                    try {
                                        port = Integer.parseInt(value);
                                        log.info("Found binary port (hs2_thrift_address_port): {}", value);
                                    } catch (NumberFormatException e) {
                                        log.debug("Could not parse HS2 port: {}", value);
                                    }
                                    break;
                                case "hive_server2_thrift_http_port":
                                    try {
                                        httpPort = Integer.parseInt(value);
                                        log.info("Found HTTP port (hive_server2_thrift_http_port): {}", value);
                                    } catch (NumberFormatException e) {
                                        log.debug("Could not parse HTTP port: {}", value);
                                    }
                                    break;
                                case "hive_server2_transport_mode":
                                    transportMode = value.toLowerCase();
                                    log.info("Found transport mode (hive_server2_transport_mode): {}", value);
                                    break;
                                case "ssl_enabled":
                                    useSsl = "true".equalsIgnoreCase(value);
                                    log.info("Found SSL enabled (ssl_enabled): {}", value);
                                    break;
                                case "hive_server2_thrift_http_path":
                                    httpPath = value;
                                    log.info("Found HTTP path: {}", value);
                                    break;
                            }
                        }
                    }
                    // Only the first HIVESERVER2 role in the response is read, so its settings
                    // stand for every host.
                    break;  // Only check first HS2 role
                }
            }
            
        } catch (Exception e) {
            // A failure keeps whatever was read before it plus the defaults, so a URL is still
            // produced.
            log.warn("Could not get HS2 configuration from CM, using defaults: {}", e.getMessage());
        }
        
        // For Kerberized clusters, always use the Kerberos principal template
        if (!hs2Kerberized && kerberized) {
            hs2Kerberized = true;
        }
        
        // Because this template already contains "@", the principal branch below writes it
        // unchanged and the realm looked up earlier is not used in that case.
        if (hs2Kerberized && kerberosPrincipal == null) {
            kerberosPrincipal = "hive/_HOST@REALM";
            log.info("Using default Kerberos principal template: {}", kerberosPrincipal);
        }
        
        // Determine port based on transport mode
        int effectivePort = "http".equals(transportMode) ? httpPort : port;
        
        // Build JDBC URL
        StringBuilder jdbcUrl = new StringBuilder("jdbc:hive2://");
        
        // Use ZooKeeper for service discovery if configured, otherwise use hostname:port
        if (useZookeeper && zookeeperQuorum != null && !zookeeperQuorum.isEmpty()) {
            // ZooKeeper-based service discovery URL format:
            // jdbc:hive2://zk1:2181,zk2:2181,zk3:2181/;serviceDiscoveryMode=zooKeeper;zooKeeperNamespace=hiveserver2
            jdbcUrl.append(zookeeperQuorum);
            // The ZK form ignores the host list and port; it is chosen only when discovery is
            // enabled and a quorum was found at service level.
            jdbcUrl.append("/");
            jdbcUrl.append(";serviceDiscoveryMode=zooKeeper");
            if (zookeeperNamespace != null && !zookeeperNamespace.isEmpty()) {
                jdbcUrl.append(";zooKeeperNamespace=").append(zookeeperNamespace);
            }
        } else {
            // Direct hostname:port connection
            // URL format: jdbc:hive2://host:port/
            jdbcUrl.append(hs2Hosts.get(0)).append(":").append(effectivePort);
            // hs2Hosts must be non-empty here; importHs2Connection checks this before calling.
            jdbcUrl.append("/");
        }
        
        // For HTTP transport mode, always add transportMode=http and httpPath
        if ("http".equals(transportMode)) {
            // In HTTP mode the port was already switched to httpPort, and the path defaults to
            // "cliservice".
            jdbcUrl.append(";transportMode=http");
            jdbcUrl.append(";httpPath=").append(httpPath);
        }
        
        // Add SSL parameter if enabled
        if (useSsl) {
            jdbcUrl.append(";ssl=true");
        }
        
        // Always append principal for Kerberized clusters (not just HS2-kerberized)
        if (hs2Kerberized || kerberized) {
            // Use the found principal or default template
            String principalName = (kerberosPrincipal != null && !kerberosPrincipal.isEmpty()) 
                    ? kerberosPrincipal : "hive";
            
            // Use the found realm or default to REALM placeholder
            String realmName = (kerberosRealm != null && !kerberosRealm.isEmpty()) 
                    ? kerberosRealm : "REALM";
            
            // Build the principal - handle if principal already contains @REALM
            if (principalName.contains("@")) {
                // Principal already includes realm (e.g., hive/_HOST@REALM)
                jdbcUrl.append(";principal=").append(principalName);
            } else if (principalName.contains("/")) {
                // Principal has service/host format (e.g., hive/_HOST)
                jdbcUrl.append(";principal=").append(principalName).append("@").append(realmName);
            } else {
                // Just service name (e.g., hive)
                jdbcUrl.append(";principal=").append(principalName).append("/_HOST@").append(realmName);
            }
        }
        
        log.info("Built HS2 JDBC URL - ZK: {}, Transport: {}, Port: {} (binary:{}/http:{}), SSL: {}, Kerberized: {}, Principal: {}, Realm: {}", 
                 useZookeeper, transportMode, effectivePort, port, httpPort, useSsl, kerberized || hs2Kerberized, kerberosPrincipal, kerberosRealm);
        
        return jdbcUrl.toString();
    }

    /**
     * Build JDBC URL for ZooKeeper-based HiveServer2 service discovery.
     * Used for ZK-based items, bypassing individual HS2 host detection.
     * 
     * @param client the CM HTTP client
     * @param clusterName the cluster name
     * @param hiveServiceName the Hive service name
     * @param zkQuorum the ZooKeeper quorum (e.g., "zk1:2181,zk2:2181,zk3:2181")
     * @param zkNamespace the ZooKeeper namespace (e.g., "hiveserver2")
     * @param kerberized whether the cluster uses Kerberos
     * @return the complete ZK-based JDBC URL
     */
    private String buildHs2JdbcUrlWithZk(CmHttpClient client, String clusterName, String hiveServiceName,
                                         String zkQuorum, String zkNamespace, boolean kerberized) {
        // Principal and realm are fetched only for kerberized clusters; otherwise no ";principal"
        // part is added.
        String kerberosPrincipal = null;
        String kerberosRealm = null;
        
        // Get Kerberos realm if needed
        if (kerberized) {
            kerberosRealm = getKerberosRealm(client, clusterName);
            
            // Try to get Kerberos principal from CM
            try {
                JsonNode configJson = client.get("/clusters/" + clusterName + "/services/" + hiveServiceName + "/config?view=full");
                JsonNode items = configJson.get("items");
                if (items != null && items.isArray()) {
                    for (JsonNode item : items) {
                        String name = item.has("name") ? item.get("name").asText() : "";
                        String value = item.has("value") ? item.get("value").asText() : null;
                        // Only an explicit "value" counts, and the last kerberos_princ_name item
                        // wins.
                        if ("kerberos_princ_name".equals(name) && value != null) {
                            kerberosPrincipal = value;
                        }
                    }
                }
            } catch (Exception e) {
                log.warn("Could not get Kerberos principal from CM for ZK URL: {}", e.getMessage());
            }
        }
        
        // Get SSL config from HS2 role configs
        boolean useSsl = false;
        try {
            // Get HS2 roles to check for SSL configuration
            String rolesPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/roles";
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode roleItems = rolesJson.get("items");
            
            if (roleItems != null && roleItems.isArray()) {
                for (JsonNode roleNode : roleItems) {
                    String roleType = roleNode.get("type").asText();
                    if (!"HIVESERVER2".equalsIgnoreCase(roleType)) continue;
                    
                    String roleName = roleNode.get("name").asText();
                    String roleConfigPath = "/clusters/" + clusterName + "/services/" + hiveServiceName 
                            + "/roles/" + roleName + "/config?view=full";
                    JsonNode roleConfigJson = client.get(roleConfigPath);
                    JsonNode configItems = roleConfigJson.get("items");
                    
                    if (configItems != null && configItems.isArray()) {
                        for (JsonNode configItem : configItems) {
                            String name = configItem.has("name") ? configItem.get("name").asText() : "";
                            String value = configItem.has("value") ? configItem.get("value").asText() : 
                                           (configItem.has("default") ? configItem.get("default").asText() : null);
                            if (value == null) continue;
                            
                            if ("ssl_enabled".equals(name)) {
                                useSsl = "true".equalsIgnoreCase(value);
                                log.info("Found SSL enabled (ssl_enabled) for ZK-based HS2: {}", value);
                            }
                        }
                    }
                    // Only the first HIVESERVER2 role decides SSL; transport mode and HTTP path
                    // are not read for ZK URLs.
                    break;  // Just check first HS2 role for SSL config
                }
            }
        } catch (Exception e) {
            log.warn("Could not get SSL config from CM for ZK-based HS2 URL: {}", e.getMessage());
        }
        
        // Build ZK-based JDBC URL
        StringBuilder jdbcUrl = new StringBuilder("jdbc:hive2://");
        // The quorum goes in as given, for example "a:2181,b:2181", with no port or path check.
        jdbcUrl.append(zkQuorum);
        jdbcUrl.append("/");
        jdbcUrl.append(";serviceDiscoveryMode=zooKeeper");
        
        if (zkNamespace != null && !zkNamespace.isEmpty()) {
            jdbcUrl.append(";zooKeeperNamespace=").append(zkNamespace);
        }
        
        // Add SSL parameter if enabled
        if (useSsl) {
            jdbcUrl.append(";ssl=true");
        }
        
        // Principal rules: a value with "@" is used as is; one with "/" such as "hive/_HOST" gets
        // "@" plus realm; a bare name such as "hive" becomes "hive/_HOST@" plus realm; the realm
        // defaults to "REALM".
        if (kerberized) {
            String principalName = (kerberosPrincipal != null && !kerberosPrincipal.isEmpty()) 
                    ? kerberosPrincipal : "hive";
            String realmName = (kerberosRealm != null && !kerberosRealm.isEmpty()) 
                    ? kerberosRealm : "REALM";
            
            if (principalName.contains("@")) {
                jdbcUrl.append(";principal=").append(principalName);
            } else if (principalName.contains("/")) {
                jdbcUrl.append(";principal=").append(principalName).append("@").append(realmName);
            } else {
                jdbcUrl.append(";principal=").append(principalName).append("/_HOST@").append(realmName);
            }
        }
        
        log.info("Built ZK-based HS2 JDBC URL - ZK Quorum: {}, Namespace: {}, SSL: {}, Kerberized: {}",
                zkQuorum, zkNamespace, useSsl, kerberized);
        
        return jdbcUrl.toString();
    }

    /**
     * Build JDBC URL for a specific HiveServer2 host.
     * Fetches configuration from CM for the specific host to get port and other settings.
     *
     * @param client the CM HTTP client
     * @param clusterName the cluster name
     * @param hiveServiceName the Hive service name
     * @param hs2Host the specific HiveServer2 hostname
     * @param kerberized whether the cluster uses Kerberos
     * @return the complete JDBC URL for the specific host
     */
    private String buildHs2JdbcUrlForHost(CmHttpClient client, String clusterName, String hiveServiceName,
                                          String hs2Host, boolean kerberized) {
        // Default configuration values
        int port = 10000;
        // Same defaults as buildHs2JdbcUrl, overridden by whichever role config is read below.
        int httpPort = 10001;
        String transportMode = "binary";
        boolean useSsl = false;
        String httpPath = "cliservice";
        String kerberosPrincipal = null;
        String kerberosRealm = null;
        
        // Get Kerberos realm if kerberized
        if (kerberized) {
            kerberosRealm = getKerberosRealm(client, clusterName);
        }
        
        try {
            // Get role-level configuration for this specific host
            String rolesPath = "/clusters/" + clusterName + "/services/" + hiveServiceName + "/roles";
            JsonNode rolesJson = client.get(rolesPath);
            JsonNode roleItems = rolesJson.get("items");
            
            if (roleItems != null && roleItems.isArray()) {
                for (JsonNode roleNode : roleItems) {
                    String roleType = roleNode.get("type").asText();
                    if (!"HIVESERVER2".equalsIgnoreCase(roleType)) continue;
                    
                    // Check if this role is on the target host
                    JsonNode hostRef = roleNode.get("hostRef");
                    String roleHost = (hostRef != null && hostRef.has("hostname")) 
                            ? hostRef.get("hostname").asText() : "";
                    
                    // Roles on other hosts are still read while port equals 10000. Example: roles
                    // A on h1 with port 10005, then B on h2, target h2: A is read first (port
                    // 10005), then B is read, overwrites A's values and ends the loop. If the
                    // target never appears, values from the roles read are kept.
                    if (!roleHost.equals(hs2Host) && port != 10000) {
                        // Not the target host and a port was already found, skip
                        continue;
                    }
                    
                    String roleName = roleNode.get("name").asText();
                    String roleConfigPath = "/clusters/" + clusterName + "/services/" + hiveServiceName 
                            + "/roles/" + roleName + "/config?view=full";
                    JsonNode roleConfigJson = client.get(roleConfigPath);
                    JsonNode configItems = roleConfigJson.get("items");
                    
                    if (configItems != null && configItems.isArray()) {
                        for (JsonNode configItem : configItems) {
                            String name = configItem.has("name") ? configItem.get("name").asText() : "";
                            String value = configItem.has("value") ? configItem.get("value").asText() : 
                                           (configItem.has("default") ? configItem.get("default").asText() : null);
                            if (value == null) continue;
                            
                            switch (name) {
                                case "hs2_thrift_address_port":
                                    try {
                                        port = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                        // Ignore
                                    }
                                    break;
                                case "hive_server2_thrift_http_port":
                                    try {
                                        httpPort = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                        // Ignore
                                    }
                                    break;
                                case "hive_server2_transport_mode":
                                    transportMode = value.toLowerCase();
                                    break;
                                case "ssl_enabled":
                                    useSsl = "true".equalsIgnoreCase(value);
                                    break;
                                case "hive_server2_thrift_http_path":
                                    httpPath = value;
                                    break;
                            }
                        }
                    }
                    // Once the target host's role has been read the loop stops, so its settings
                    // are final.
                    if (roleHost.equals(hs2Host)) {
                        break;  // Found config for the specific host
                    }
                }
            }
            
            // Also get Kerberos principal from service config
            JsonNode configJson = client.get("/clusters/" + clusterName + "/services/" + hiveServiceName + "/config?view=full");
            // The principal is fetched even for non-kerberized clusters, but only used when
            // kerberized is true.
            JsonNode items = configJson.get("items");
            if (items != null && items.isArray()) {
                for (JsonNode item : items) {
                    String name = item.has("name") ? item.get("name").asText() : "";
                    String value = item.has("value") ? item.get("value").asText() : null;
                    if ("kerberos_princ_name".equals(name) && value != null) {
                        kerberosPrincipal = value;
                    }
                }
            }
            
        } catch (Exception e) {
            log.warn("Could not get HS2 configuration from CM for host URL: {}", e.getMessage());
        }
        
        // Determine port based on transport mode
        int effectivePort = "http".equals(transportMode) ? httpPort : port;
        
        // Build JDBC URL
        StringBuilder jdbcUrl = new StringBuilder("jdbc:hive2://");
        jdbcUrl.append(hs2Host).append(":").append(effectivePort);
        jdbcUrl.append("/");
        
        // Add HTTP transport parameters if needed
        if ("http".equals(transportMode)) {
            jdbcUrl.append(";transportMode=http");
            jdbcUrl.append(";httpPath=").append(httpPath);
        }
        
        // Add SSL parameter if enabled
        if (useSsl) {
            jdbcUrl.append(";ssl=true");
        }
        
        // Add Kerberos principal if needed
        if (kerberized) {
            // Same principal rules as the ZK builder, so a role-specific principal is never used,
            // only the service-level one.
            String principalName = (kerberosPrincipal != null && !kerberosPrincipal.isEmpty()) 
                    ? kerberosPrincipal : "hive";
            String realmName = (kerberosRealm != null && !kerberosRealm.isEmpty()) 
                    ? kerberosRealm : "REALM";
            
            if (principalName.contains("@")) {
                jdbcUrl.append(";principal=").append(principalName);
            } else if (principalName.contains("/")) {
                jdbcUrl.append(";principal=").append(principalName).append("@").append(realmName);
            } else {
                jdbcUrl.append(";principal=").append(principalName).append("/_HOST@").append(realmName);
            }
        }
        
        log.info("Built direct host HS2 JDBC URL - Host: {}, Port: {}, Transport: {}, SSL: {}, Kerberized: {}",
                hs2Host, effectivePort, transportMode, useSsl, kerberized);
        
        return jdbcUrl.toString();
    }

    private Map<String, String> downloadClientConfigs(CmHttpClient client, String cluster, String service) {
        // Maps a bare filename such as "core-site.xml" to its text; non-XML entries and
        // directories are left out.
        Map<String, String> configs = new HashMap<>();

        try {
            // GET /clusters/{cluster}/services/{service}/clientConfig
            byte[] zipBytes = client.getBytes("/clusters/" + cluster + "/services/" + service + "/clientConfig");
            // A null body yields an empty map, which callers read as "no configs", for example not
            // kerberized.
            if (zipBytes == null) {
                log.warn("Failed to download client configs for {}/{}", cluster, service);
                return configs;
            }

            // Extract XML files from ZIP
            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        // Paths inside the ZIP are dropped, so two XML files with the same name in
                        // different folders collide and the later one overwrites the earlier.
                        String filename = extractFilename(entry.getName());
                        if (filename.endsWith(".xml")) {
                            // readAllBytes reads only up to the end of the current ZIP entry,
                            // giving that file's content alone.
                            byte[] content = zis.readAllBytes();
                            configs.put(filename, new String(content));
                        }
                    }
                    zis.closeEntry();
                }
            }

            log.debug("Downloaded {} config files for {}/{}", configs.size(), cluster, service);

        } catch (Exception e) {
            log.error("Failed to download client configs for {}/{}: {}", cluster, service, e.getMessage());
        }

        // On failure the map holds whatever files were read before it, so callers may get a
        // partial set.
        return configs;
    }

    private byte[] downloadClientConfigsAsZip(CmHttpClient client, String cluster, String service) {
        try {
            // The same endpoint as downloadClientConfigs; null signals failure so callers can
            // report it.
            return client.getBytes("/clusters/" + cluster + "/services/" + service + "/clientConfig");
        } catch (Exception e) {
            log.error("Failed to download client configs ZIP for {}/{}: {}", cluster, service, e.getMessage());
            return null;
        }
    }

    private boolean isKerberized(Map<String, String> configs) {
        // A missing or empty core-site.xml counts as not kerberized.
        String coreSite = configs.get("core-site.xml");
        if (coreSite == null || coreSite.isEmpty()) {
            log.debug("core-site.xml not found in configs, assuming non-Kerberized");
            return false;
        }

        // Parse core-site.xml and check for hadoop.security.authentication property
        // in <name> and <value> tags. Value should be 'kerberos' to be considered
        // a Kerberized cluster.
        try {
            // DOCTYPE declarations are rejected, and any parse failure counts as not kerberized.
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Disallow DOCTYPE declarations for security
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document doc = builder.parse(new ByteArrayInputStream(coreSite.getBytes()));

            // Find all property elements
            org.w3c.dom.NodeList properties = doc.getElementsByTagName("property");
            // The first property named hadoop.security.authentication decides: "kerberos" in any
            // case gives true, any other value false; if no such property exists the result is
            // false.
            for (int i = 0; i < properties.getLength(); i++) {
                org.w3c.dom.Element property = (org.w3c.dom.Element) properties.item(i);
                
                // Get <name> and <value> elements
                org.w3c.dom.NodeList nameNodes = property.getElementsByTagName("name");
                org.w3c.dom.NodeList valueNodes = property.getElementsByTagName("value");
                
                if (nameNodes.getLength() > 0 && valueNodes.getLength() > 0) {
                    String name = nameNodes.item(0).getTextContent().trim();
                    String value = valueNodes.item(0).getTextContent().trim();
                    
                    // Check for hadoop.security.authentication = kerberos
                    if ("hadoop.security.authentication".equals(name)) {
                        boolean kerberized = "kerberos".equalsIgnoreCase(value);
                        log.debug("Found hadoop.security.authentication = '{}', kerberized = {}", value, kerberized);
                        return kerberized;
                    }
                }
            }
            
            // If we get here, the property wasn't found - default to non-Kerberized
            log.debug("hadoop.security.authentication property not found in core-site.xml, assuming non-Kerberized");
            return false;
            
        } catch (Exception e) {
            log.warn("Failed to parse core-site.xml for Kerberos check: {}. Assuming non-Kerberized.", e.getMessage());
            return false;
        }
    }

    private String buildKey(String cmHost, String clusterName, String suffix) {
        // cmHost and clusterName must be non-null. Example: "Cm.Host_1", "Cluster 1", "hdfs" give
        // "cm-cm-host-1-cluster-1-hdfs"; the suffix is appended unsanitized.
        String sanitizedHost = cmHost.replaceAll("[^a-zA-Z0-9-]", "-").toLowerCase();
        String sanitizedCluster = clusterName.replaceAll("[^a-zA-Z0-9-]", "-").toLowerCase();
        return "cm-" + sanitizedHost + "-" + sanitizedCluster + "-" + suffix;
    }

    private String extractHost(String url) {
        try {
            java.net.URI uri = new java.net.URI(url);
            if (uri.getHost() != null) {
                return uri.getHost();
            }
        } catch (Exception e) {
            // Fall through to simple extraction
        }
        // Simple extraction from URL like "https://cm-host:7183"
        return url.replaceAll("^https?://", "").split("[:/]")[0];
    }

    private String extractFilename(String entryName) {
        int lastSeparator = Math.max(
                entryName.lastIndexOf('/'),
                entryName.lastIndexOf('\\')
        );
        // Handles both separators: "conf/core-site.xml" and "conf\core-site.xml" both give
        // "core-site.xml".
        return lastSeparator >= 0 ? entryName.substring(lastSeparator + 1) : entryName;
    }

    private void importSingleCluster(CmHttpClient client, String clusterName, String cmHost, CmImportResult result) {
        // Get cluster version first so we can map to PlatformType
        String fullVersion = null;
        try {
            // The version only feeds platform mapping and descriptions, so a failed lookup leaves
            // it null and the import goes on.
            JsonNode clusterJson = client.get("/clusters/" + clusterName);
            if (clusterJson.has("fullVersion")) {
                fullVersion = clusterJson.get("fullVersion").asText();
                log.info("Cluster {} version: {}", clusterName, fullVersion);
            }
        } catch (Exception e) {
            log.warn("Could not fetch cluster version for {}: {}", clusterName, e.getMessage());
        }
        
        // Get all services in the cluster
        try {
            JsonNode servicesJson = client.get("/clusters/" + clusterName + "/services");
            JsonNode items = servicesJson.get("items");

            if (items == null || !items.isArray()) {
                result.addError("No services found in cluster " + clusterName);
                return;
            }

            // Find HDFS/Ozone and Hive services
            String hdfsServiceName = null;
            String ozoneServiceName = null;
            String hiveServiceName = null;

            // The last service of each type wins; HIVE and HIVE_ON_TEZ share one slot, so
            // whichever comes later is used.
            for (JsonNode serviceNode : items) {
                String serviceType = serviceNode.get("type").asText().toUpperCase();
                String serviceName = serviceNode.get("name").asText();

                switch (serviceType) {
                    case "HDFS":
                        hdfsServiceName = serviceName;
                        break;
                    case "OZONE":
                        ozoneServiceName = serviceName;
                        break;
                    case "HIVE":
                    case "HIVE_ON_TEZ":
                        hiveServiceName = serviceName;
                        break;
                }
            }

            // Create HDFS profile
            if (hdfsServiceName != null) {
                // HDFS goes first; both branches may run, each with its own HS2 connection.
                importHdfsProfile(client, clusterName, cmHost, hdfsServiceName, hiveServiceName, fullVersion, result);
            }

            // Create Ozone profile
            if (ozoneServiceName != null) {
                importOzoneProfile(client, clusterName, cmHost, ozoneServiceName, hiveServiceName, fullVersion, result);
            }

        } catch (Exception e) {
            log.error("Failed to parse services for cluster {}: {}", clusterName, e.getMessage());
            result.addError("Failed to parse services for cluster " + clusterName + ": " + e.getMessage());
        }
    }

    private void importHdfsProfile(CmHttpClient client, String clusterName, String cmHost, String hdfsServiceName,
                                  String hiveServiceName, String fullVersion, CmImportResult result) {
        // Same key scheme as the item-based path, so both import paths recognise each other's
        // profiles.
        String hcfsKey = buildKey(cmHost, clusterName, "hdfs");

        try {
            // Check if already exists
            if (hcfsRepository.findByKey(hcfsKey).isPresent()) {
                // An existing profile is skipped but its HS2 connection is still attempted below.
                result.addSkipped("HcfsConfigProfile", hcfsKey, "already exists");
                // Continue to create Hive connection even if HDFS exists
            } else {
            // Download client configs as ZIP
            Map<String, String> configs = downloadClientConfigs(client, clusterName, hdfsServiceName);
            // Two requests to the same endpoint: the map is for Kerberos and namespace checks, the
            // ZIP for storage.
            byte[] configZip = downloadClientConfigsAsZip(client, clusterName, hdfsServiceName);

            if (configZip == null) {
                result.addError("Failed to download HDFS client configs for cluster " + clusterName);
                // Returning here also skips the HS2 connection for this storage.
                return;
            }

            // Create HcfsConfigProfile
            HcfsConfigProfile profile = HcfsConfigProfile.builder()
                    .key(hcfsKey)
                    .name("CM Import: " + clusterName + " HDFS")
                    .description("Imported from CM " + cmHost + " cluster " + clusterName)
                    .created(java.time.LocalDateTime.now())
                    .modified(java.time.LocalDateTime.now())
                    .build();

            // Check if Kerberized and link an existing credential
            boolean kerberized = isKerberized(configs);
            // The "hive" suffix names the credential; it is only linked when already stored, since
            // none is created here.
            if (kerberized) {
                // Key of the Hive Kerberos credential
                String kerberosKey = buildKey(cmHost, clusterName, "hive");
                
                // Check if KerberosCredential already exists
                if (kerberosRepository.findByKey(kerberosKey).isPresent()) {
                    profile.setKerberosCredentialKey(kerberosKey);
                    result.addSkipped("KerberosCredential", kerberosKey, "already exists, linking to profile");
                } else {
                    // TODO: Implement actual keytab generation via CM API
                    // For now, skip Kerberos credential creation and add warning
                    CredentialWarning warning = CredentialWarning.builder()
                            .principal("hive/_HOST@REALM")
                            .serviceName("hive")
                            .clusterName(clusterName)
                            .failureReason("Keytab generation via CM API not yet implemented. Please create keytab manually.")
                            .build();
                    // The warning tells the user to supply a keytab themselves; the profile is
                    // still saved without a credential.
                    result.getKerberosWarnings().add(warning);
                    log.warn("Kerberos credential creation skipped for cluster {}: keytab generation not implemented", clusterName);
                }
            }

            // Store config files in compressed archive
            HcfsConfigFileStorageService.ArchiveUploadResult archiveResult =
                    hcfsConfigFileStorageService.storeConfigArchive(
                            hcfsKey, configZip, hdfsServiceName + "-clientconfig.zip");
            
            // Map stored file IDs to filenames
            for (HcfsConfigFileStorageService.FileUploadResult fileResult : archiveResult.getFiles()) {
                profile.addConfigFile(fileResult.getFilename(), fileResult.getFileId());
            }

            // Extract namespace from config
            String coreSite = configs.get("core-site.xml");
            // Same namespace rules as importHcfsProfile, without its logging.
            if (coreSite != null) {
                // Simple XML parsing for fs.defaultFS
                String defaultFs = extractPropertyValue(coreSite, "fs.defaultFS");
                if (defaultFs != null && !defaultFs.isEmpty()) {
                    profile.setDefaultNamespace(defaultFs);
                } else {
                    // Try to extract from hdfs-site.xml dfs.nameservices
                    String hdfsSite = configs.get("hdfs-site.xml");
                    if (hdfsSite != null) {
                        String nameservices = extractPropertyValue(hdfsSite, "dfs.nameservices");
                        if (nameservices != null && !nameservices.isEmpty()) {
                            // Use first nameservice
                            String ns = nameservices.split(",")[0].trim();
                            profile.setDefaultNamespace("hdfs://" + ns);
                        }
                    }
                }
            }

            // Saving before createHs2Connection matters: that method reads this profile to decide
            // Kerberos.
            hcfsRepository.save(profile);
            result.addCreated("HcfsConfigProfile", hcfsKey);

            } // End else block for hcfsExists check
            
            // Create HS2 connection if Hive service exists
            // Always create connection even if HCFS profile already exists
            if (hiveServiceName != null) {
                // The plain "hs2" suffix gives the same key as the fallback branch of
                // importHs2Connection.
                createHs2Connection(client, clusterName, cmHost, hiveServiceName, hcfsKey, "hs2", fullVersion, result);
            }

        } catch (Exception e) {
            log.error("Failed to import HDFS profile for cluster {}: {}", clusterName, e.getMessage());
            result.addError("Failed to import HDFS profile for cluster " + clusterName + ": " + e.getMessage());
        }
    }

    private void importOzoneProfile(CmHttpClient client, String clusterName, String cmHost, String ozoneServiceName,
                                   String hiveServiceName, String fullVersion, CmImportResult result) {
        String hcfsKey = buildKey(cmHost, clusterName, "ozone");

        try {
            // Check if already exists
            if (hcfsRepository.findByKey(hcfsKey).isPresent()) {
                result.addSkipped("HcfsConfigProfile", hcfsKey, "already exists");
                // Continue to create Hive connection even if Ozone exists
            } else {
            // Download client configs as ZIP
            byte[] configZip = downloadClientConfigsAsZip(client, clusterName, ozoneServiceName);
            Map<String, String> configs = downloadClientConfigs(client, clusterName, ozoneServiceName);

            if (configZip == null) {
                result.addError("Failed to download Ozone client configs for cluster " + clusterName);
                return;
            }

            // Create HcfsConfigProfile (Ozone)
            HcfsConfigProfile profile = HcfsConfigProfile.builder()
                    .key(hcfsKey)
                    .name("CM Import: " + clusterName + " Ozone")
                    .description("Imported from CM " + cmHost + " cluster " + clusterName)
                    .created(java.time.LocalDateTime.now())
                    .modified(java.time.LocalDateTime.now())
                    .build();

            // Check if Kerberized
            boolean kerberized = isKerberized(configs);
            // Unlike the HDFS path, a missing Hive credential adds no warning here.
            if (kerberized) {
                // Reuse an existing Hive Kerberos credential if present
                String kerberosKey = buildKey(cmHost, clusterName, "hive");
                if (kerberosRepository.findByKey(kerberosKey).isPresent()) {
                    profile.setKerberosCredentialKey(kerberosKey);
                }
            }

            // Store config files in compressed archive
            HcfsConfigFileStorageService.ArchiveUploadResult archiveResult =
                    hcfsConfigFileStorageService.storeConfigArchive(
                            hcfsKey, configZip, ozoneServiceName + "-clientconfig.zip");
            
            // Map stored file IDs to filenames
            for (HcfsConfigFileStorageService.FileUploadResult fileResult : archiveResult.getFiles()) {
                profile.addConfigFile(fileResult.getFilename(), fileResult.getFileId());
            }

            // Extract namespace from config - Ozone uses different properties than HDFS
            // The namespace comes from ozone.service.id or ozone.om.service.ids
            String ozoneSite = configs.get("ozone-site.xml");
            // Same Ozone namespace rules as importHcfsProfile.
            if (ozoneSite != null) {
                String serviceId = extractPropertyValue(ozoneSite, "ozone.service.id");
                if (serviceId != null && !serviceId.isEmpty()) {
                    profile.setDefaultNamespace("ofs://" + serviceId + "/");
                    log.info("Extracted Ozone namespace: ofs://{}/", serviceId);
                } else {
                    // Try to get from ozone.om.service.ids for HA config
                    String omServiceIds = extractPropertyValue(ozoneSite, "ozone.om.service.ids");
                    if (omServiceIds != null && !omServiceIds.isEmpty()) {
                        String firstServiceId = omServiceIds.split(",")[0].trim();
                        profile.setDefaultNamespace("ofs://" + firstServiceId + "/");
                        log.info("Extracted Ozone namespace from HA config: ofs://{}/", firstServiceId);
                    }
                }
            }

            hcfsRepository.save(profile);
            result.addCreated("HcfsConfigProfile", hcfsKey);

            } // End else block for hcfsExists check
            
            // Create HS2 connection for Ozone if Hive service exists
            // Always create connection even if HCFS profile already exists
            if (hiveServiceName != null) {
                // The "hs2-ozone" suffix keeps this connection apart from the HDFS one of the same
                // cluster.
                createHs2Connection(client, clusterName, cmHost, hiveServiceName, hcfsKey, "hs2-ozone", fullVersion, result);
            }

        } catch (Exception e) {
            log.error("Failed to import Ozone profile for cluster {}: {}", clusterName, e.getMessage());
            result.addError("Failed to import Ozone profile for cluster " + clusterName + ": " + e.getMessage());
        }
    }

    private void createHs2Connection(CmHttpClient client, String clusterName, String cmHost, String hiveServiceName,
                                     String hcfsKey, String suffix, String fullVersion, CmImportResult result) {
        // Example: cmHost "Cm.Host_1", cluster "Cluster 1", suffix "hs2" give
        // "cm-cm-host-1-cluster-1-hs2".
        String connectionKey = buildKey(cmHost, clusterName, suffix);

        try {
            // Check if already exists
            if (connectionRepository.findByKey(connectionKey).isPresent()) {
                // An existing connection is left as is; nothing is updated.
                result.addSkipped("ConnectionDto", connectionKey, "already exists");
                return;
            }

            // Get HS2 hosts
            List<String> hs2Hosts = getHiveServer2Hosts(client, clusterName, hiveServiceName);
            if (hs2Hosts.isEmpty()) {
                log.warn("No HiveServer2 hosts found for cluster {}", clusterName);
                result.addError("No HiveServer2 hosts found for cluster " + clusterName);
                return;
            }

            // The URL uses the first HS2 host, a fixed port 10000 and database "default", without
            // reading CM's port, transport or SSL settings.
            String hs2Host = hs2Hosts.get(0);
            String hs2Uri = "jdbc:hive2://" + hs2Host + ":10000/default";

            // Check if Kerberized (from the HCFS profile's Kerberos credential)
            boolean kerberized = false;
            // Kerberos here means only that the stored profile has a credential; a kerberized
            // cluster whose profile has none gets a URL without a principal.
            Optional<HcfsConfigProfile> profileOpt = hcfsRepository.findByKey(hcfsKey);
            if (profileOpt.isPresent() && profileOpt.get().hasKerberosCredential()) {
                kerberized = true;
                // Add principal to JDBC URL if Kerberized
                hs2Uri = hs2Uri + ";principal=hive/_HOST@REALM";
            }

            // Map cluster version to platform type using the full version
            PlatformType platformType = mapVersionToPlatformType(fullVersion);
            // Unknown or missing versions map to CDP7_1.
            log.info("Mapped cluster version {} to platform type {} for connection {}", 
                     fullVersion, platformType, connectionKey);

            // Create ConnectionDto
            ConnectionDto conn = ConnectionDto.builder()
                    .key(connectionKey)
                    .name("CM Import: " + clusterName + (suffix.contains("ozone") ? " (Ozone)" : ""))
                    .description("Imported from CM " + cmHost + " cluster " + clusterName
                            + (fullVersion != null ? " (version " + fullVersion + ")" : ""))
                    .platformType(platformType)
                    .hcfsConfigProfileKey(hcfsKey)
                    .hs2Connected(true)
                    .hs2Uri(hs2Uri)
                    .created(java.time.LocalDateTime.now())
                    .modified(java.time.LocalDateTime.now())
                    .build();

            // Link to Kerberos credential if Kerberized
            if (kerberized) {
                // The credential is linked only if it exists, so a kerberized URL may be saved
                // without a credential key.
                String kerberosKey = buildKey(cmHost, clusterName, "hive");
                if (kerberosRepository.findByKey(kerberosKey).isPresent()) {
                    conn.setHs2KerberosCredentialKey(kerberosKey);
                }
            }

            // The created entry is added only after the save succeeds.
            connectionRepository.save(conn);
            result.addCreated("ConnectionDto", connectionKey);

        } catch (Exception e) {
            log.error("Failed to create connection {}: {}", connectionKey, e.getMessage());
            result.addError("Failed to create connection " + connectionKey + ": " + e.getMessage());
        }
    }

    /**
     * Extract a property value from XML content for a specific property name.
     * Uses simple string matching to find properties like:
     * <name>propertyName</name><value>propertyValue</value>
     *
     * @param xmlContent XML content as string
     * @param propertyName Property name to find (e.g., "fs.defaultFS")
     * @return Property value or null if not found
     */
    private String extractPropertyValue(String xmlContent, String propertyName) {
        if (xmlContent == null || propertyName == null) {
            return null;
        }

        try {
            // Look for pattern: <name>propertyName</name>...<value>propertyValue</value>
            // The name and value tags are usually within the same property block
            String namePattern = "<name>" + propertyName + "</name>";
            // The exact "<name>...</name>" form is tried first; the looser ">name<" match also
            // finds the name with attributes or other tags around it.
            int nameStart = xmlContent.indexOf(namePattern);
            if (nameStart < 0) {
                // Fall back to a looser match of the name between tags
                namePattern = ">" + propertyName + "<";
                nameStart = xmlContent.indexOf(namePattern);
                if (nameStart < 0) {
                    return null;
                }
            }

            // Find the value after the name - but only within 200 chars of the name (same property block)
            int valueStart = xmlContent.indexOf("<value>", nameStart);
            // The value must start within 200 characters of the name match, so a property with no
            // value of its own does not borrow one from a distant block.
            if (valueStart < 0 || valueStart > nameStart + 200) {
                return null;
            }
            
            int valueEnd = xmlContent.indexOf("</value>", valueStart);
            if (valueEnd <= valueStart) {
                return null;
            }

            // Extract value (skip <value> tag)
            return xmlContent.substring(valueStart + 7, valueEnd).trim();
        } catch (Exception e) {
            // Any unexpected failure is treated like a missing property and gives null.
            log.debug("Could not extract property {} from XML: {}", propertyName, e.getMessage());
            return null;
        }
    }
}
