/*
 * Answers cluster queries for PvC source clusters by reaching one CmClient in two ways. Most
 * methods forward to a DefaultCdpClientService built around that client, while getConfigValue and
 * getConfigValues call the CmClient directly through a BasicAuthRestServer made from the Server.
 * Single config lookups split a config path key into segments and choose the CmClient argument
 * layout by segment count. Batched lookups group keys by service and role and merge every reply
 * into one map. Five methods return fixed values without contacting the server, and since no
 * method here translates exceptions, errors from either route reach the caller as thrown.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.ClusterName;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;
import com.wellerix.migration.cma.master.commons.sources.ConfigPathParseException;
import com.wellerix.migration.cma.master.commons.utils.ConfigUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 *
 * This {@link ClusterClientService} handles requests from PvC source
 * clusters.
 *
 */
@PvcPluginService
@Service
public class PvcClusterClientService extends BasePluginService implements ClusterClientService, PluginService {

    /**
     * This same CmClient instance is kept here for the two config methods and is also handed to
     * DefaultCdpClientService, so both routes share it.
     */
    private final CmClient pvcCmClient;
    /**
     * Built in the constructor rather than injected, so each bean owns its own delegate.
     */
    private final DefaultCdpClientService defaultCDPSourceClientService;

    /**
     * Spring passes in the plugin details for BasePluginService and the CmClient that is used both
     * directly and through the delegate.
     */
    public PvcClusterClientService(PluginDetailsProvider pluginDetailsProvider, CmClient pvcCmClient) {
        super(pluginDetailsProvider);
        this.pvcCmClient = pvcCmClient;
        this.defaultCDPSourceClientService = new DefaultCdpClientService(pvcCmClient);
    }

    /**
     * Forwarded with no exception translation, unlike the PC target service, so failures keep the
     * delegate's own exception type.
     */
    @Override
    public Set<ClusterName> getClusterNames(Server server) {
        return defaultCDPSourceClientService.getClusterNames(server);
    }

    @Override
    public Set<String> getClusterHostNames(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterHostNames(server, clusterId);
    }

    @Override
    public String getSourceVersion(Server server, String clusterId) {
        return defaultCDPSourceClientService.getSourceVersion(server, clusterId);
    }

    @Override
    public String getCurrentVersion(Server server, String clusterId) {
        return defaultCDPSourceClientService.getCurrentVersion(server, clusterId);
    }

    @Override
    public String getRuntimeVersion(Server server, String clusterId) {
        return defaultCDPSourceClientService.getRuntimeVersion(server, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterServices(server, clusterId);
    }

    @Override
    public List<String> getServiceComponentHosts(Server server, String clusterId,
                                                 String serviceName, String componentName) {
        return defaultCDPSourceClientService.getServiceComponentHosts(server, clusterId, serviceName, componentName);
    }

    @Override
    public Object getConfigValue(Server server, String clusterId, String configPathKey) {
        // A new BasicAuthRestServer is built from the Server on every call; nothing is cached
        // between calls.
        BasicAuthRestServer restServer = BasicAuthRestServerFactory.create(server);
        Object configValue;
        String[] configPath = ConfigUtils.parseConfigPath(configPathKey);
        // The segment count decides the CmClient argument layout. The last argument is null in
        // both accepted cases.
        switch(configPath.length) {
            // Two segments [a, b] give getConfigValue(restServer, clusterId, a, null, b, null),
            // which leaves the fourth argument null.
            case 2:
                configValue = pvcCmClient.getConfigValue(restServer, clusterId, configPath[0], null,
                        configPath[1], null);
                break;
            // Three segments [a, b, c] give (restServer, clusterId, a, b, c, null), so the middle
            // segment fills the slot that stays null in the two-segment case.
            case 3:
                configValue = pvcCmClient.getConfigValue(restServer, clusterId, configPath[0], configPath[1],
                        configPath[2], null);
                break;
            // Any other count, for example one or four segments, throws ConfigPathParseException
            // built from the raw key and the number 3. No CmClient call is made in that case.
            default:
                throw new ConfigPathParseException(configPathKey, 3);
        }
        return configValue;
    }

    @Override
    public Map<String, Object> getConfigValues(Server server, String clusterId, List<String> configPathKeys) {
        // One rest server is built per call and reused for every service and role pair below.
        BasicAuthRestServer restServer = BasicAuthRestServerFactory.create(server);
        // The keys are grouped as service name to role name to config names, so there is one
        // CmClient request per service and role pair rather than one per key.
        Map<String, Map<String, List<String>>> configPaths = ConfigUtils.getServiceRoleConfigMap(configPathKeys);
        Map<String, Object> results = new HashMap<>();
        // For example, keys that group into service s with roles r1 and r2 produce two requests,
        // one carrying r1's names and one carrying r2's. putAll lets a key returned by a later
        // request replace the same key from an earlier one, and the order follows the grouped
        // map's iteration. If the grouped map is empty, no request is made and an empty HashMap is
        // returned.
        configPaths.forEach((serviceName, values) -> values.forEach((roleName, configNames) -> {
            results.putAll(pvcCmClient.getConfigValues(restServer, clusterId, serviceName, roleName, configNames));
        }));
        return results;
    }

    @Override
    public String getServerRuntimeVersion(Server server) {
        return defaultCDPSourceClientService.getServerRuntimeVersion(server);
    }

    @Override
    public Boolean isClusterKerberized(Server server, String clusterId) {
        return defaultCDPSourceClientService.isClusterKerberized(server, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(Server server, String clusterId) {
        return defaultCDPSourceClientService.getHiveWarehouseDir(server, clusterId);
    }

    @Override
    public String getHiveMetastoreDatabasePassword(Server server, String clusterId) {
        return defaultCDPSourceClientService.getHiveMetastoreDatabasePassword(server, clusterId);
    }

    @Override
    public String getHBaseRootDir(Server server, String clusterId) {
        return defaultCDPSourceClientService.getHBaseRootDir(server, clusterId);
    }

    @Override
    public String getClusterStatus(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterStatus(server, clusterId);
    }

    @Override
    public ClusterTypeId getClusterTypeId(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterTypeId(server, clusterId);
    }

    @Override
    public String getClusterManagerLink(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterManagerLink(server, clusterId);
    }

    @Override
    public List<String> getKerberosPrincipals(Server server) {
        return defaultCDPSourceClientService.getKerberosPrincipals(server);
    }

    @Override
    public InputStream getKeytab(Server server, List<String> principals) {
        return defaultCDPSourceClientService.getKeytab(server, principals);
    }

    @Override
    public InputStream getKrb5Conf(Server server) {
        return defaultCDPSourceClientService.getKrb5Conf(server);
    }

    @Override
    public String getKerberosRealm(Server server, String clusterId) {
        return defaultCDPSourceClientService.getKerberosRealm(server, clusterId);
    }

    @Override
    public InputStream getServiceClientConfig(Server server, String clusterId, String serviceName) {
        return defaultCDPSourceClientService.getServiceClientConfig(server, clusterId, serviceName);
    }

    /**
     * Returns an empty list without contacting the server, so no hosts come back for any
     * descriptor.
     */
    @Override
    public List<String> getHostNamesForRoleType(Server server, String clusterId, String serviceAndRoleDescriptor) {
        return Collections.emptyList();
    }

    /**
     * Always false, whatever server or cluster is passed, and no lookup is made.
     */
    @Override
    public boolean getIsTlsEnabled(Server server, String clusterId) {
        return false;
    }

    /**
     * Returns a fixed string for every server without any lookup.
     */
    @Override
    public String getTrustStorePassword(Server server) {
        return "";
    }

    /**
     * Returns null for every server, so callers must check the result before reading from it as a
     * stream.
     */
    @Override
    public InputStream getTrustStore(Server server) {
        return null;
    }

    /**
     * Returns an empty Optional for every key, so callers never see a safety-valve property
     * through this service.
     */
    @Override
    public Optional<String> getPropertyFromXMLSafetyValve(Server server, String clusterId, String configPathKey) {
        return Optional.empty();
    }

    /**
     * The API version is read through the delegate here, whereas the PC target service answers
     * null for the same call.
     */
    @Override
    public String getApiVersion(Server server) {
        return defaultCDPSourceClientService.getApiVersion(server);
    }

    @Override
    public Set<String> getHostNames(Server server, String clusterId) {
        return defaultCDPSourceClientService.getHostNames(server, clusterId);
    }

    /**
     * Returns HostInfo values from the delegate, with no host-group overload offered by this
     * class.
     */
    @Override
    public Set<HostInfo> getHosts(Server server, String clusterId) {
        return defaultCDPSourceClientService.getHosts(server, clusterId);
    }

    @Override
    public Long getClusterCreationDateTime(Server server, String clusterId) {
        return defaultCDPSourceClientService.getClusterCreationDateTime(server, clusterId);
    }

    @Override
    public Map<String, String> getEndpoints(Server server, String clusterId) {
        return defaultCDPSourceClientService.getEndpoints(server, clusterId);
    }

    @Override
    public String getSparkHistoryMaxAge(Server server, String clusterId, String serviceType, String roleType) {
        return defaultCDPSourceClientService.getSparkHistoryMaxAge(server, clusterId, serviceType, roleType);
    }

    @Override
    public String getZookeeperQuorum(Server server, String clusterId) {
        return defaultCDPSourceClientService.getZookeeperQuorum(server, clusterId);
    }

}
