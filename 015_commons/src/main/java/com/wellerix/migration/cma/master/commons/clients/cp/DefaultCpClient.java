/*
 * Answers each CpClient lookup by making one SDK client, sending one list or describe request, and
 * mapping the answer into the plugin's own types. Two build overloads set the endpoint, a key-pair
 * credentials provider and the optional mapper: the BasicAuthRestServer one serves the cluster
 * lookups, and the raw-value one also takes an ignoreTls flag for the data engineering calls.
 * Cluster values come from describeDatahub or describeDatalake, chosen through describe or through
 * explicit type checks. Hostnames, manager host and endpoints are derived from other public
 * methods, so they inherit those methods' type checks and errors. Null lists in SDK answers become
 * empty lists through nullToEmpty.
 */
package com.wellerix.migration.cma.master.commons.clients.cp;

import com.wellerix.cdp.authentication.credentials.BasicCdpCredentials;
import com.wellerix.cdp.authentication.credentials.CdpCredentialsProvider;
import com.wellerix.cdp.client.CdpClientBuilder;
import com.wellerix.cdp.datahub.api.DatahubClientBuilder;
import com.wellerix.cdp.datahub.model.Cluster;
import com.wellerix.cdp.datahub.model.ClusterSummary;
import com.wellerix.cdp.datahub.model.DescribeClusterRequest;
import com.wellerix.cdp.datahub.model.InstanceGroup;
import com.wellerix.cdp.datahub.model.ListClustersRequest;
import com.wellerix.cdp.datalake.api.DatalakeClientBuilder;
import com.wellerix.cdp.datalake.model.Datalake;
import com.wellerix.cdp.datalake.model.DatalakeDetails;
import com.wellerix.cdp.datalake.model.DescribeDatalakeRequest;
import com.wellerix.cdp.datalake.model.ListDatalakesRequest;
import com.wellerix.cdp.datalake.model.ProductVersion;
import com.wellerix.cdp.de.api.DeClient;
import com.wellerix.cdp.de.api.DeClientBuilder;
import com.wellerix.cdp.de.model.DescribeVcRequest;
import com.wellerix.cdp.de.model.ListServicesRequest;
import com.wellerix.cdp.de.model.ListVcsRequest;
import com.wellerix.cdp.de.model.ServiceSummary;
import com.wellerix.cdp.de.model.VcDescription;
import com.wellerix.cdp.de.model.VcSummary;
import com.wellerix.cdp.environments.api.EnvironmentsClientBuilder;
import com.wellerix.cdp.environments.model.EnvironmentSummary;
import com.wellerix.cdp.environments.model.ListEnvironmentsRequest;
import com.wellerix.cdp.replicationmanager.api.ReplicationmanagerClientBuilder;
import com.wellerix.cdp.replicationmanager.model.ListPoliciesRequest;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cp.model.CpClusterService;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Each call builds a new SDK client from the given endpoint and key pair, so nothing is cached
 * between calls. Data hub clusters and datalakes are both answered where the Control Plane has the
 * data; a lookup that only exists for one kind throws ApiException for the other.
 */
public class DefaultCpClient implements CpClient {

    /**
     * Format pattern filled with the rejected type, e.g. "ClusterType DATALAKE is not supported!",
     * used by every lookup that exists only for data hub clusters.
     */
    private static final String NOT_SUPPORTED = "ClusterType %s is not supported!";

    /**
     * Writes the requests and reads the answers of every call; null leaves the SDK's own mapper.
     */
    private final ObjectMapper objectMapper;

    /**
     * Delegates with a null mapper.
     */
    public DefaultCpClient() {
        this(null);
    }

    /**
     * The mapper is stored as given and only handed to each builder; nothing here configures it.
     */
    public DefaultCpClient(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * The lambda captures both strings, so each time the SDK asks, it gets new credentials built
     * from the same key pair.
     */
    protected static CdpCredentialsProvider credentials(String accessKeyId, String privateKey) {
        // The provider builds fresh credentials each time the SDK asks for them.
        return () -> new BasicCdpCredentials(accessKeyId, privateKey);
    }

    /**
     * Points a builder at the server's URL with its user name and password as the key pair.
     */
    protected <B extends CdpClientBuilder<B, C>, C> C build(B builder, BasicAuthRestServer restServer) {
        // This overload never sets TLS verification, so the builder's default applies to every
        // cluster lookup and to getPolicies.
        return builder.withEndPoint(restServer.getServerUrl())
                .withCredentials(credentials(restServer.getUsername(), restServer.getPassword()))
                .withObjectMapper(objectMapper)
                .build();
    }

    private <B extends CdpClientBuilder<B, C>, C> C build(B builder, String endpoint, String accessKeyId,
                                                        String privateKey, boolean ignoreTls) {
        // TLS verification is the negation of the flag: ignoreTls true turns verification off for
        // this client only.
        return builder.withEndPoint(endpoint)
                .withCredentials(credentials(accessKeyId, privateKey))
                .withTlsVerification(!ignoreTls)
                .withObjectMapper(objectMapper)
                .build();
    }

    /**
     * One describeCluster round trip per call; a caller that needs several values of one cluster
     * pays one request for each public method it calls.
     */
    private Cluster describeDatahub(BasicAuthRestServer restServer, String clusterName) {
        DescribeClusterRequest request = new DescribeClusterRequest();
        request.setClusterName(clusterName);
        return build(DatahubClientBuilder.defaultBuilder(), restServer).describeCluster(request).getCluster();
    }

    /**
     * Same pattern as describeDatahub, for a datalake named by datalakeName.
     */
    private DatalakeDetails describeDatalake(BasicAuthRestServer restServer, String datalakeName) {
        DescribeDatalakeRequest request = new DescribeDatalakeRequest();
        request.setDatalakeName(datalakeName);
        return build(DatalakeClientBuilder.defaultBuilder(), restServer).describeDatalake(request).getDatalake();
    }

    /**
     * One value of the described datalake or data hub cluster.
     */
    private <T> T describe(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                  Function<DatalakeDetails, T> fromDatalake, Function<Cluster, T> fromDatahub) {
        // Only DATALAKE takes the datalake path; any other value, including null, describes a data
        // hub cluster. Only the chosen extractor runs.
        return clusterType == ClusterType.DATALAKE
                ? fromDatalake.apply(describeDatalake(restServer, clusterName))
                : fromDatahub.apply(describeDatahub(restServer, clusterName));
    }

    /**
     * A non-null list is returned as the SDK's own object; the empty replacement is immutable.
     */
    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? List.of() : list;
    }

    /**
     * Both kinds list names only, so name and displayName get the same value; a null list in the
     * answer gives an empty set.
     */
    @Override
    public Set<ClusterName> getClusterNames(BasicAuthRestServer restServer, ClusterType clusterType) {
        if (clusterType == ClusterType.DATALAKE) {
            return nullToEmpty(build(DatalakeClientBuilder.defaultBuilder(), restServer)
                    .listDatalakes(new ListDatalakesRequest()).getDatalakes()).stream()
                    .map(Datalake::getDatalakeName)
                    .map(name -> ClusterName.builder().name(name).displayName(name).build())
                    .collect(Collectors.toSet());
        }
        // Data hub path, taken for DATAHUB and for a null type.
        return nullToEmpty(build(DatahubClientBuilder.defaultBuilder(), restServer)
                .listClusters(new ListClustersRequest()).getClusters()).stream()
                .map(ClusterSummary::getClusterName)
                .map(name -> ClusterName.builder().name(name).displayName(name).build())
                .collect(Collectors.toSet());
    }

    /**
     * Inherits getHosts' rule, so a DATALAKE type throws ApiException; hostnames repeated across
     * groups appear once in the String set.
     */
    @Override
    public Set<String> getClusterHostnames(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return getClusterHosts(restServer, clusterType, clusterName).stream()
                .map(HostInfo::getHostname)
                .collect(Collectors.toSet());
    }

    /**
     * An always-true filter keeps every instance group.
     */
    @Override
    public Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return getHosts(restServer, clusterType, clusterName, group -> true);
    }

    /**
     * Names match exactly and case-sensitively; an unknown group name gives an empty set, not an
     * error, and a null name matches only groups whose name is null.
     */
    @Override
    public Set<HostInfo> getClusterHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                         String hostGroupName) {
        return getHosts(restServer, clusterType, clusterName, group -> Objects.equals(hostGroupName, group.getName()));
    }

    /**
     * Walks instance groups, keeps those the filter accepts, flattens their instances and maps
     * each to a HostInfo of FQDN and private IP.
     */
    private Set<HostInfo> getHosts(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName,
                                   Predicate<InstanceGroup> groupFilter) {
        // Rejects DATALAKE and also null before any request is sent.
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        // Null group lists and null instance lists are both treated as empty, so a cluster without
        // instances gives an empty set.
        return nullToEmpty(describeDatahub(restServer, clusterName).getInstanceGroups()).stream()
                .filter(groupFilter)
                .flatMap(group -> nullToEmpty(group.getInstances()).stream())
                .map(instance -> HostInfo.builder().hostname(instance.getFqdn()).ip(instance.getPrivateIp()).build())
                .collect(Collectors.toSet());
    }

    /**
     * Both paths keep the answer's endpoint order through a LinkedHashSet, which getEndpoints
     * relies on for its first-wins rule.
     */
    @Override
    public Set<CpClusterService> getClusterServices(BasicAuthRestServer restServer, ClusterType clusterType,
                                                    String clusterName) {
        // Datalake endpoints carry no separate type, so the service name fills both refName and
        // serviceType; a missing endpoints object gives an empty set.
        if (clusterType == ClusterType.DATALAKE) {
            // A service with several endpoints is listed once, because the values are collected
            // into a Set.
            return Optional.ofNullable(describeDatalake(restServer, clusterName).getEndpoints())
                    .map(endpoints -> nullToEmpty(endpoints.getEndpoints())).orElse(List.of()).stream()
                    .map(endpoint -> CpClusterService.builder()
                            .refName(endpoint.getServiceName())
                            .serviceType(endpoint.getServiceName())
                            .serviceLink(endpoint.getServiceUrl())
                            .build())
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        }
        // Data hub endpoints carry their own service type, which is used instead of the name.
        return nullToEmpty(describeDatahub(restServer, clusterName).getEndpoints()).stream()
                .map(endpoint -> CpClusterService.builder()
                        .refName(endpoint.getServiceName())
                        .serviceType(endpoint.getServiceType())
                        .serviceLink(endpoint.getServiceUrl())
                        .build())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * The datalake path throws when no CDH entry exists.
     */
    @Override
    public String getRuntimeVersion(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Example: product versions [SPARK, cdh 7.2.17, CDH 7.2.18] return the version of the
        // lowercase cdh entry, the first match.
        if (clusterType == ClusterType.DATALAKE) {
            // Only the product version named "CDH" (any letter case) counts as the runtime
            // version, and the first such entry wins.
            return nullToEmpty(describeDatalake(restServer, clusterName).getProductVersions()).stream()
                    .filter(productVersion -> StringUtils.equalsIgnoreCase("CDH", productVersion.getName()))
                    .map(ProductVersion::getVersion)
                    .findFirst()
                    .orElseThrow(() -> new ApiException("Runtime version not found for %s".formatted(clusterName)));
        }
        // The data hub value is returned as the cluster description holds it, with no not-found
        // check.
        return describeDatahub(restServer, clusterName).getRuntimeVersion();
    }

    /**
     * Resolves the name in at most two requests: a describe and, when needed, an environment list.
     */
    @Override
    public String getEnvironmentName(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Each branch either assigns this or returns early, which Java's definite assignment
        // requires before the lookup below.
        String environmentCrn;
        if (clusterType == ClusterType.DATALAKE) {
            environmentCrn = describeDatalake(restServer, clusterName).getEnvironmentCrn();
        } else {
            // A data hub description may already carry the name; a non-blank one is returned
            // without the environment list call.
            Cluster cluster = describeDatahub(restServer, clusterName);
            if (StringUtils.isNotBlank(cluster.getEnvironmentName())) {
                return cluster.getEnvironmentName();
            }
            environmentCrn = cluster.getEnvironmentCrn();
        }
        // The cluster only carries its environment CRN, so a second call turns it into a name.
        return nullToEmpty(build(EnvironmentsClientBuilder.defaultBuilder(), restServer)
                .listEnvironments(new ListEnvironmentsRequest()).getEnvironments()).stream()
                .filter(environment -> Objects.equals(environment.getCrn(), environmentCrn))
                .map(EnvironmentSummary::getEnvironmentName)
                .findFirst()
                .orElseThrow(() -> new ApiException("EnvironmentName not found for %s".formatted(clusterName)));
    }

    /**
     * Both kinds expose the platform, so describe picks the matching extractor.
     */
    @Override
    public String getCloudPlatform(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getCloudPlatform, Cluster::getCloudPlatform);
    }

    /**
     * The status string is passed through unchanged from whichever description is read.
     */
    @Override
    public String getClusterStatus(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getStatus, Cluster::getStatus);
    }

    /**
     * Data hub only; other types throw before any request.
     */
    @Override
    public Long getClusterCreationDateTime(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        // Epoch milliseconds, returned as the description's Long.
        return describeDatahub(restServer, clusterName).getCreationDate();
    }

    /**
     * Data hub only; a DATALAKE or null type throws ApiException, which getClusterManagerHost also
     * passes on.
     */
    @Override
    public String getClusterManagerLink(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        if (clusterType != ClusterType.DATAHUB) {
            throw new ApiException(NOT_SUPPORTED.formatted(clusterType));
        }
        return describeDatahub(restServer, clusterName).getClusterManagerUrl();
    }

    /**
     * Derives the host from the manager link, so it inherits the data hub only rule.
     */
    @Override
    public String getClusterManagerHost(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        String link = getClusterManagerLink(restServer, clusterType, clusterName);
        // Keeps only the host part of the link, dropping scheme, port and path; URI.create throws
        // IllegalArgumentException for a malformed link, and getHost gives null when the URI has
        // no host.
        return link == null ? null : URI.create(link).getHost();
    }

    /**
     * Services without a name or link are dropped first, since Collectors.toMap with a merge
     * function throws on a null value. Example: A→u1, A→u2, B→u3 gives {A=u1, B=u3}.
     */
    @Override
    public Map<String, String> getEndpoints(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        // Keyed by service name; with several URLs for one service, the first one is kept.
        return getClusterServices(restServer, clusterType, clusterName).stream()
                .filter(service -> service.getRefName() != null && service.getServiceLink() != null)
                .collect(Collectors.toMap(CpClusterService::getRefName, CpClusterService::getServiceLink,
                        (first, second) -> first, LinkedHashMap::new));
    }

    /**
     * Both kinds carry this location, so describe chooses the extractor.
     */
    @Override
    public String getCloudStorageBaseLocation(BasicAuthRestServer restServer, ClusterType clusterType,
                                              String clusterName) {
        // The value from the cluster details is returned as is, without checks.
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getCloudStorageBaseLocation, Cluster::getCloudStorageBaseLocation);
    }

    /**
     * Both kinds expose a CRN; describe reads it from the chosen description.
     */
    @Override
    public String getClusterCrn(BasicAuthRestServer restServer, ClusterType clusterType, String clusterName) {
        return describe(restServer, clusterType, clusterName, DatalakeDetails::getCrn, Cluster::getCrn);
    }

    /**
     * Uses the key pair as username and password so the shared BasicAuthRestServer build overload
     * can be reused; TLS stays at the builder default.
     */
    @Override
    public List<Policy> getPolicies(String cdpEndpointUrl, String accessKeyId, String privateKey, String clusterName) {
        BasicAuthRestServer restServer = BasicAuthRestServer.builder()
                .serverUrl(cdpEndpointUrl).username(accessKeyId).password(privateKey).build();
        // A transition's policies are created on its source classic cluster, not on the target cluster, so all
        // policies are listed, as the replication status check lists them; callers match them by name.
        return nullToEmpty(build(ReplicationmanagerClientBuilder.defaultBuilder(), restServer)
                .listPolicies(new ListPoliciesRequest()).getPolicies());
    }

    /**
     * Takes two requests: all data engineering services, then all environments, filtered by name
     * against the collected set.
     */
    @Override
    public List<EnvironmentSummary> listCdeEnvironments(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                                        boolean ignoreTls) {
        // An environment counts when at least one data engineering service runs in it; the
        // listing order of the Control Plane is kept.
        Set<String> cdeEnvironments = nullToEmpty(build(DeClientBuilder.defaultBuilder(), cdpEndpointUrl, accessKeyId,
                privateKey, ignoreTls).listServices(new ListServicesRequest()).getServices()).stream()
                .map(ServiceSummary::getEnvironmentName)
                .collect(Collectors.toSet());
        // Example: services in e1, e1 and e2, with environments e1, e2, e3 listed, return e1 and
        // e2 in that order.
        return nullToEmpty(build(EnvironmentsClientBuilder.defaultBuilder(), cdpEndpointUrl, accessKeyId, privateKey,
                ignoreTls).listEnvironments(new ListEnvironmentsRequest()).getEnvironments()).stream()
                .filter(environment -> cdeEnvironments.contains(environment.getEnvironmentName()))
                .toList();
    }

    /**
     * The environment filter goes in the request, so the Control Plane does the filtering; a null
     * list gives an empty one.
     */
    @Override
    public List<ServiceSummary> getCdeServicesByEnvironment(String cdpEndpointUrl, String accessKeyId,
                                                            String privateKey, String environmentName,
                                                            boolean ignoreTls) {
        // A null environmentName leaves the request unfiltered.
        ListServicesRequest request = new ListServicesRequest();
        request.setEnvironmentName(environmentName);
        return nullToEmpty(deClient(cdpEndpointUrl, accessKeyId, privateKey, ignoreTls).listServices(request).getServices());
    }

    /**
     * Lists the virtual clusters of one data engineering service.
     */
    @Override
    public List<VcSummary> getCdeVirtualClusters(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                                 String serviceId, boolean ignoreTls) {
        ListVcsRequest request = new ListVcsRequest();
        // The service id goes into the request's clusterId field.
        request.setClusterId(serviceId);
        return nullToEmpty(deClient(cdpEndpointUrl, accessKeyId, privateKey, ignoreTls).listVcs(request).getVcs());
    }

    /**
     * Returns the full virtual cluster description, not only its URL, exactly as the describe
     * answer holds it.
     */
    @Override
    public VcDescription getCdeVirtualClusterApiUrl(String cdpEndpointUrl, String accessKeyId, String privateKey,
                                                    String serviceId, String vcId, boolean ignoreTls) {
        DescribeVcRequest request = new DescribeVcRequest();
        // Both ids are needed: the service id as clusterId and the virtual cluster id.
        request.setClusterId(serviceId);
        request.setVcId(vcId);
        return deClient(cdpEndpointUrl, accessKeyId, privateKey, ignoreTls).describeVc(request).getVc();
    }

    /**
     * Shared by the three per-service data engineering calls; listCdeEnvironments calls build with
     * the same arguments directly.
     */
    private DeClient deClient(String cdpEndpointUrl, String accessKeyId, String privateKey, boolean ignoreTls) {
        return build(DeClientBuilder.defaultBuilder(), cdpEndpointUrl, accessKeyId, privateKey, ignoreTls);
    }
}
