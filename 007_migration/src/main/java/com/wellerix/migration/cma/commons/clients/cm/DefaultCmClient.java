/*
 * Implements the Cloudera Manager client by sending JSON GET requests through JAX-RS clients that
 * RestClient builds for a given server. Each resource call first asks getApiVersion for the API
 * version text and builds a base URL of the form serverUrl/api/version. It then appends resource
 * path segments such as clusters/name/hosts. Every call opens its own Client and closes it when
 * done, so getApiVersion runs on a second short-lived client nested inside the caller's. The
 * cluster, host, service and parcel calls turn a null or empty response into an empty set, list or
 * string. Failures inside the request methods are logged and rethrown as ApiException.
 */
package com.wellerix.migration.cma.commons.clients.cm;

import static java.util.Objects.isNull;

import com.wellerix.migration.cma.commons.clients.RestClient;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ClustersResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.HostsResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ParcelsResponse;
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
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implmentation of Cloudera Manager client.
 */
public class DefaultCmClient implements CmClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCmClient.class);

    /**
     * Formatted with the server URL only, because the version endpoint is the one URL built before
     * any API version is known.
     */
    private static final String VERSION_URL = "%s/api/version";
    /**
     * Positional arguments: 1 is the server URL and 2 the API version, so base B and version text
     * V give B/api/V, and path segments are then appended to that.
     */
    private static final String API_URL = "%1$s/api/%2$s";
    
    private static final String CLUSTERS = "clusters";
    public static final String HOSTS = "hosts";
    public static final String SERVICES = "services";
    public static final String PARCELS = "parcels";
    /**
     * Holds a slash and is passed to path() as one string, so the request goes to
     * B/api/V/cm/version.
     */
    public static final String CM_VERSION = "cm/version";
    
    @Override
    public Client getCmRestClient(RestServer sourceServer, Class<?>... provider) 
        throws NoSuchAlgorithmException, KeyManagementException {
        // Builds a new client on every call. The provider classes are the message body readers
        // that the caller's response type needs, and this method adds none of its own.
        return new RestClient().getClient(sourceServer, provider);
    }
   
    @Override
    public String getApiVersion(RestServer sourceServer) { 
        // Declared outside the try so that finally can close it; it stays null if building the
        // client fails, hence the null check.
        Client client = null;
        try {
            client = getCmRestClient(sourceServer);
            // Reads the body as a plain String and returns it unchanged; the other calls place
            // this text directly into their URLs as the version segment.
            return client.target(String.format(VERSION_URL, sourceServer.getServerUrl()))
                .request(MediaType.APPLICATION_JSON).get(String.class);
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the cmApi version!", e);
            throw new ApiException(e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }
    
    @Override
    public Set<String> getClusterNames(RestServer sourceServer) {
        // try-with-resources closes this client, while getApiVersion below opens and closes its
        // own.
        try (Client client = getCmRestClient(sourceServer, ClustersResponseMessageBodyReader.class)) {
            // Sends both query parameters, giving a request such as
            // B/api/V/clusters?clusterType=ANY&view=SUMMARY.
            ClustersResponse clustersResponse = client.target(String.format(API_URL, sourceServer.getServerUrl(),
                        getApiVersion(sourceServer)))
                    .path(CLUSTERS).queryParam("clusterType", "ANY")
                    .queryParam("view", "SUMMARY")
                    .request(MediaType.APPLICATION_JSON)
                    .get(ClustersResponse.class);
            // A null body, a null list and an empty list all count as no clusters and return an
            // empty set rather than an error.
            if (isNull(clustersResponse) || isNull(clustersResponse.getClusters())
                    || clustersResponse.getClusters().isEmpty()) {
                LOGGER.warn("Invalid CM clusters response!! resp={}", clustersResponse);
                return Collections.emptySet();
            }
            // Collecting to a Set drops duplicate names and does not keep the server's order.
            return clustersResponse.getClusters().stream().map(ClustersResponse.Cluster::getName)
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }
    
    @Override
    public Set<String> getHostNames(RestServer sourceServer, String clusterName) {
        try (Client client = getCmRestClient(sourceServer, HostsResponseMessageBodyReader.class)) {
            // clusterName is appended as a single path segment, giving
            // B/api/V/clusters/name/hosts.
            HostsResponse hostsResponse = client.target(String.format(API_URL, sourceServer.getServerUrl(),
                        getApiVersion(sourceServer)))
                    .path(CLUSTERS).path(clusterName).path(HOSTS)
                    .request(MediaType.APPLICATION_JSON)
                    .get(HostsResponse.class);
            if (isNull(hostsResponse) || isNull(hostsResponse.getHosts()) 
                    || hostsResponse.getHosts().isEmpty()) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", hostsResponse);
                return Collections.emptySet();
            }
            // Returns only the hostname of each host; duplicate names collapse into one entry.
            return hostsResponse.getHosts().stream().map(HostsResponse.Host::getHostname).collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }

    @Override
    public List<ServicesResponse.Service> getClusterServices(RestServer sourceServer, String clusterName) {
        try (Client client = getCmRestClient(sourceServer, ServicesResponseMessageBodyReader.class)) {
            ServicesResponse servicesResponse = client.target(String.format(API_URL, sourceServer.getServerUrl(),
                        getApiVersion(sourceServer)))
                    .path(CLUSTERS).path(clusterName).path(SERVICES)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ServicesResponse.class);
            if (isNull(servicesResponse) || isNull(servicesResponse.getServices()) 
                    || servicesResponse.getServices().isEmpty()) {
                LOGGER.warn("Invalid CM hosts response!! resp={}", servicesResponse);
                return Collections.emptyList();
            }
            // Unlike the cluster and host calls, this one returns the response's own list, so
            // server order and duplicates are kept.
            return servicesResponse.getServices();
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }
    
    @Override
    public String getClouderaRuntimeVersion(RestServer sourceServer, String clusterName) {
        // Each parcel's description is compared with this text, ignoring case.
        final String description = "Cloudera Runtime";
        try (Client client = getCmRestClient(sourceServer, ParcelsResponseMessageBodyReader.class)) {
            ParcelsResponse parcelsResponse = client.target(String.format(API_URL, sourceServer.getServerUrl(),
                    getApiVersion(sourceServer)))
                    .path(CLUSTERS).path(clusterName).path(PARCELS)
                    .request(MediaType.APPLICATION_JSON)
                    .get(ParcelsResponse.class);
            if (isNull(parcelsResponse) || isNull(parcelsResponse.getParcels())
                    || parcelsResponse.getParcels().isEmpty()) {
                LOGGER.warn("Invalid CM parcels response!! resp={}", parcelsResponse);
                // A missing or empty parcel list gives an empty string, but a list with no
                // matching parcel throws, so callers must handle both outcomes.
                return StringUtils.EMPTY;
            }
            // Takes the version of the first matching parcel in list order; for example, parcels
            // described as Other and cloudera runtime give the second parcel's version.
            return parcelsResponse.getParcels().stream()
                    .filter(parcel -> StringUtils.equalsIgnoreCase(description, parcel.getDescription()))
                    .map(ParcelsResponse.Parcel::getVersion)
                    .findFirst()
                    .orElseThrow(() -> new ApiException(String.format("Cloudera Runtime has not been installed "
                            + "on the %s cluster!", clusterName)));
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting cluster names!", e);
            throw new ApiException(e);
        }
    }
    
    @Override
    public String getConfigValue(RestServer sourceServer, String clusterName, String serviceName, String configType, 
            String configKey, Object defaultValue) {
        throw new NotImplementedException();
    }

    @Override
    public String getCmVersion(RestServer sourceServer) {
        // No body reader is passed, so VersionResponse is parsed by the providers the client
        // already has.
        try (Client client = getCmRestClient(sourceServer)) {
            VersionResponse versionResponse = client.target(String.format(API_URL, sourceServer.getServerUrl(),
                    getApiVersion(sourceServer)))
                    .path(CM_VERSION)
                    .request(MediaType.APPLICATION_JSON)
                    .get(VersionResponse.class);
            return versionResponse.getVersion();
        } catch (Exception e) {
            LOGGER.error("An error occurred while getting the CM version!", e);
            throw new ApiException(e);
        }
    }
}
