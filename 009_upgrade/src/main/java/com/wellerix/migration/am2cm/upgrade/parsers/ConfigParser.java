/*
 * Reads the cluster's name, id and stack, then the current config of each service, into an Ambari
 * Cluster model. parse makes two reads through readApiResponse, each paired with its own cache
 * file in the config dir. The cluster read must succeed before the service configs are read,
 * because its name fills the second endpoint. A failed cluster read throws an UpgradeException and
 * never reaches the second request.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;
import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Paths;
import java.util.Map;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;
import org.apache.ambari.server.state.StackId;
import org.apache.commons.io.FileUtils;

/**
 * Loads the cluster (name, id, stack) and the current config of each of its services, cached in
 * cluster.json and service_config_versions.json of the config dir.
 */
public class ConfigParser extends ClusterApiParser {
    public static final String CLUSTER_API = "api/v1/clusters/%s";
    public static final String SERVICE_CONFIGS_API = "api/v1/clusters/%s/configurations/service_config_versions?is_current=true";
    private static final String CLUSTER_FILE = "cluster.json";
    private static final String SERVICE_CONFIGS_FILE = "service_config_versions.json";

    /**
     * Only used to turn each configuration's properties node into a String map.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public ConfigParser() {
        super(CLUSTER_API);
    }

    /**
     * An answer without the cluster (Ambari's error for an unknown cluster or bad credentials) is
     * not kept as a cache and ends in an UpgradeException carrying Ambari's message.
     */
    public Cluster parse() throws UpgradeException {
        final String clusterName = CommandLineManager.getCommandLineManager().getClusterName();
        final String clusterFile = Paths.get(Utils.getConfigDir(), CLUSTER_FILE).toString();
        // The two-argument read takes its endpoint from the parser itself, which is CLUSTER_API
        // filled with the cluster name.
        final JsonNode clusterResponse = readApiResponse(clusterFile, JsonNode.class);
        final JsonNode clusterInfo = clusterResponse.path("Clusters");
        // path never returns null: an absent "Clusters" key gives a missing node, which is not an
        // object, just like an error body such as {"status":404,"message":"Cluster not found"}.
        if (!clusterInfo.isObject()) {
            // The error answer has already been written as cluster.json; deleting it keeps the
            // next run from reading the error back as if it were a cache.
            FileUtils.deleteQuietly(Paths.get(clusterFile).toFile());
            throw new UpgradeException(String.format("Cluster '%s' can't be read from the Ambari server: %s", clusterName,
                    clusterResponse.path("message").asText("the answer holds no cluster")));
        }
        final Cluster cluster = new Cluster(clusterInfo.path("cluster_name").asText(), clusterInfo.path("cluster_id").asLong(),
                new StackId(clusterInfo.path("version").asText()));

        // The endpoint is passed explicitly here because the parser's own one is CLUSTER_API.
        final JsonNode serviceConfigs = readApiResponse(Paths.get(Utils.getConfigDir(), SERVICE_CONFIGS_FILE).toString(),
                JsonNode.class, String.format(SERVICE_CONFIGS_API, clusterName));
        // A body without "items", or an item without "configurations", adds nothing: iterating a
        // missing node yields no elements.
        for (final JsonNode serviceConfig : serviceConfigs.path("items")) {
            for (final JsonNode configuration : serviceConfig.path("configurations")) {
                final Map<String, String> properties = mapper.convertValue(configuration.path("properties"),
                        new TypeReference<Map<String, String>>() {});
                cluster.addDesiredConfig(new Config(configuration.path("type").asText(), configuration.path("tag").asText(),
                        configuration.path("version").asLong(), properties));
            }
        }
        return cluster;
    }
}
