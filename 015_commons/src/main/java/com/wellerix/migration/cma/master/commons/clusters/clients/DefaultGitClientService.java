/*
 * Answers every cluster query for the GIT_PVC_BASE cluster type with fixed values and never
 * contacts the server or reads its arguments. Version queries return "1.0" and status returns
 * "GOOD_HEALTH". Collection queries return empty immutable collections, most text settings return
 * empty strings, and stream, secret and config-value lookups return null. The class holds no state
 * beyond two constants, so calls can come in any order. Repeated calls give equal results, except
 * getClusterCreationDateTime, which reads the system clock.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class DefaultGitClientService implements DefaultClusterClientService {
    /**
     * Health text reported by getClusterStatus for every cluster id, with no check against the
     * server.
     */
    private static final String DEFAULT_STATUS = "GOOD_HEALTH";
    /**
     * One version string shared by the source, current and runtime version queries, so comparing
     * any two of them always finds them equal.
     */
    private static final String DEFAULT_VERSION = "1.0";
    @Override
    public Set<ClusterTypeId> getSupportedClusterIds() {
        // Holds only GIT_PVC_BASE, the same value getClusterTypeId returns. Set.of yields an
        // immutable set, so callers cannot add to it.
        return Set.of(ClusterTypeId.GIT_PVC_BASE);
    }

    @Override
    public Set<ClusterName> getClusterNames(Server server) {
        // Collections.emptySet is an immutable shared instance, so a caller that tries to add
        // names gets an UnsupportedOperationException.
        return Collections.emptySet();
    }

    @Override
    public Set<String> getClusterHostNames(Server server, String clusterId) {
        return Collections.emptySet();
    }

    @Override
    public String getSourceVersion(Server server, String clusterId) {
        return DEFAULT_VERSION;
    }

    @Override
    public String getCurrentVersion(Server server, String clusterId) {
        return DEFAULT_VERSION;
    }

    @Override
    public String getRuntimeVersion(Server server, String clusterId) {
        return DEFAULT_VERSION;
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
        return Collections.emptySet();
    }

    @Override
    public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceType,
            String componentName) {
        return Collections.emptyList();
    }

    @Override
    public Object getConfigValue(Server server, String clusterId, String configPathKey) {
        // Null rather than an empty value, so callers must null-check. getConfigValues answers the
        // same question with an empty map instead.
        return null;
    }

    @Override
    public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
        return Collections.emptyMap();
    }

    @Override
    public String getServerRuntimeVersion(Server server) {
        // Empty, while getRuntimeVersion for any cluster reports "1.0", so the two runtime queries
        // disagree.
        return "";
    }

    @Override
    public Boolean isClusterKerberized(Server server, String clusterId) {
        // Reports no Kerberos, which matches getKeytab and getKrb5Conf returning null and
        // getKerberosPrincipals returning an empty list.
        return false;
    }

    @Override
    public String getHiveWarehouseDir(Server server, String clusterId) {
        return "";
    }

    @Override
    public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
        // Null, unlike the empty strings the other text settings return, so a caller that
        // concatenates or trims this value must check first.
        return null;
    }

    @Override
    public String getHBaseRootDir(Server server, String clusterId) {
        return "";
    }

    @Override
    public String getClusterStatus(Server server, String clusterId) {
        return DEFAULT_STATUS;
    }

    @Override
    public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
        return ClusterTypeId.GIT_PVC_BASE;
    }

    @Override
    public String getClusterManagerLink(Server server, String clusterId) {
        return "";
    }

    @Override
    public List<String> getKerberosPrincipals(Server server) {
        return Collections.emptyList();
    }

    @Override
    public InputStream getKeytab(Server server, List<String> principals) {
        // Null stream rather than an empty one, so callers cannot read or close it without a null
        // check.
        return null;
    }

    @Override
    public InputStream getKrb5Conf(Server server) {
        return null;
    }

    @Override
    public String getKerberosRealm(Server server, String clusterId) {
        return "";
    }

    @Override
    public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
        return null;
    }

    @Override
    public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
        return Collections.emptyList();
    }

    @Override
    public boolean getIsTlsEnabled(Server server, String clusterId) {
        // False, matching getTrustStore returning null and getTrustStorePassword returning an
        // empty string.
        return false;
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
        // Always empty, whatever key is asked for.
        return Optional.empty();
    }

    @Override
    public String getApiVersion(Server server) {
        return "";
    }

    @Override
    public Set<String> getHostNames(Server server, String clusterId) {
        return Collections.emptySet();
    }

    @Override
    public Set<HostInfo> getHosts(Server server, String clusterId) {
        return Collections.emptySet();
    }

    @Override
    public Long getClusterCreationDateTime(Server server, String clusterId) {
        // Reads the clock on each call, so the creation time moves forward. A call at 1000 ms and
        // another at 1500 ms return 1000 and 1500 for the same cluster.
        return System.currentTimeMillis();
    }

    @Override
    public Map<String, String> getEndpoints(Server server, String clusterId) {
        return Collections.emptyMap();
    }

    @Override
    public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType,
            String roleType) {
        return "";
    }

    @Override
    public String getZookeeperQuorum(Server server, String clusterId) {
        return "";
    }
}
