/*
 * Serves cluster queries for the CDP_PC type by delegating to a CpClient, chosen once at
 * construction. The no-arg constructor creates a DefaultCpClient. Each delegating method builds
 * credentials from the Server with BasicAuthRestServerFactory on every call and asks for the
 * DATAHUB cluster type, except getPolicies, which passes URL, username and password separately.
 * Each of them turns a CdpClientException into an ApiException built from
 * EXCEPTION_MESSAGE_COULD_NOT_CONNECT. The other methods return fixed answers without any remote
 * call: empty strings or collections, null for the API version, Kerberos realm and streams, true
 * for Kerberos and TLS, and CDP_PC as the type.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.cdp.CdpClientException;
import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.master.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultPCClientService implements DefaultClusterClientService {
    /**
     * The %s is filled with the CdpClientException's message. A failure with message "timeout"
     * becomes "Could not connect to Control Plane: timeout". Only that text travels into the
     * ApiException.
     */
    public static final String EXCEPTION_MESSAGE_COULD_NOT_CONNECT = "Could not connect to Control Plane: %s";
    /**
     * Final and set once by a constructor. Every remote-backed method in this class goes through
     * it.
     */
    private final CpClient cpClient;

    public DefaultPCClientService() {
        // Chains to the other constructor so both paths store the client the same way.
        this(new DefaultCpClient());
    }

    public DefaultPCClientService(CpClient cpClient) {
        // Stores the given client as is, with no check.
        this.cpClient = cpClient;
    }

    @Override
    public Set<ClusterTypeId> getSupportedClusterIds() {
        // Holds only CDP_PC, the same value getClusterTypeId returns for any cluster id.
        return Set.of(ClusterTypeId.CDP_PC);
    }

    @Override
    public String getApiVersion(Server server) {
        // Null rather than an empty string, while getServerRuntimeVersion returns "", so callers
        // must handle both forms.
        return null;
    }

    @Override
    public Set<ClusterName> getClusterNames(Server server) {
        try {
            // Lists only DATAHUB clusters known to the control plane behind the server's
            // credentials.
            return cpClient.getClusterNames(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public Set<String> getClusterHostNames(Server server, String clusterId) {
        try {
            // Same call and arguments as getHostNames, so both methods give the same hostnames for
            // a cluster.
            return cpClient.getClusterHostnames(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getSourceVersion(Server server, String clusterId) {
        // Fixed empty text for source and current versions, while getRuntimeVersion asks the
        // control plane.
        return "";
    }

    @Override
    public String getCurrentVersion(Server server, String clusterId) {
        return "";
    }

    @Override
    public Set<String> getHostNames(Server server, String clusterId) {
        try {
            return cpClient.getClusterHostnames(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public Set<HostInfo> getHosts(Server server, String clusterId) {
        try {
            return cpClient.getClusterHosts(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    public Set<HostInfo> getHosts(Server server, String clusterId, String hostGroupName) {
        try {
            return cpClient.getClusterHosts(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId, hostGroupName);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
        try {
            // Copies each remote service's refName to name, serviceType to type and serviceLink to
            // link. Collecting into a Set merges services whose built ClusterServiceInfo objects
            // are equal by that class's own equality.
            return cpClient.getClusterServices(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId).stream()
                    .map(service -> ClusterServiceInfo.builder()
                            .name(service.getRefName())
                            .type(service.getServiceType())
                            .link(service.getServiceLink())
                            .build()
                    ).collect(Collectors.toSet());
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceName, String componentName) {
        // Immutable empty list from List.of, returned for any service and component.
        return List.of();
    }

    @Override
    public Object getConfigValue(Server server, String clusterId, String configPathKey) {
        return null;
    }

    @Override
    public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
        return Map.of();
    }

    @Override
    public String getServerRuntimeVersion(Server server) {
        return "";
    }

    @Override
    public Boolean isClusterKerberized(Server server, String clusterId) {
        // Claims Kerberos for every cluster without asking the control plane, while the Kerberos
        // principal, keytab, krb5 and realm methods still return empty or null values.
        return true;
    }

    @Override
    public String getHiveWarehouseDir(Server server, String clusterId) {
        return "";
    }

    @Override
    public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
        // Empty string here, where the Git variant returns null, so a caller handling both types
        // must accept both.
        return "";
    }

    @Override
    public String getHBaseRootDir(Server server, String clusterId) {
        return "";
    }

    @Override
    public String getRuntimeVersion(Server server, String clusterId) {
        try {
            // The only version query that reaches the control plane; source and current versions
            // stay empty.
            return cpClient.getRuntimeVersion(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getEnvironmentName(Server server, String clusterId) {
        try {
            return cpClient.getEnvironmentName(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getClusterPlatform(Server server, String clusterId) {
        try {
            // Delegates to the client's getCloudPlatform, so the platform is the cloud provider
            // the control plane reports for the DATAHUB cluster.
            return cpClient.getCloudPlatform(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getClusterStatus(Server server, String clusterId) {
        try {
            return cpClient.getClusterStatus(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
        // Fixed type answer, returned without checking that the cluster id exists.
        return ClusterTypeId.CDP_PC;
    }

    @Override
    public Long getClusterCreationDateTime(Server server, String clusterId) {
        try {
            // Creation time comes from the control plane, so repeated calls for one cluster return
            // the same stored value, unlike a clock reading.
            return cpClient.getClusterCreationDateTime(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getClusterManagerLink(Server server, String clusterId) {
        try {
            return cpClient.getClusterManagerLink(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public List<String> getKerberosPrincipals(Server server) {
        return List.of();
    }

    @Override
    public InputStream getKeytab(Server server, List<String> principals) {
        return null;
    }

    @Override
    public InputStream getKrb5Conf(Server server) {
        return null;
    }

    @Override
    public String getKerberosRealm(Server server, String clusterId) {
        // Null, not an empty string, even though isClusterKerberized reports true.
        return null;
    }

    @Override
    public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
        return null;
    }

    @Override
    public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
        return List.of();
    }

    @Override
    public boolean getIsTlsEnabled(Server sourceServer, String clusterId) {
        // Reports TLS as enabled for every cluster, yet getTrustStore returns null and
        // getTrustStorePassword returns "", so no trust material comes from here.
        return true;
    }

    @Override
    public String getTrustStorePassword(Server server) {
        return "";
    }

    @Override
    public InputStream getTrustStore(Server server) {
        return null;
    }

    @Override
    public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
        return Optional.empty();
    }

    @Override
    public Map<String, String> getEndpoints(Server server, String clusterId) {
        try {
            return cpClient.getEndpoints(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public List<Policy> getPolicies(Server server, String clusterId) {
        try {
            // The credentials object is built once and unpacked into URL, username and password.
            BasicAuthRestServer basicAuthServer = BasicAuthRestServerFactory.create(server);
            // This call takes no cluster type, unlike the other delegating methods, which all pass
            // DATAHUB.
            return cpClient.getPolicies(basicAuthServer.getServerUrl(), basicAuthServer.getUsername(), basicAuthServer.getPassword(), clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getClusterManagerHost(Server server, String clusterId) {
        try {
            // Same error translation as the other delegating methods: any CdpClientException
            // becomes an ApiException with the connection message.
            return cpClient.getClusterManagerHost(BasicAuthRestServerFactory.create(server), CpClient.ClusterType.DATAHUB, clusterId);
        } catch (CdpClientException ex) {
            throw new ApiException(EXCEPTION_MESSAGE_COULD_NOT_CONNECT.formatted(ex.getMessage()));
        }
    }

    @Override
    public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
        // Empty text for any service and role type; no remote lookup is made.
        return "";
    }

    @Override
    public String getZookeeperQuorum(Server server, String clusterId) {
        // Empty quorum text for any cluster; callers get no ZooKeeper hosts from this type.
        return "";
    }
}
