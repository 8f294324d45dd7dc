/*
 * Answers the CpClient lookups by calling the CDP datalake, data hub, environments and replication
 * manager SDK clients, building a new client for every call. Data hub and replication manager
 * clients are built through buildWithMapper and so get the optional ObjectMapper, while datalake
 * and environments clients are built directly and never get it. Cluster details flow through
 * describeDatahub and getDataLakeDetails, and describe picks between the two by ClusterType, so
 * most lookups cost one describe request; a datalake environment name costs two. Data-hub-only
 * lookups throw ApiException for other types before any request, and nullToEmpty turns lists the
 * SDK leaves null into empty ones.
 */
package com.wellerix.migration.cma.commons.clients.cp;

import com.wellerix.cdp.authentication.credentials.BasicCdpCredentials;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;
import com.wellerix.cdp.datalake.api.DatalakeClientBuilder;
import com.wellerix.cdp.datalake.model.Datalake;
import com.wellerix.cdp.datalake.model.DatalakeDetails;
import com.wellerix.cdp.datalake.model.DescribeDatalakeRequest;
import com.wellerix.cdp.datalake.model.Endpoint;
import com.wellerix.cdp.datalake.model.ListDatalakesRequest;
import com.wellerix.cdp.datalake.model.ProductVersion;
import com.wellerix.cdp.environments.api.EnvironmentsClientBuilder;
import com.wellerix.cdp.environments.model.EnvironmentSummary;
import com.wellerix.cdp.environments.model.ListEnvironmentsRequest;
import com.wellerix.cdp.client.CdpClientBuilder;
import com.wellerix.cdp.datahub.api.DatahubClientBuilder;
import com.wellerix.cdp.datahub.model.Cluster;
import com.wellerix.cdp.datahub.model.ClusterSummary;
import com.wellerix.cdp.datahub.model.DescribeClusterRequest;
import com.wellerix.cdp.datahub.model.InstanceGroup;
import com.wellerix.cdp.datahub.model.ListClustersRequest;
import com.wellerix.cdp.replicationmanager.api.ReplicationmanagerClientBuilder;
import com.wellerix.cdp.replicationmanager.model.ListPoliciesRequest;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.clients.cp.model.CpClusterService;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Each call builds a new CDP client from the given endpoint and key pair, so nothing is cached
 * between calls.
 */
public class DefaultCpClient implements CpClient {

    /**
     * Message of the ApiException for an unhandled cluster type; %s takes the enum name, so
     * DATALAKE gives "ClusterType DATALAKE is not supported!".
     */
    private static final String NOT_SUPPORTED = "ClusterType %s is not supported!";

    /**
     * Writes the requests and reads the answers of every call; null leaves the SDK's own mapper.
     */
    private final ObjectMapper objectMapper;

    /**
     * Same as passing a null mapper, so buildWithMapper hands null to withObjectMapper.
     */
    public DefaultCpClient() {
        this(null);
    }

    /**
     * The mapper is kept for the client's lifetime and is shared by every call that goes through
     * buildWithMapper.
     */
    public DefaultCpClient(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Points a builder at the server's URL with its user name and password as the key pair.
     */
    protected static <B extends CdpClientBuilder<B, C>, C> C build(B builder, BasicAuthRestServer restServer) {
        // The credentials lambda reads the server's fields and builds a new BasicCdpCredentials
        // each time the SDK asks for credentials.
        return builder.withEndPoint(restServer.getServerUrl())
                .withCredentials(() -> new BasicCdpCredentials(restServer.getUsername(), restServer.getPassword()))
                .build();
    }

    /**
     * The only place where the instance mapper reaches a builder; it is applied before build so
     * that the built client uses it.
     */
    private <B extends CdpClientBuilder<B, C>, C> C buildWithMapper(B builder, BasicAuthRestServer restServer) {
        return build(builder.withObjectMapper(objectMapper), restServer);
    }

    /**
     * Every data hub lookup goes through here, one describe request per call; the returned Cluster
     * holds the instance groups, endpoints, versions and cluster manager URL that the other
     * methods read.
     */
    private Cluster describeDatahub(BasicAuthRestServer restServer, String clusterName) {
        DescribeClusterRequest request = new DescribeClusterRequest();
        request.setClusterName(clusterName);
        return buildWithMapper(DatahubClientBuilder.defaultBuilder(), restServer).describeCluster(request).getCluster();
    }

    /**
     * One value of the described datalake or data hub cluster.
     */
    private <T> T describe(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                           Function<DatalakeDetails, T> fromDatalake, Function<Cluster, T> fromDatahub) {
        // Any type but DATALAKE, null included, takes the data hub branch. The datalake branch
        // reads DatalakeDetails through getDataLakeDetails, which does not use the instance
        // mapper.
        return clusterType == ClusterType.DATALAKE
                ? fromDatalake.apply(getDataLakeDetails(restServer.getServerUrl(), restServer.getUsername(), restServer.getPassword(), clusterName))
                : fromDatahub.apply(describeDatahub(restServer, clusterName));
    }

    /**
     * Lets stream pipelines run over SDK lists that may be null. The empty List.of() is immutable,
     * and getPolicies hands it on to its callers.
     */
    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? List.of() : list;
    }

    @Override
    public Set<ClusterName> getClusterNames(BasicAuthRestServer restServer, ClusterType clusterType) {
        // Datalake names come from getDatalakeClusterNames; data hub names come from one list
        // call, where a missing cluster list counts as no clusters.
        Set<String> names = clusterType == ClusterType.DATALAKE
                ? getDatalakeClusterNames(restServer)
                : nullToEmpty(buildWithMapper(DatahubClientBuilder.defaultBuilder(), restServer)
                        .listClusters(new ListClustersRequest()).getClusters()).stream()
                        .map(ClusterSummary::getClusterName)
                        .collect(Collectors.toSet());
        // Each raw name becomes a ClusterName whose name and displayName are both that same name.
        return names.stream()
                .map(name -> ClusterName.builder().name(name).displayName(name).build())
                .collect(Collectors.toSet());
    }

    @Override
    public Set<String> getClusterHostnames(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Hosts that share a hostname but differ in IP merge into one entry here, because only the
        // hostnames go into the Set. A DATALAKE type throws ApiException through getHosts.
        return getClusterHosts(restServer, clusterType, clusterName).stream()
                .map(HostInfo::getHostname)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // The always-true filter keeps every instance group of the data hub.
        return getHosts(restServer, clusterType, clusterName, group -> true);
    }

    @Override
    public Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                         String hostGroupName) {
        // Objects.equals allows a null hostGroupName, which then matches only groups whose name is
        // also null.
        return getHosts(restServer, clusterType, clusterName, group -> Objects.equals(hostGroupName, group.getName()));
    }

    private Set<HostInfo> getHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                   Predicate<InstanceGroup> groupFilter) {
        // Datalakes are rejected before any request is made.
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        // Collects every instance of the groups that pass the filter; a missing group or instance
        // list adds nothing. The instance FQDN becomes the hostname and the private IP becomes the
        // ip.
        return nullToEmpty(describeDatahub(restServer, clusterName).getInstanceGroups()).stream()
                .filter(groupFilter)
                .flatMap(group -> nullToEmpty(group.getInstances()).stream())
                .map(instance -> HostInfo.builder().hostname(instance.getFqdn()).ip(instance.getPrivateIp()).build())
                .collect(Collectors.toSet());
    }

    @Override
    public String getCloudPlatform(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getCloudPlatform, Cluster::getCloudPlatform);
    }

    @Override
    public String getClusterStatus(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getStatus, Cluster::getStatus);
    }

    @Override
    public Long getClusterCreationDateTime(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // The type check comes first, so a datalake costs no request.
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        return describeDatahub(restServer, clusterName).getCreationDate();
    }

    @Override
    public String getClusterManagerLink(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Only data hubs are handled; getClusterManagerHost relies on this check as well.
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        return describeDatahub(restServer, clusterName).getClusterManagerUrl();
    }

    @Override
    public String getClusterManagerHost(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Keeps only the host part of the link, without scheme, port or path. A link with no
        // authority gives null from getHost, and a link with a syntax error makes URI.create throw
        // IllegalArgumentException.
        String link = getClusterManagerLink(restServer, clusterType, clusterName);
        return link == null ? null : URI.create(link).getHost();
    }

    /**
     * Services without a name or URL are dropped first, because toMap throws on a null value.
     * LinkedHashMap keeps the order of getClusterServices, which is itself insertion-ordered.
     */
    @Override
    public Map<String, String> getEndpoints(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Keyed by service name; with several URLs for one service, the first one is kept.
        return getClusterServices(restServer, clusterType, clusterName).stream()
                .filter(service -> service.getRefName() != null && service.getServiceLink() != null)
                .collect(Collectors.toMap(CpClusterService::getRefName, CpClusterService::getServiceLink,
                        (first, second) -> first, LinkedHashMap::new));
    }

    @Override
    public String getClusterCrn(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getCrn, Cluster::getCrn);
    }

    @Override
    public List<Policy> getPolicies(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName) {
        // The endpoint and key pair are wrapped as a BasicAuthRestServer so that the replication
        // manager client is built through buildWithMapper and gets the instance mapper.
        BasicAuthRestServer restServer = BasicAuthRestServer.builder()
                .serverUrl(cdpEndpointUrl).username(accessKeyId).password(privateKey).build();
        // A transition's policies are created on its source classic cluster, not on the target cluster, so all
        // policies are listed; callers match them by name.
        return nullToEmpty(buildWithMapper(ReplicationmanagerClientBuilder.defaultBuilder(), restServer)
                .listPolicies(new ListPoliciesRequest()).getPolicies());
    }

    /**
     * Delegates to the key-pair form, so the instance mapper is not applied to this datalake call.
     */
    @Override
    public Set<String> getDatalakeClusterNames(BasicAuthRestServer restServer) {
        // The RestServer username is used as the access key id and the password as the private
        // key.
        return getDatalakeClusterNames(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword());
    }

    /**
     * Builds its own datalake client without the instance mapper and makes one list request per
     * call.
     */
    @Override
    public Set<String> getDatalakeClusterNames(String cdpEndpointUrl, String accessKeyId, String privateKey) {
        // The provider builds fresh credentials each time the SDK asks for them.
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);
        // Collecting into a Set collapses duplicate datalake names and does not keep the order the
        // API returned them in.
        return DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                .listDatalakes(new ListDatalakesRequest()).getDatalakes().stream().map(Datalake::getDatalakeName).collect(Collectors.toSet());
    }

    @Override
    public String getRuntimeVersion(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return getRuntimeVersion(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    /**
     * Each branch makes one describe request: datalakes through getDataLakeDetails, data hubs
     * through describeDatahub with the key pair wrapped as a RestServer.
     */
    @Override
    public String getRuntimeVersion(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // Only the product version named "CDH" (any letter case) counts as the runtime
            // version, and the first such entry wins. If there is none, a RuntimeException is
            // thrown rather than returning null.
            return getDataLakeDetails(cdpEndpointUrl, accessKeyId, privateKey, clusterName).getProductVersions().stream()
                    .filter(productVersion -> StringUtils.equalsIgnoreCase("CDH", productVersion.getName())).map(ProductVersion::getVersion).findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("Runtime version not found for %s", clusterName)));
        }
        if (clusterType == ClusterType.DATAHUB) {
            return describeDatahub(BasicAuthRestServer.builder()
                    .serverUrl(cdpEndpointUrl).username(accessKeyId).password(privateKey).build(), clusterName).getRuntimeVersion();
        }
        // Both enum constants return above, so only a null clusterType reaches this line; the
        // message then reads "ClusterType null is not supported!".
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }

    /**
     * Shared by the runtime-version and storage-location lookups. Each call makes one describe
     * request for the named datalake.
     */
    private DatalakeDetails getDataLakeDetails(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        // The datalake client is built without the instance mapper; the credentials lambda creates
        // new credentials from the given pair each time the SDK asks.
        return DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                .describeDatalake(describeDatalakeRequest).getDatalake();
    }

    @Override
    public Set<CpClusterService> getClusterServices(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Passes the server's username and password on as the access key id and private key.
        return getClusterServices(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public Set<CpClusterService> getClusterServices(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // A service with several endpoints is listed once, because the names are collected
            // into a Set.
            return DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .describeDatalake(describeDatalakeRequest).getDatalake().getEndpoints().getEndpoints().stream()
                    .map(endpoint -> CpClusterService.builder()
                            .refName(endpoint.getServiceName())
                            .serviceType(endpoint.getServiceName())
                            .serviceLink(endpoint.getServiceUrl())
                            .build())
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        }
        // Any type other than DATALAKE, null included, reaches the data hub path. Here serviceType
        // comes from the endpoint's own service type, while the datalake path copies the service
        // name into it.
        BasicAuthRestServer restServer = BasicAuthRestServer.builder()
                .serverUrl(cdpEndpointUrl).username(accessKeyId).password(privateKey).build();
        // A missing endpoint list gives an empty set, and LinkedHashSet keeps the order of the
        // SDK's list.
        return nullToEmpty(describeDatahub(restServer, clusterName).getEndpoints()).stream()
                .map(endpoint -> CpClusterService.builder()
                        .refName(endpoint.getServiceName())
                        .serviceType(endpoint.getServiceType())
                        .serviceLink(endpoint.getServiceUrl())
                        .build())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public String getEnvironmentName(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Passes the server's username and password on as the access key id and private key.
        return getEnvironmentName(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public String getEnvironmentName(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {
        CdpCredentialsProvider cdpCredentialsProvider = () -> new BasicCdpCredentials(accessKeyId, privateKey);

        DescribeDatalakeRequest describeDatalakeRequest = new DescribeDatalakeRequest();
        describeDatalakeRequest.setDatalakeName(clusterName);

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // The datalake only carries its environment CRN, so a second call is needed to turn
            // that CRN into a name.
            String datalakeEnvCrn = DatalakeClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .describeDatalake(describeDatalakeRequest).getDatalake().getEnvironmentCrn();

            ListEnvironmentsRequest listEnvironmentsRequest = new ListEnvironmentsRequest();
            // The first environment whose CRN equals the datalake's wins. Objects.equals would
            // also match a null CRN against an environment with a null CRN. No match throws
            // RuntimeException rather than ApiException.
            return EnvironmentsClientBuilder.defaultBuilder().withEndPoint(cdpEndpointUrl).withCredentials(cdpCredentialsProvider).build()
                    .listEnvironments(listEnvironmentsRequest).getEnvironments().stream()
                    .filter(environmentSummary -> Objects.equals(environmentSummary.getCrn(), datalakeEnvCrn)).map(EnvironmentSummary::getEnvironmentName).findFirst()
                    .orElseThrow(() -> new RuntimeException(String.format("EnvironmentName not found for %s", clusterName)));
        }
        if (clusterType == ClusterType.DATAHUB) {
            return describeDatahub(BasicAuthRestServer.builder()
                    .serverUrl(cdpEndpointUrl).username(accessKeyId).password(privateKey).build(), clusterName).getEnvironmentName();
        }
        // As in getRuntimeVersion, only a null clusterType gets this far.
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }

    @Override
    public String getCloudStorageBaseLocation(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return getCloudStorageBaseLocation(restServer.getServerUrl(), restServer.getUsername(),
                restServer.getPassword(), clusterType, clusterName);
    }

    @Override
    public String getCloudStorageBaseLocation(String cdpEndpointUrl, String accessKeyId, String privateKey, ClusterType clusterType, String clusterName) {

        // Datalake
        if (clusterType == ClusterType.DATALAKE) {
            // The value from the datalake details is returned as is, without checks.
            return getDataLakeDetails(cdpEndpointUrl, accessKeyId, privateKey, clusterName).getCloudStorageBaseLocation();
        }
        // Data hubs and a null type both end here with ApiException, before any request is made.
        throw new ApiException(String.format("ClusterType %s is not supported!", clusterType));
    }
}
