/*
 * Talks to a cluster manager REST API through a RestClient to list clusters and services, export a
 * cluster template, and update service or role config group settings. Construction asks the server
 * for its API version, then moves the client's base URL under that version, so every later path
 * resolves against the versioned root. A mutable cluster name is kept as instance state; the
 * overloads without a name and both update methods read it and throw IllegalStateException while
 * it is null. Private helpers wrap any failure in ApiException, which the public methods turn into
 * ToolException naming the cluster and service; getClusters instead returns an empty list.
 */
package com.wellerix.migration.client;

import com.wellerix.api.swagger.client.ApiException;
import com.wellerix.api.swagger.model.ApiCluster;
import com.wellerix.api.swagger.model.ApiClusterList;
import com.wellerix.api.swagger.model.ApiClusterTemplate;
import com.wellerix.api.swagger.model.ApiConfig;
import com.wellerix.api.swagger.model.ApiConfigList;
import com.wellerix.api.swagger.model.ApiService;
import com.wellerix.api.swagger.model.ApiServiceConfig;
import com.wellerix.api.swagger.model.ApiServiceList;
import com.wellerix.migration.ToolException;
import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.common.utils.UrlUtils;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMClient {
    static final Logger LOGGER = LogManager.getLogger(CMClient.class);

    /**
     * Fixed once in the constructor, from the server's answer or the default.
     */
    private final String cmApiVersion;
    /**
     * Null until set by a constructor or setClusterName; methods that depend on it refuse to run
     * while it is null.
     */
    private String clusterName;
    /**
     * Used for every request; after construction its base URL already includes the API version.
     */
    private final RestClient restClient;

    public CMClient(final CMConfig cmConfig, final String clusterName) {
        this(cmConfig.getApiUrl(), cmConfig.getUsername(), cmConfig.getPassword(), clusterName);
    }

    /**
     * Leaves the cluster name null, so setClusterName must be called before the update methods or
     * the no-name overloads.
     */
    public CMClient(final String hostname, final int port, final String protocol, final String username, final String password) {
        this(UrlUtils.toUrl(hostname, port, protocol),
                username,
                password,
                null);
    }

    public CMClient(final String cmApiUrl, final String username, final String password, final String clusterName) {
        this(new RestClient(cmApiUrl, username, password), clusterName);
    }

    public CMClient(final String cmApiUrl, final String token, final String clusterName) {
        this(new RestClient(cmApiUrl, token), clusterName);
    }

    /**
     * Every other constructor ends here, so each construction performs the version request.
     */
    public CMClient(final RestClient restClient, final String clusterName) {
        this.restClient = restClient;
        // Must run before the base URL is rewritten below, because the version is fetched from the
        // unversioned base and is then needed to build the new one.
        this.cmApiVersion = getCMApiVersion(restClient);
        this.clusterName = clusterName;

        // With a base of B and version "v44", the new base is "B/v44".
        final String basePath = String.format("%1$s/%2$s", restClient.getBaseUrl(), cmApiVersion);
        // Changes the passed RestClient in place, so that instance now points at the versioned
        // base.
        this.restClient.setBaseUrl(basePath);
    }

    public String getCmApiVersion() {
        return cmApiVersion;
    }

    public String getBaseUrl() {
        return restClient.getBaseUrl();
    }

    public String getClusterName() {
        return clusterName;
    }

    /**
     * Takes effect for every later call that relies on the stored name.
     */
    public void setClusterName(final String clusterName) {
        this.clusterName = clusterName;
    }

    private String getCMApiVersion(final RestClient restClient) {
        final String versionURL = "/version";
        // The response text is used as-is as a path segment, so whatever the server returns
        // becomes part of every later URL.
        String cmApiVersion = restClient.get(versionURL, MediaType.APPLICATION_JSON);
        // fall back to a default API version when the server reports none
        if (StringUtils.isBlank(cmApiVersion)) {
            // isBlank treats null, empty and whitespace-only text alike, so any of them selects
            // this default.
            cmApiVersion = "v44";
        }

        LOGGER.debug("CM API version = " + cmApiVersion);

        return cmApiVersion;
    }

    /**
     * Uses the cluster list endpoint. Any failure yields an empty list. Callers therefore cannot
     * tell an error from "no clusters".
     */
    public List<ApiCluster> getClusters() {
        try {
            // Resolves to the versioned base plus "clusters?clusterType=ANY&view=SUMMARY" and
            // returns the list's items.
            return restClient.getClient()
                    .target(restClient.getBaseUrl())
                    .path("clusters")
                    .queryParam("clusterType", "ANY")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ApiClusterList.class)
                    .getItems();
        } catch (final Exception e) {
            LOGGER.error("An error occurred when calling ClustersResourceApi#readClusters", e);
            return Collections.emptyList();
        }
    }

    /**
     * Validation runs before any request. A missing clusterName is an IllegalStateException
     * because it is instance state, while null arguments are IllegalArgumentException. Returns
     * true when the server accepts the update and its body parses into a config; an error status
     * is a ToolException. An empty map sends an empty item list.
     */
    public boolean updateServiceConfigs(final String serviceName,
                                        final Map<String, String> configs,
                                        final String message) throws ToolException {
        if (clusterName == null) {
            throw new IllegalStateException("The clusterName must be specified!");
        }

        if (serviceName == null) {
            throw new IllegalArgumentException("The serviceName must be specified!");
        }

        if (configs == null) {
            throw new IllegalArgumentException("The configs must be specified!");
        }

        LOGGER.info(String.format("Update service-configs for %s", serviceName));

        try {
            // Each map entry becomes one ApiConfig name/value pair, in the map's iteration order;
            // a null value is carried over as given.
            final List<ApiConfig> configItems = configs.entrySet().stream()
                    .map(entry -> new ApiConfig().name(entry.getKey()).value(entry.getValue()))
                    .collect(Collectors.toList());

            // Any failure in the request, including a non-success status, arrives here as
            // ApiException.
            final ApiServiceConfig result = updateServiceConfig(serviceName, message, configItems);
            return result != null;
        } catch (ApiException e) {
            // Positional arguments put the cluster in %1$s and the service in %2$s, even though
            // the text names the service first.
            final String errorMessage = String.format("An error occurred while updating the %2$s service configs for %1$s cluster!", clusterName, serviceName);
            throw new ToolException(errorMessage, e);
        }
    }

    /**
     * Sends a PUT to clusters/{cluster}/services/{service}/config with the message as a query
     * parameter and the items wrapped in an ApiServiceConfig body. It uses the stored clusterName,
     * so callers check that first.
     */
    private ApiServiceConfig updateServiceConfig(final String serviceName,
                                                 final String message,
                                                 final List<ApiConfig> configItems) throws ApiException {
        // try-with-resources closes the Response on every path, including after readEntity and
        // when the status exception is thrown.
        try (Response response = restClient.getClient()
                .target(restClient.getBaseUrl())
                .path("clusters")
                .path(clusterName)
                .path("services")
                .path(serviceName)
                .path("config")
                .queryParam("message", message)
                .request(MediaType.APPLICATION_JSON)
                .put(
                        Entity.entity(new ApiServiceConfig().items(configItems), MediaType.APPLICATION_JSON)
                )
        ) {
            // Any 2xx status passes; a 400, for example, raises here, is caught below and leaves
            // as ApiException.
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
                throw new IllegalStateException("Unexpected response status: " + response.getStatus());
            }
            return response.readEntity(ApiServiceConfig.class);
        } catch (final Exception e) {
            // Transport errors, the status exception and body parse errors are all wrapped here,
            // so callers only need to handle ApiException.
            throw new ApiException(e);
        }
    }

    /**
     * Same flow as updateServiceConfigs, aimed at one role config group of the service. The
     * clusterName check comes first, then the null arguments in order.
     */
    public boolean updateRoleConfigGroup(final String serviceName,
                                         final String roleConfigGroupName,
                                         final Map<String, String> configs,
                                         final String message) throws ToolException {
        if (clusterName == null) {
            throw new IllegalStateException("The clusterName must be specified!!");
        }

        if (serviceName == null) {
            throw new IllegalArgumentException("The serviceName must be specified!");
        }

        if (roleConfigGroupName == null) {
            throw new IllegalArgumentException("The roleConfigGroupName must be specified!");
        }

        if (configs == null) {
            throw new IllegalArgumentException("The configs must be specified!");
        }

        LOGGER.info(String.format("Update the %2$s configs for %1$s service", serviceName, roleConfigGroupName));

        try {
            final List<ApiConfig> configItems = configs.entrySet().stream()
                    .map(entry -> new ApiConfig().name(entry.getKey()).value(entry.getValue()))
                    .collect(Collectors.toList());


            // True when the server's response parses into a config list.
            final ApiConfigList result = updateRoleConfig(serviceName, roleConfigGroupName, message, configItems);
            return result != null;
        } catch (ApiException e) {
            // %1$s is the cluster, %2$s the service and %3$s the role config group.
            final String errorMessage = String.format("An error occurred while updating the %3$s configs for %2$s service in the %1$s cluster!", clusterName, serviceName, roleConfigGroupName);
            throw new ToolException(errorMessage, e);
        }
    }

    /**
     * Sends a PUT to clusters/{cluster}/services/{service}/roleConfigGroups/{group}/config with
     * the items in an ApiConfigList body, checking the status the same way as updateServiceConfig.
     */
    private ApiConfigList updateRoleConfig(final String serviceName,
                                           final String roleConfigGroupName,
                                           final String message,
                                           final List<ApiConfig> configItems) throws ApiException {
        try (Response response = restClient.getClient()
                .target(restClient.getBaseUrl())
                .path("clusters")
                .path(clusterName)
                .path("services")
                .path(serviceName)
                .path("roleConfigGroups")
                .path(roleConfigGroupName)
                .path("config")
                .queryParam("message", message)
                .request(MediaType.APPLICATION_JSON)
                .put(
                        Entity.entity(new ApiConfigList().items(configItems), MediaType.APPLICATION_JSON)
                )
        ) {
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
                throw new IllegalStateException("Unexpected response status: " + response.getStatus());
            }
            return response.readEntity(ApiConfigList.class);
        } catch (final Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Uses the stored cluster name; missing state is an IllegalStateException, unlike the
     * IllegalArgumentException of the explicit-name overload.
     */
    public ApiClusterTemplate exportClusterTemplate(final boolean exportAutoConfig) throws ToolException {
        if (clusterName == null) {
            throw new IllegalStateException("The clusterName must be specified!!");
        }

        return exportClusterTemplate(clusterName, exportAutoConfig);
    }

    /**
     * Ignores the stored cluster name and exports the named cluster.
     */
    public ApiClusterTemplate exportClusterTemplate(final String clusterName,
                                                    final boolean exportAutoConfig) throws ToolException {
        if (clusterName == null) {
            throw new IllegalArgumentException("The clusterName must be specified!!");
        }

        try {
            return getApiClusterTemplate(clusterName, exportAutoConfig);
        } catch (ApiException e) {
            final String errorMessage = String.format("An error occurred while exporting the cluster template of the %s cluster", clusterName);
            throw new ToolException(errorMessage, e);
        }
    }

    private ApiClusterTemplate getApiClusterTemplate(final String clusterName,
                                                     final boolean exportAutoConfig) throws ApiException {
        try {
            // GET clusters/{name}/export with exportAutoConfig as "true" or "false". A non-2xx
            // status makes get(Class) throw, and that is wrapped below like any other error.
            return restClient.getClient()
                    .target(restClient.getBaseUrl())
                    .path("clusters")
                    .path(clusterName)
                    .path("export")
                    .queryParam("exportAutoConfig", exportAutoConfig)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ApiClusterTemplate.class);
        } catch (final Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Reads the stored cluster name, then delegates to the explicit overload.
     */
    public List<String> getServices() throws ToolException {
        if (clusterName == null) {
            throw new IllegalStateException("The clusterName must be specified!!");
        }

        return getServices(clusterName);
    }

    public List<String> getServices(final String clusterName) throws ToolException {
        if (clusterName == null) {
            throw new IllegalArgumentException("The clusterName must be specified!!");
        }

        try {
            final ApiServiceList result = readServices(clusterName);
            // Keeps only service names, in the order the server lists them.
            return result.getItems().stream().map(ApiService::getName).collect(Collectors.toList());
        } catch (ApiException e) {
            final String errorMessage = String.format("An error occurred while listing all services registered in the %s cluster", clusterName);
            throw new ToolException(errorMessage, e);
        }
    }

    private ApiServiceList readServices(final String clusterName) throws ApiException {
        try {
            // GET clusters/{name}/services with view=SUMMARY; as with the export call, an
            // unsuccessful status throws from get and is wrapped.
            return restClient.getClient()
                    .target(restClient.getBaseUrl())
                    .path("clusters")
                    .path(clusterName)
                    .path("services")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ApiServiceList.class);
        } catch (final Exception e) {
            throw new ApiException(e);
        }
    }
}
