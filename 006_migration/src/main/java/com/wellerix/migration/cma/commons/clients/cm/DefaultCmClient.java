/*
 * Queries the CM REST API through clients built by RestClient. Each query except getApiVersion
 * first calls getApiVersion, which opens its own client and returns the raw text of /api/version.
 * That text forms the base serverUrl/api/V, and the JSON reply is read into a response model, with
 * a custom body reader where one exists for that model. Every request opens and closes its own
 * client, so each query makes two HTTP calls. Empty or null replies mostly map to empty results.
 * Any exception is logged and rethrown wrapped in ApiException.
 */
package com.wellerix.migration.cma.commons.clients.cm;

import com.wellerix.migration.cma.commons.clients.RestClient;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ClustersResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ConfigResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.HostsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.KerberosInfo;
import com.wellerix.migration.cma.commons.clients.cm.model.ParcelsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.VersionResponse;
import com.wellerix.migration.cma.commons.clients.cm.providers.ClustersResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.HostsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.ParcelsResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.clients.cm.providers.ServicesResponseMessageBodyReader;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCmClient implements CmClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCmClient.class);

    /**
     * With server URL S and version text V, VERSION_URL gives S/api/version and API_URL gives
     * S/api/V; the path constants below are appended to that base.
     */
    protected static final String VERSION_URL = "%s/api/version";
    protected static final String API_URL = "%1$s/api/%2$s";
    protected static final String CLUSTERS = "clusters";
    public static final String HOSTS = "hosts";
    protected static final String SERVICES = "services";
    public static final String PARCELS = "parcels";
    /**
     * Holds a slash, and a single WebTarget.path call keeps it, so this adds two segments:
     * S/api/V/cm/version.
     */
    public static final String CM_VERSION = "cm/version";
    public static final String KERBEROS_INFO = "kerberosInfo";
    public static final String CONFIG = "config";
    public static final String ROLES = "roles";

    @Override
    public Client getCmRestClient(RestServer restServer, Class<?>... providerClasses)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Returns a new client per call; every method here closes the one it opens.
        return new RestClient().getClient(restServer, providerClasses);
    }

    @Override
    public String getApiVersion(RestServer restServer) {
        try {
            Client client = getCmRestClient(restServer);

            try {
                // The body is taken as plain text without JSON parsing and becomes the V segment
                // of every other request URL.
                return client.target(String.format(VERSION_URL, restServer.getServerUrl()))
                        .request(MediaType.APPLICATION_JSON)
                        .get(String.class);
            }
            finally {
                client.close();
            }
        }
        catch (Exception e) {
            // Client construction failures land here too. Callers that reach this method inside
            // their own try see its ApiException wrapped a second time.
            LOGGER.error("An error occurred while getting the cmApi version!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public Set<String> getClusterNames(RestServer restServer) {
        // try-with-resources closes this client even when the request throws, and getApiVersion
        // opens and closes a second client while this one is still open.
        try (Client client = getCmRestClient(restServer, ClustersResponseMessageBodyReader.class)) {

            // Requests S/api/V/clusters?clusterType=ANY&view=SUMMARY.
            ClustersResponse clustersResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                    .queryParam("clusterType","ANY")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ClustersResponse.class);

            // A null reply, a null list and an empty list all give an empty set rather than an
            // error.
            if (clustersResponse == null || clustersResponse.getClusters() == null || clustersResponse.getClusters().isEmpty()) {
                LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
                return Collections.emptySet();
            }

            // Collecting into a set merges duplicate names and drops response order.
            return clustersResponse.getClusters()
                    .stream()
                    .map(ClustersResponse.Cluster::getName)
                    .collect(Collectors.toSet());
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public Set<String> getHostNames(RestServer restServer, String clusterId) {
        try (Client client = getCmRestClient(restServer, HostsResponseMessageBodyReader.class)) {

            // Requests S/api/V/clusters/{clusterId}/hosts; a null clusterId makes path throw
            // NullPointerException, which the catch wraps.
            HostsResponse hostsResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                    .path(clusterId)
                    .path(HOSTS)
                    .request(MediaType.APPLICATION_JSON)
                    .get(HostsResponse.class);

            if (hostsResponse == null || hostsResponse.getHosts() == null || hostsResponse.getHosts().isEmpty()) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            }

            // Hostnames are gathered into a set, so repeated entries collapse to one.
            return hostsResponse.getHosts()
                    .stream()
                    .map(HostsResponse.Host::getHostname)
                    .collect(Collectors.toSet());
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public List<ServicesResponse.Service> getClusterServices(RestServer restServer, String clusterId) {
        try (Client client = getCmRestClient(restServer, ServicesResponseMessageBodyReader.class)) {

            // Requests S/api/V/clusters/{clusterId}/services.
            ServicesResponse servicesResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                    .path(clusterId)
                    .path(SERVICES)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ServicesResponse.class);

            if (servicesResponse == null || servicesResponse.getServices() == null || servicesResponse.getServices().isEmpty()) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", servicesResponse);
                return Collections.emptyList();
            }

            // Unlike the name queries, whole Service models are returned, in response order.
            return servicesResponse.getServices();
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public String getClouderaRuntimeVersion(RestServer restServer, String clusterId) {
        // Criteria for the runtime parcel; all three are compared ignoring case.
        String product = "CDH";
        String stage = "ACTIVATED";
        String description = "Cloudera Runtime";
        try (Client client = getCmRestClient(restServer, ParcelsResponseMessageBodyReader.class)) {

            ParcelsResponse parcelsResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                        .path(clusterId)
                        .path(PARCELS)
                        .request(MediaType.APPLICATION_JSON)
                        .get(ParcelsResponse.class);

            // Missing parcel data returns an empty string, whereas parcels that are present but
            // none matching lead to an ApiException.
            if (parcelsResponse == null || parcelsResponse.getParcels() == null || parcelsResponse.getParcels().isEmpty()) {
                LOGGER.warn("Invalid CM parcels response!! resp={}", parcelsResponse);
                return "";
            }

            // A parcel matches when its product is CDH, its stage ACTIVATED and its description
            // blank or Cloudera Runtime. For example, an activated cdh parcel with an empty
            // description qualifies. The first match in response order supplies the version.
            return parcelsResponse.getParcels()
                    .stream()
                    .filter(parcel -> StringUtils.equalsIgnoreCase(product, parcel.getProduct()))
                    .filter(parcel -> StringUtils.equalsIgnoreCase(stage, parcel.getStage()))
                    .filter(parcel -> StringUtils.isBlank(parcel.getDescription())
                            || StringUtils.equalsIgnoreCase(description, parcel.getDescription()))
                    .map(ParcelsResponse.Parcel::getVersion)
                    .findFirst()
                    .orElseThrow(() -> new ApiException(
                            String.format("Cloudera Runtime has not been installed on the %s cluster!", clusterId)));
        }
        catch (Exception e) {
            // The not-installed ApiException thrown inside the try also lands here and is wrapped
            // again, so its message sits in the cause.
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public Object getServiceConfigValue(RestServer restServer,
            String clusterId, String serviceName, String configKey, Object defaultValue) {
        try (Client client = getCmRestClient(restServer, ParcelsResponseMessageBodyReader.class)) {

            // Requests S/api/V/clusters/{clusterId}/services/{serviceName}/config.
            ConfigResponse configResponse = client.target(
                            String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                    ).path(CLUSTERS)
                    .path(clusterId)
                    .path(SERVICES)
                    .path(serviceName)
                    .path(CONFIG)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ConfigResponse.class);

            // A null reply or empty config list returns an empty string, not defaultValue.
            if (configResponse == null || CollectionUtils.isEmpty(configResponse.getConfigs())) {
                LOGGER.warn("Invalid CM service config response!! resp={}", configResponse);
                return "";
            }

            // Takes the first config whose name equals configKey exactly, case-sensitive and
            // null-safe, and uses its value or else its own default. Optional.map turns a null
            // result into empty, so defaultValue applies both when no config has that name and
            // when value and default are both null. For example, value null and default 7 gives 7.
            return configResponse.getConfigs()
                    .stream()
                    .filter(config -> Objects.equals(config.getName(), configKey))
                    .findFirst()
                    .map(config -> Optional.ofNullable(config.getValue()).orElse(config.getDefaultValue()))
                    .orElse(defaultValue);
        }
        catch (Exception e) {
            // SLF4J takes the trailing exception as the throwable, so the two placeholders get
            // configKey and serviceName.
            LOGGER.error("An error occurred while getting the {} config from the {} service!", configKey, serviceName, e);
            throw new ApiException(e);
        }
    }

    @Override
    public Object getRoleConfigValue(RestServer restServer,
            String clusterId, String serviceName, String roleName, String configKey, Object defaultValue) {
        try (Client client = getCmRestClient(restServer, ParcelsResponseMessageBodyReader.class)) {

            // Same lookup as the service config, one level down:
            // S/api/V/clusters/{clusterId}/services/{serviceName}/roles/{roleName}/config.
            ConfigResponse configResponse = client.target(
                            String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                    ).path(CLUSTERS)
                    .path(clusterId)
                    .path(SERVICES)
                    .path(serviceName)
                    .path(ROLES)
                    .path(roleName)
                    .path(CONFIG)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ConfigResponse.class);

            if (configResponse == null || CollectionUtils.isEmpty(configResponse.getConfigs())) {
                LOGGER.warn("Invalid CM role config response!! resp={}", configResponse);
                return "";
            }

            // Value falls back to the config's default, then to defaultValue, exactly as in
            // getServiceConfigValue.
            return configResponse.getConfigs()
                    .stream()
                    .filter(config -> Objects.equals(config.getName(), configKey))
                    .findFirst()
                    .map(config -> Optional.ofNullable(config.getValue()).orElse(config.getDefaultValue()))
                    .orElse(defaultValue);
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting the {} config from the {} role of the {} service!",
                    configKey, roleName, serviceName, e);
            throw new ApiException(e);
        }
    }

    @Override
    public String getCmVersion(RestServer restServer) {
        try (Client client = getCmRestClient(restServer)) {

            // No custom reader is registered, so Jackson alone maps S/api/V/cm/version into
            // VersionResponse.
            VersionResponse versionResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CM_VERSION)
                    .request(MediaType.APPLICATION_JSON)
                    .get(VersionResponse.class);

            // The reply is not null-checked, so a null body surfaces as NullPointerException
            // wrapped in ApiException.
            return versionResponse.getVersion();
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting the CM version!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public KerberosInfo getKerberosInfo(RestServer restServer, String clusterId) {
        try (Client client = getCmRestClient(restServer)) {

            // Returns the Jackson-mapped model of S/api/V/clusters/{clusterId}/kerberosInfo with
            // no null or emptiness check.
            return client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                    .path(clusterId)
                    .path(KERBEROS_INFO)
                    .request(MediaType.APPLICATION_JSON)
                    .get(KerberosInfo.class);
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting the Kerberos info!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public List<RolesResponse.Role> getServiceRoles(RestServer restServer, String clusterId, String serviceName) {
        try (Client client = getCmRestClient(restServer)) {

            // Requests S/api/V/clusters/{clusterId}/services/{serviceName}/roles, mapped by
            // Jackson alone.
            RolesResponse rolesResponse = client.target(
                    String.format(API_URL, restServer.getServerUrl(), getApiVersion(restServer))
                ).path(CLUSTERS)
                    .path(clusterId)
                    .path(SERVICES)
                    .path(serviceName)
                    .path(ROLES)
                    .request(MediaType.APPLICATION_JSON)
                    .get(RolesResponse.class);

            // A null reply or empty role list gives an empty list rather than an error.
            if (rolesResponse == null || CollectionUtils.isEmpty(rolesResponse.getRoles())) {
                LOGGER.warn("Invalid CM service roles response!! resp={}", rolesResponse);
                return Collections.emptyList();
            }

            return rolesResponse.getRoles();
        }
        catch (Exception e) {
            LOGGER.error("An error occurred while getting the Kerberos info!", e);
            throw new ApiException(e);
        }
    }
}
