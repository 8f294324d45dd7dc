/*
 * Builds Ansible inventory host-group descriptors for the source and target clusters of a
 * migration. create returns an anonymous descriptor that only captures its arguments. Its
 * getService hides the names CLUSTER, SERVER and CM by returning null, and its getHostSupplier
 * chooses a lazy Supplier from the host type, service and component. Hosts are fetched only when
 * that supplier runs: from the source cluster or SourceClientService for source groups, and for
 * target groups from the target cluster's recorded hosts, PCTargetClientService host groups, or
 * the CM API reached through the endpoint and auth services. The two CM API paths log a warning
 * and return an empty list when no RestServer can be created.
 */
package com.wellerix.migration.cma.plugins.pc.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.cma.commons.targets.HostInfo;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientAuthService;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientService;
import com.wellerix.migration.cma.plugins.pc.targets.RestServerCreationException;
import com.wellerix.migration.cma.plugins.pc.targets.endpoints.PcTargetClusterEndpointService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Creates InventoryHostGroupDescriptor entities for the Ansible inventory file, resolving the hosts of the
 * source and target clusters.
 */
@Component
public class Cdh2PcInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(Cdh2PcInventoryHostGroupDescriptorFactory.class);


    /**
     * Service names that stand for the server, the cluster or CM themselves rather than a cluster
     * service. They pick special host lookups and are reported as a null service.
     */
    public static final String CLUSTER = "CLUSTER";
    public static final String SERVER = "SERVER";
    public static final String CM = "CM";
    /**
     * Target cluster components that map to the host groups "worker" and "master" in getHostnames.
     */
    public static final String WORKER_NODES = "WORKER_NODES";
    public static final String MASTER_NODES = "MASTER_NODES";
    /**
     * Component that asks for the plain host list of the server, cluster or CM.
     */
    public static final String HOST = "HOST";
    private final PCCmClient pcCmClient;
    private final PCCpClient pcCpClient;
    private final PcTargetClusterEndpointService pcTargetClusterEndpointService;
    private final PCTargetClientAuthService pcTargetClientAuthService;
    private final SourceClientService sourceClientService;
    private final PCTargetClientService pcTargetClientService;

    public Cdh2PcInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                                     PCCmClient pcCmClient,
                                                     PCCpClient pcCpClient,
                                                     PcTargetClusterEndpointService pcTargetClusterEndpointService,
                                                     SourceClientService sourceClientService,
                                                     PCTargetClientService pcTargetClientService,
                                                     PCTargetClientAuthService pcTargetClientAuthService) {
        super(pluginDetailsProvider);
        this.pcCmClient = pcCmClient;
        this.pcCpClient = pcCpClient;
        this.pcTargetClusterEndpointService = pcTargetClusterEndpointService;
        this.sourceClientService = sourceClientService;
        this.pcTargetClientService = pcTargetClientService;
        this.pcTargetClientAuthService = pcTargetClientAuthService;
    }

    /**
     * Nothing is queried here. Every remote call happens later, when the returned supplier is
     * invoked.
     */
    @Override
    public InventoryHostGroupDescriptor create(String key,
                                               HostType hostGroupType,
                                               String service,
                                               String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {
        return new InventoryHostGroupDescriptor() {


            @Override
            public String getService() {
                // service must not be null here, because a switch on a null String throws
                // NullPointerException.
                switch (service) {
                    case CLUSTER, SERVER, CM -> {
                        return null;
                    }
                    // else return as is
                    default -> {
                        return service;
                    }
                }
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public HostType getHostGroupType() {
                return hostGroupType;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {

                // Stays null when no branch matches, for example SOURCE with service SERVER and a
                // component other than HOST, or a host type that is neither SOURCE nor TARGET.
                // Callers then receive null instead of a supplier.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.SOURCE) {

                    if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> Collections.singletonList(sourceCluster.getSourceServer().getHost());
                        }
                    } else if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> HostUtils.getSourceClusterHostsOnly(sourceCluster);
                        }
                    } else {
                        // Every service name other than SERVER and CLUSTER, CM included, is looked
                        // up on the source through SourceClientService, with the component passed
                        // as is.
                        supplier = () -> sourceClientService.getServiceComponentHosts(sourceCluster.getSourceServer(), sourceCluster.getClusterId(), service, component);
                    }

                }

                if (hostGroupType == HostType.TARGET ) {
                    if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
                        }
                    } else if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, HOST)) {
                            // Uses the hosts stored on the target cluster, keeping their order and
                            // any duplicates.
                            supplier = () -> targetCluster.getHosts().stream().map(TargetClusterHost::getHostName).collect(Collectors.toList());
                        }
                        // This is a separate if, not an else-if of the HOST check, but one
                        // component string can match only one of these names, so at most one
                        // supplier is assigned.
                        if (StringUtils.equals(component, WORKER_NODES)) {
                            supplier = () -> getHostnames(targetCluster, "worker");
                        }
                        else if (StringUtils.equals(component, MASTER_NODES)) {
                            supplier = () -> getHostnames(targetCluster, "master");
                        }
                    } else if (StringUtils.equals(service, CM)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> getTargetCmHostnames(targetCluster);
                        }
                    }
                    else {
                        // Any other target service goes through the CM API of the target cluster.
                        supplier = () -> getServiceComponentHosts(targetCluster, service, component);
                    }
                }
                return supplier;
            }

        };
    }

    /**
     * Collects into a Set, so duplicate host names collapse and the order from the client is not
     * kept.
     */
    private Set<String> getHostnames(TargetCluster targetCluster, String hostGroupName) {
        return pcTargetClientService.getHosts(targetCluster.getTargetServer(), targetCluster.getClusterId(), hostGroupName)
                .stream().map(HostInfo::getHostname).collect(Collectors.toSet());
    }

    // target PC
    // get service component hosts
    // using CM API
    private List<String> getServiceComponentHosts(TargetCluster targetCluster, String service, String component) {
        // The service type is first turned into the cluster's own service name, because
        // pcCmClient.getServiceComponentHosts is called with that name.
        try {
            String cmApiUrl = pcTargetClusterEndpointService.getCmApiUrl(targetCluster);
            RestServer restServer = pcTargetClientAuthService.getRestServer(cmApiUrl);
            String clusterName = targetCluster.getClusterId();
            String serviceName = getServiceName(restServer, clusterName, service);
            return pcCmClient.getServiceComponentHosts(restServer, clusterName, serviceName, component);
        } catch (RestServerCreationException e) {
            // Only a failure to build the RestServer is absorbed here. An ApiException from
            // getServiceName for a missing service type still reaches the supplier's caller.
            LOGGER.warn("Could not get the hosts of the {} component of {} service because the knox token is not specified!", component, service);
            return Collections.emptyList();
        }
    }

    /**
     * Returns the name of the first service whose type equals serviceType. With no such service it
     * throws an ApiException that names the type and the cluster.
     */
    private String getServiceName(RestServer restServer, String clusterName, String serviceType) {
        return pcCmClient.getClusterServices(restServer, clusterName)
                .stream()
                .filter(service -> Objects.equals(service.getType(), serviceType))
                .map(ServicesResponse.Service::getName)
                .findFirst()
                .orElseThrow(() -> new ApiException("Missing %s serviceType on cluster %s".formatted(serviceType, clusterName)));
    }

    private List<String> getTargetCmHostnames(TargetCluster targetCluster) {
        try {
            String cmApiUrl = pcTargetClusterEndpointService.getCmApiUrl(targetCluster);
            RestServer restServer = pcTargetClientAuthService.getRestServer(cmApiUrl);
            // Only CM instances reported alive are included, so a cluster with no live instance
            // gives an empty list.
            return pcCmClient.getCmInstances(restServer)
                    .stream()
                    .filter(CmInstance::isAlive)
                    .map(CmInstance::getHostname)
                    .collect(Collectors.toList());
        } catch (RestServerCreationException e) {
            LOGGER.warn("Could not get the CM hosts in the {} cluster", targetCluster.getClusterId());
            return Collections.emptyList();
        }
    }
}
