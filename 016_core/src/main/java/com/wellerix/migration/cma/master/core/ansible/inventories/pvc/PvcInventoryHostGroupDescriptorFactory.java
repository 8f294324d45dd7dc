/*
 * Builds inventory host-group descriptors whose hosts come entirely from the target Cluster
 * object, with no remote calls. The anonymous descriptor returned by create answers only TARGET
 * groups: CLUSTER with MASTER_NODES and SERVER with HOST both resolve to the target server's host,
 * and CLUSTER with WORKER_NODES resolves to every other cluster host. Any other combination, and
 * every SOURCE group, yields a null supplier.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.pvc;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@PvcPluginService
@Component
public class PvcInventoryHostGroupDescriptorFactory extends BasePluginService
    implements InventoryHostGroupDescriptorFactory, PluginService {

  public static final String CLUSTER = "CLUSTER";
  public static final String SERVER = "SERVER";
  public static final String WORKER_NODES = "WORKER_NODES";
  public static final String MASTER_NODES = "MASTER_NODES";
  public static final String HOST = "HOST";

  public PvcInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }

  @Override
  public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component,
                                             Cluster sourceCluster, Cluster targetCluster) {
    return new InventoryHostGroupDescriptor() {
      @Override
      public String getService() {
        // Pseudo-services are not real cluster services
        switch (service) {
          // A null service throws NullPointerException in this String switch.
          case SERVER:
          case CLUSTER:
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
        // Remains null for any SOURCE group and for unmatched TARGET combinations such as CLUSTER
        // with HOST.
        Supplier<Collection<String>> supplier = null;
        if (hostGroupType == HostType.TARGET) {
          if (StringUtils.equals(service, CLUSTER)) {
            if (StringUtils.equals(component, MASTER_NODES)) {
              // The master group is just the server host, even if it is not listed among the
              // cluster hosts.
              supplier = () -> Collections.singletonList(targetCluster.getServer().getHost());
            } else if (StringUtils.equals(component, WORKER_NODES)) {
              supplier = () -> targetCluster.getHosts().stream()
                  .map(ClusterHost::getHostName)
                  .filter(host -> !StringUtils.equalsIgnoreCase(host, targetCluster.getServer().getHost()))
                  .collect(Collectors.toList());
            }
          } else if (StringUtils.equals(service, SERVER) && StringUtils.equals(component, HOST)) {
            supplier = () -> Collections.singletonList(targetCluster.getServer().getHost());
          }
        }
        return supplier;
      }
    };
  }

}
