/*
 * Sends every ClusterClientService call to a service chosen at call time. It first tries the
 * plugin service that the inherited selector resolves from the shared context. If that lookup
 * fails because no plugin id or plugin service is found, it builds a
 * DefaultClusterClientServiceProxy for the context's cluster type id and uses that instead. The
 * chosen service is not cached here, so each call repeats the lookup. @Primary makes Spring inject
 * this bean wherever a ClusterClientService is requested and more than one candidate exists.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterTypeIdNotFoundException;
import com.wellerix.migration.cma.master.commons.clusters.DefaultClusterClientServiceProxy;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Delegates to the plugin's cluster client service, falling back to a default proxy for the
 * context's cluster type when no plugin service is available.
 */
@Primary
@Service
public class ClusterClientServiceProxy extends PluginServiceProxy<ClusterClientService> implements ClusterClientService {

    /**
     * Registers ClusterClientService.class with the base proxy, which uses that type to find the
     * plugin's implementation through the selector and context.
     */
    public ClusterClientServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(ClusterClientService.class, context, pluginServiceSelector, null);
    }

    /**
     * Like every override below, this resolves the target service on each call and returns
     * whatever it returns, exceptions included.
     */
    @Override
    public Set<ClusterName> getClusterNames(Server server) {
        return getClusterClientService().getClusterNames(server);
    }

    /**
     * Returns the plugin's service, or a new default proxy if the plugin lookup fails. Only the
     * two listed exception types trigger the fallback; any other failure from getPluginService
     * reaches the caller unchanged.
     */
    private ClusterClientService getClusterClientService() {

        try {
            // Resolved through the base class from the current context, so the result can differ
            // from one call to the next if the context changes.
            return getPluginService();
        }
        catch(PluginIdNotFoundException | PluginServiceNotFoundException ex) {

            // A fresh proxy is built on every fallback call. If getClusterTypeId throws, the
            // caller gets ClusterTypeIdNotFoundException rather than the plugin exception caught
            // here.
            return new DefaultClusterClientServiceProxy(getClusterTypeId());
        }
    }


    /**
     * Takes the cluster type from the shared context and prefers the source side. This no-argument
     * method only feeds the fallback and is separate from the public overload that asks a cluster
     * for its type.
     */
    private ClusterTypeId getClusterTypeId() {

        // orElseGet reads the target context only when the source id is null. Both
        // getSourceContext() and, in that case, getTargetContext() must return non-null, or a
        // NullPointerException is thrown.
        ClusterTypeId clusterTypeId = Optional
                .ofNullable(context.getSourceContext().getClusterTypeId())
                .orElseGet(() -> context.getTargetContext().getClusterTypeId());

        // Reached only when both contexts lack a type id, so the fallback cannot be built.
        if(clusterTypeId == null) {
            throw new ClusterTypeIdNotFoundException("ClusterTypeId is NULL in both SourceContext and TargetContext");
        }

        return clusterTypeId;
    }

    @Override
    public Set<String> getClusterHostNames(Server server, String clusterId) {
        return getClusterClientService().getClusterHostNames(server, clusterId);
    }

    @Override
    public String getSourceVersion(Server server, String clusterId) {
        return getClusterClientService().getSourceVersion(server, clusterId);
    }

    @Override
    public String getCurrentVersion(Server server, String clusterId) {
        return getClusterClientService().getCurrentVersion(server, clusterId);
    }

    @Override
    public String getRuntimeVersion(Server server, String clusterId) {
        return getClusterClientService().getRuntimeVersion(server, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
        return getClusterClientService().getClusterServices(server, clusterId);
    }

    @Override
    public List<String> getServiceComponentHosts(Server server, String clusterId, String serviceName, String componentName) {
        return getClusterClientService().getServiceComponentHosts(server, clusterId, serviceName, componentName);
    }

    @Override
    public Object getConfigValue(Server server, String clusterId, String configPathKey) {
        return getClusterClientService().getConfigValue(server, clusterId, configPathKey);
    }

    @Override
    public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
        return getClusterClientService().getConfigValues(server, clusterId, configPathKeys);
    }

    @Override
    public String getServerRuntimeVersion(Server server) {
        return getClusterClientService().getServerRuntimeVersion(server);
    }

    @Override
    public Boolean isClusterKerberized(Server server, String clusterId) {
        return getClusterClientService().isClusterKerberized(server, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(Server server, String clusterId) {
        return getClusterClientService().getHiveWarehouseDir(server, clusterId);
    }

    @Override
    public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
        // Returns a secret value exactly as the resolved service provides it. This proxy does not
        // transform or mask it.
        return getClusterClientService().getHiveMetastoreDatabasePassword(server, clusterId);
    }

    @Override
    public String getHBaseRootDir(Server server, String clusterId) {
        return getClusterClientService().getHBaseRootDir(server, clusterId);
    }

    @Override
    public String getClusterPlatform(Server server, String clusterId) {
        return getClusterClientService().getClusterPlatform(server, clusterId);
    }

    @Override
    public String getEnvironmentName(Server sourceServer, String clusterId) {
        return getClusterClientService().getEnvironmentName(sourceServer, clusterId);
    }

    @Override
    public String getClusterManagerHost(Server sourceServer, String clusterId) {
        return getClusterClientService().getClusterManagerHost(sourceServer, clusterId);
    }

    @Override
    public String getSparkHistoryMaxAge(Server sourceServer, String clusterId, String serviceType, String roleType) {
        return getClusterClientService().getSparkHistoryMaxAge(sourceServer, clusterId, serviceType, roleType);
    }

    @Override
    public String getClusterStatus(Server sourceServer, String clusterId) {
        return getClusterClientService().getClusterStatus(sourceServer, clusterId);
    }

    /**
     * Unlike the private no-argument getClusterTypeId, this asks the resolved service about a
     * specific cluster on a server, not the context.
     */
    @Override
    public ClusterTypeId getClusterTypeId(Server sourceServer, String clusterId) {
        return getClusterClientService().getClusterTypeId(sourceServer, clusterId);
    }

    @Override
    public String getClusterManagerLink(Server sourceServer, String clusterId) {
        return getClusterClientService().getClusterManagerLink(sourceServer, clusterId);
    }

    @Override
    public List<String> getKerberosPrincipals(Server sourceServer) {
        return getClusterClientService().getKerberosPrincipals(sourceServer);
    }

    /**
     * The returned stream comes straight from the resolved service, and this proxy does not close
     * it.
     */
    @Override
    public InputStream getKeytab(Server sourceServer, List<String> kerberosPrincipals) {
        return getClusterClientService().getKeytab(sourceServer, kerberosPrincipals);
    }

    @Override
    public InputStream getKrb5Conf(Server sourceServer) {
        return getClusterClientService().getKrb5Conf(sourceServer);
    }

    @Override
    public String getKerberosRealm(Server sourceServer, String clusterId) {
        return getClusterClientService().getKerberosRealm(sourceServer, clusterId);
    }

    @Override
    public InputStream getServiceClientConfig(Server sourceServer, String clusterId, String serviceName) {
        return getClusterClientService().getServiceClientConfig(sourceServer, clusterId, serviceName);
    }

    /**
     * serviceAndRoleNames is passed as one string; any parsing of it belongs to the resolved
     * service.
     */
    @Override
    public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleNames) {
        return getClusterClientService().getHostNamesForRoleType(server, clusterId, serviceAndRoleNames);
    }

    @Override
    public boolean getIsTlsEnabled(Server server, String clusterId) {
        return getClusterClientService().getIsTlsEnabled(server, clusterId);
    }

    @Override
    public String getTrustStorePassword(Server server) {
        return getClusterClientService().getTrustStorePassword(server);
    }

    @Override
    public InputStream getTrustStore(Server server) {
        return getClusterClientService().getTrustStore(server);
    }

    /**
     * An empty Optional comes from the resolved service. This layer adds no default value.
     */
    @Override
    public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
        return getClusterClientService().getPropertyFromXMLSafetyValve(server, clusterId, configPathKey);
    }

    @Override
    public String getApiVersion(Server server) {
        return getClusterClientService().getApiVersion(server);
    }

    @Override
    public Set<String> getHostNames(Server server, String clusterId) {
        return getClusterClientService().getHostNames(server, clusterId);
    }

    @Override
    public Set<HostInfo> getHosts(Server server, String clusterId) {
        return getClusterClientService().getHosts(server, clusterId);
    }

    @Override
    public Long getClusterCreationDateTime(Server server, String clusterId) {
        return getClusterClientService().getClusterCreationDateTime(server, clusterId);
    }

    @Override
    public Map<String, String> getEndpoints(Server sourceServer, String clusterId) {
        return getClusterClientService().getEndpoints(sourceServer, clusterId);
    }

    @Override
    public List<Policy> getPolicies(Server sourceServer, String clusterId) {
        return getClusterClientService().getPolicies(sourceServer, clusterId);
    }

    /**
     * The last delegate; it also goes through the per-call plugin-or-default resolution.
     */
    @Override
    public String getZookeeperQuorum(final Server server, final String clusterId) {
        return getClusterClientService().getZookeeperQuorum(server, clusterId);
    }

}
