/*
 * Turns a host group definition (key, SOURCE or TARGET side, service and component) into an
 * inventory descriptor whose hosts are fetched only when its supplier runs. create returns an
 * anonymous descriptor that captures its arguments, and getHostSupplier picks a lambda first by
 * host type, then by the pseudo-services SERVER, CLUSTER or CM, and otherwise treats the service
 * as a real cluster service. Target-side real services go through getServiceComponentHosts, which
 * asks the CM API for the cluster's services to turn a service type into its name, then asks for
 * that component's hosts. That helper and getTargetCmHostnames return an empty list and log a
 * warning when no REST server can be built for the cluster.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.pc;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.clients.HostInfo;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.PCCmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.model.CmInstance;
import com.wellerix.migration.cma.master.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.clusters.clients.PCTargetClientService;
import com.wellerix.migration.cma.master.commons.clusters.endpoints.auth.RestServerCreationException;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;
import com.wellerix.migration.cma.master.core.clusters.endpoints.PcClusterEndpointService;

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

@PcPluginService
@Component
public class Cdh2PcInventoryHostGroupDescriptorFactory extends BasePluginService
    implements InventoryHostGroupDescriptorFactory, PluginService {

  private static final Logger LOGGER = LoggerFactory.getLogger(Cdh2PcInventoryHostGroupDescriptorFactory.class);

  /**
   * Pseudo-service and component names compared with create's service and component arguments by
   * exact, case-sensitive equality.
   */
  public static final String CLUSTER = "CLUSTER";
  public static final String SERVER = "SERVER";
  public static final String CM = "CM";
  public static final String WORKER_NODES = "WORKER_NODES";
  public static final String MASTER_NODES = "MASTER_NODES";
  public static final String HOST = "HOST";

  private final PCCmClient pcCmClient;
  private final PcClusterEndpointService pcTargetClusterEndpointService;
  private final ClusterClientService clusterClientService;
  private final PCTargetClientService pcTargetClientService;

  public Cdh2PcInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                                   PCCmClient pcCmClient,
                                                   PcClusterEndpointService pcClusterEndpointService,
                                                   ClusterClientService clusterClientService,
                                                   PCTargetClientService pcTargetClientService) {
    super(pluginDetailsProvider);
    this.pcCmClient = pcCmClient;
    this.pcTargetClusterEndpointService = pcClusterEndpointService;
    this.clusterClientService = clusterClientService;
    this.pcTargetClientService = pcTargetClientService;
  }

  @Override
  public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component,
                                             Cluster sourceCluster, Cluster targetCluster) {
    // Nothing is fetched here; the clusters are captured and read only when a supplier from
    // getHostSupplier is invoked.
    return new InventoryHostGroupDescriptor() {
      @Override
      public String getService() {
        // Pseudo-services are not real cluster services
        switch (service) {
          case SERVER:
          case CLUSTER:
          case CM:
            return null;
          default:
            return service;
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
        // Stays null for unmatched combinations, e.g. SOURCE with SERVER and WORKER_NODES, or a
        // host type that is neither SOURCE nor TARGET, so callers can receive null rather than an
        // empty supplier.
        Supplier<Collection<String>> supplier = null;
        if (hostGroupType == HostType.SOURCE) {
          if (StringUtils.equals(service, SERVER)) {
            if (StringUtils.equals(component, HOST)) {
              supplier = () -> Collections.singletonList(sourceCluster.getServer().getHost());
            }
          } else if (StringUtils.equals(service, CLUSTER)) {
            if (StringUtils.equals(component, HOST)) {
              supplier = () -> HostUtils.getClusterHostsOnly(sourceCluster);
            }
          } else {
            // Any other source service, including CM, is resolved through clusterClientService
            // with the service and component passed as given.
            supplier = () -> clusterClientService.getServiceComponentHosts(
                sourceCluster.getServer(),
                sourceCluster.getClusterId(),
                service,
                component);
          }
        }
        if (hostGroupType == HostType.TARGET) {
          if (StringUtils.equals(service, SERVER)) {
            if (StringUtils.equals(component, HOST)) {
              supplier = () -> Collections.singletonList(targetCluster.getServer().getHost());
            }
          } else if (StringUtils.equals(service, CLUSTER)) {
            if (StringUtils.equals(component, HOST)) {
              // Reads the hosts already recorded on the target Cluster object, with no API call.
              supplier = () -> targetCluster.getHosts().stream()
                  .map(ClusterHost::getHostName)
                  .collect(Collectors.toList());
            }
            // A separate if rather than else-if; a HOST component matches neither name below, so
            // the supplier set above survives.
            if (StringUtils.equals(component, WORKER_NODES)) {
              supplier = () -> getHostnames(targetCluster, "worker");
            } else if (StringUtils.equals(component, MASTER_NODES)) {
              supplier = () -> getHostnames(targetCluster, "master");
            }
          } else if (StringUtils.equals(service, CM)) {
            if (StringUtils.equals(component, HOST)) {
              supplier = () -> getTargetCmHostnames(targetCluster);
            }
          } else {
            // Target services go through the CM API, where service is a service type that must
            // first be mapped to a service name.
            supplier = () -> getServiceComponentHosts(targetCluster,
                service,
                component);
          }
        }
        return supplier;
      }
    };
  }

  /**
   * Collecting into a Set collapses duplicate hostnames returned for the group and does not keep
   * their order.
   */
  private Set<String> getHostnames(Cluster cluster, String hostGroupName) {
    return pcTargetClientService.getHosts(cluster.getServer(), cluster.getClusterId(), hostGroupName)
        .stream()
        .map(HostInfo::getHostname)
        .collect(Collectors.toSet());
  }

  /**
   * Needs two CM calls in order: the service list to resolve the name, then the component hosts.
   * An ApiException from getServiceName is not caught and reaches whoever invokes the supplier.
   */
  private List<String> getServiceComponentHosts(Cluster cluster, String service, String component) {
    try {
      RestServer restServer = pcTargetClusterEndpointService.getCmApiRestServer(cluster);
      String clusterName = cluster.getClusterId();
      String serviceName = getServiceName(restServer, clusterName, service);
      return pcCmClient.getServiceComponentHosts(restServer, clusterName, serviceName, component);
    } catch (RestServerCreationException e) {
      // Only REST server creation failures are absorbed; the group then resolves to no hosts
      // instead of failing.
      LOGGER.warn("Could not get the hosts of the {} component of {} service because the knox token is not specified!", component, service);
      return Collections.emptyList();
    }
  }

  /**
   * Returns the name of the first service whose type equals serviceType, in response order, so if
   * two services share a type the first listed wins; with no match it throws ApiException naming
   * the type and cluster.
   */
  private String getServiceName(RestServer restServer, String clusterName, String serviceType) {
    return pcCmClient.getClusterServices(restServer, clusterName)
        .stream()
        .filter(service -> Objects.equals(service.getType(), serviceType))
        .map(ServicesResponse.Service::getName)
        .findFirst()
        .orElseThrow(() -> new ApiException("Missing %s serviceType on cluster %s".formatted(serviceType, clusterName)));
  }

  /**
   * Only instances reporting alive are kept, so a cluster whose CM instances are all down yields
   * an empty list, same as a REST server failure.
   */
  private List<String> getTargetCmHostnames(Cluster cluster) {
    try {
      RestServer restServer = pcTargetClusterEndpointService.getCmApiRestServer(cluster);
      return pcCmClient.getCmInstances(restServer)
          .stream()
          .filter(CmInstance::isAlive)
          .map(CmInstance::getHostname)
          .collect(Collectors.toList());
    } catch (RestServerCreationException e) {
      LOGGER.warn("Could not get the CM hosts in the {} cluster", cluster.getClusterId());
      return Collections.emptyList();
    }
  }

}
