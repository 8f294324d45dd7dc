package com.wellerix.migration.cma.master.commons.clusters.endpoints;

import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.ClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.CmaAgentClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.CmaAuthClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.CmaGatewayClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.CmaServerClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.HdfsClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.HiveClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.ReplicationManagerClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.Spark2GatewayClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.Spark3GatewayClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.YarnClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.extractor.ZookeeperClusterEndpointExtractor;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpointPK;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gathers endpoints from the extractors and from the cluster client service, then merges them into
 * the cluster's endpoint list.
 */
public abstract class BaseClusterEndpointService extends BaseClusterDataService implements ClusterEndpointService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseClusterEndpointService.class);
    private final ClusterEndpointRepository clusterEndpointRepository;
    private final ClusterClientService clusterClientService;

    /**
     * A separate reference is kept because the parent's cmClient field is private.
     */
    private final CmClient cmClient;

    protected BaseClusterEndpointService(PluginDetailsProvider pluginDetailsProvider, CmClient cmClient,
                                ClusterEndpointRepository clusterEndpointRepository,
                                ClusterClientService clusterClientService) {
        super(pluginDetailsProvider, cmClient);
        this.clusterEndpointRepository = clusterEndpointRepository;
        this.clusterClientService = clusterClientService;
        this.cmClient = cmClient;
    }
    /**
     * Any exception thrown here is caught and logged by populateEndpoints, not propagated.
     */
    public abstract RestServer getCmApiRestServer(Cluster cluster);

    /**
     * Returns a list of cluster endpoints for the specified server and cluster.
     * @param serverId The ID of the server.
     * @param clusterId The ID of the cluster.
     * @return A list of {@link ClusterEndpoint} objects representing the cluster endpoints.
     */
    @Override
    public List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId) {
        return clusterEndpointRepository.findByServerIdAndClusterId(serverId, clusterId);
    }

    /**
     * Populates the endpoints for the given cluster.
     *
     * This method retrieves the endpoints from the cluster and updates them in the database.
     *
     * @param cluster The cluster for which to populate the endpoints.
     * @throws NullPointerException if cluster is null.
     */
    @Override
    @Transactional
    public void populateEndpoints(Cluster cluster) {
        // Existing endpoints are updated in place and never removed. The manager link comes from a
        // CM-UI endpoint, else the REST server URL, else null.
        String clusterName = cluster.getClusterId();
        Long serverId = cluster.getServerId();
        LOGGER.debug("Cluster name: {} server id: {}", clusterName, serverId);

        // Collect the new endpoints from the cluster
        // Retrieve the REST server for the cluster
        RestServer restServer = null;

        // Initialize the map to store the collected endpoints
        Map<String, List<ClusterEndpoint>> clusterEndpoints = new HashMap<>();

        // A failure here only skips the extractor results, so the client service endpoints below
        // are still stored. restServer stays null if getCmApiRestServer threw.
        try {
            restServer = getCmApiRestServer(cluster);
            clusterEndpoints.putAll(collectClusterEndpoints(cluster, restServer));
        } catch (Exception ex) {
            LOGGER.warn("Failed to get endpoints from CM API for cluster {}: {}", cluster.getClusterId(),
                    ex.getMessage());
        }

        // This runs after the extractors, so a name returned by both keeps only the client service
        // list, because putAll overwrites.
        clusterEndpoints.putAll(getCmApiEndpoints(cluster).stream()
                .collect(Collectors.groupingBy(ClusterEndpoint::getName,
                        Collectors.mapping(clusterEndpoint -> clusterEndpoint,
                                Collectors.toList())
                )));

        // Update the endpoints for the cluster in the database
        if(cluster.getClusterEndpoints() == null) {
            // Both the matching below and filterEndpointsByName need a non-null list.
            cluster.setClusterEndpoints(new ArrayList<>());
        }

        //retain already existing
        Map<ClusterEndpointPK, ClusterEndpoint> newEndpoints = clusterEndpoints.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(ClusterEndpoint::getPK, clusterEndpoint -> clusterEndpoint));

        // newEndpoints was built with toMap, which throws IllegalStateException if two collected
        // endpoints share a key.
        cluster.getClusterEndpoints().forEach(endpoint -> {
            if(newEndpoints.containsKey(endpoint.getPK())) {
                endpoint.setEndpointValue(newEndpoints.get(endpoint.getPK()).getEndpointValue());

                // Matched entries are dropped so that only unmatched ones are appended, which
                // keeps the list free of duplicates.
                newEndpoints.remove(endpoint.getPK());
            }
        });

        //add new cluster endpoints
        cluster.getClusterEndpoints().addAll(newEndpoints.values());

        //update cluster manager url
        cluster.setClusterManagerLink(ClusterEndpointService.filterEndpointsByName(cluster, "CM-UI")
                .stream()
                .map(ClusterEndpoint::getEndpointValue)
                .findAny()
                .orElse(restServer != null ? restServer.getServerUrl() : null));
    }

    /**
     * Collects the cluster endpoints for the given cluster based on the provided REST server.
     *
     * @param cluster    The cluster for which to collect the endpoints.
     * @param restServer The REST server for the cluster.
     * @return A map containing the collected cluster endpoints.
     * @throws NullPointerException if cluster is null.
     */
    private Map<String, List<ClusterEndpoint>> collectClusterEndpoints(
            Cluster cluster,
            RestServer restServer) {
        // Initialize the map to store the collected endpoints
        Map<ClusterEndpointType, List<String>> endpoints = new EnumMap<>(ClusterEndpointType.class);

        // Collect the endpoints
        List<ClusterEndpointExtractor> endpointsToExtract = new ArrayList<>();
        // Extractors run in this order. A later one returning the same endpoint type replaces the
        // earlier values.
        endpointsToExtract.add(new HdfsClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new YarnClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new ZookeeperClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new Spark2GatewayClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new Spark3GatewayClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new CmaGatewayClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new CmaServerClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new CmaAuthClusterEndpointExtractor(restServer, cmClient));
        endpointsToExtract.add(new CmaAgentClusterEndpointExtractor(restServer, cmClient));
        // Receives the map being filled. Since it runs after the extractors above, their results
        // are already in it.
        endpointsToExtract.add(new HiveClusterEndpointExtractor(restServer, cmClient, endpoints));
        endpointsToExtract.add(new ReplicationManagerClusterEndpointExtractor(restServer, cmClient));

        // isApplicable sees the endpoints stored on the cluster before this run, not the ones
        // being collected.
        endpointsToExtract.stream()
                .filter(sourceClusterEndpointExtractor ->
                        sourceClusterEndpointExtractor.isApplicable(cluster.getServices(), cluster.getClusterEndpoints()))
                .forEach(endpointsToExtractor -> endpoints.putAll(endpointsToExtractor.getEndpointValues()));

        // Logs the number of endpoint types, not the number of values.
        LOGGER.info("Collected endpoint types for cluster {}: {}", cluster.getClusterId(), endpoints.size());

        // Convert the collected endpoints to ClusterEndpoint objects and return them
        return createClusterEndpoints(cluster, endpoints);
    }

    /**
     * Get the endpoints for a specific cluster and endpoint name.
     *
     * @param serverId The ID of the server.
     * @param clusterId The ID of the cluster.
     * @param name The name of the endpoints to retrieve.
     * @return A list of ClusterEndpoint objects representing the endpoints for the specified cluster and name.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ClusterEndpoint> getEndpoints(Long serverId, String clusterId, String name) {
        // Read-only transaction; nothing is written.
        return clusterEndpointRepository.findByServerIdAndClusterIdAndName(serverId, clusterId, name);
    }

    /**
     * Retrieves the endpoints from the CM API for a given cluster.
     * @param cluster The cluster for which to retrieve the endpoints.
     * @return A list of ClusterEndpoint objects representing the endpoints from the CM API.
     */
    private List<ClusterEndpoint> getCmApiEndpoints(Cluster cluster) {
        // Each entry becomes a single endpoint with orderId 0. Its name is upper-cased so it can
        // match names such as CM-UI.
        return clusterClientService.getEndpoints(cluster.getServer(), cluster.getClusterId()).entrySet()
                .stream()
                .map(entry -> ClusterEndpoint.builder()
                        .serverId(cluster.getServerId())
                        .clusterId(cluster.getClusterId())
                        .name(entry.getKey().toUpperCase())
                        .orderId(0)
                        .endpointValue(entry.getValue())
                        .build())
                .toList();
    }

    /**
     * Creates cluster endpoints based on the given cluster and collected source endpoints.
     * @param cluster        The cluster for which to create the endpoints.
     * @param sourceEndpoints The collected source endpoints as a map of endpoint types to their values.
     * @return A map containing the created cluster endpoints.
     */
    private Map<String, List<ClusterEndpoint>> createClusterEndpoints(
            Cluster cluster, Map<ClusterEndpointType, List<String>> sourceEndpoints) {
        // One endpoint per value, with orderId set to its position. For example, a type with
        // values ["a", "b"] gives orderIds 0 and 1, both named after the enum constant.
        return sourceEndpoints.entrySet()
                .stream()
                .map(endpointEntry -> new AbstractMap.SimpleEntry<>(endpointEntry.getKey().name(),
                        IntStream.range(0, endpointEntry.getValue().size())
                                .mapToObj(i -> ClusterEndpoint.builder()
                                        .serverId(cluster.getServerId())
                                        .clusterId(cluster.getClusterId())
                                        .name(endpointEntry.getKey().name())
                                        .orderId(i)
                                        .endpointValue(endpointEntry.getValue().get(i))
                                        .build())
                                .toList()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

}
