/*
 * Builds inventory host group descriptors for the plugin. create captures the key, service,
 * component and both clusters in an anonymous descriptor, and resolves nothing at that point.
 * Hosts are read from the clusters only when the supplier returned by getHostSupplier is invoked,
 * so the cluster objects must be populated by then. The service string decides what getService
 * reports: null for the three built-in pseudo-services, otherwise the service itself. Together
 * with the component, it also decides which host list the supplier yields. Combinations that match
 * no branch get a null supplier.
 */
package com.wellerix.migration.cma.plugins.pc.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Cdh2Pc host group factory. Creates an {@link InventoryHostGroupDescriptor} for a
 * built-in host group, defined by its key, its service and a supplier which
 * resolves the hosts of the group.
 */
@Component
public class Cdh2PcInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {

  /**
   * TARGET_CLUSTER, TARGET_SERVER and SOURCE_SERVER are pseudo-services. getService reports them
   * as null, and getHostSupplier takes their hosts from the cluster objects.
   */
  public static final String TARGET_CLUSTER = "TARGET_CLUSTER";

  public static final String TARGET_SERVER = "TARGET_SERVER";

  /**
   * WORKER_NODES and MASTER_NODES are only meaningful as components of TARGET_CLUSTER.
   */
  public static final String WORKER_NODES = "WORKER_NODES";

  public static final String MASTER_NODES = "MASTER_NODES";

  public static final String SOURCE_SERVER = "SOURCE_SERVER";

  /**
   * HOST is only meaningful as the component of TARGET_SERVER or SOURCE_SERVER.
   */
  public static final String HOST = "HOST";

  public Cdh2PcInventoryHostGroupDescriptorFactory(final PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }


  /**
   * There is no validation here. Any key, service or component is accepted, and the clusters are
   * only dereferenced later, inside the suppliers.
   */
  @Override
  public InventoryHostGroupDescriptor create(final String key,
                                             final String service,
                                             final String component,
                                             final SourceCluster sourceCluster,
                                             final TargetCluster targetCluster) {
    return new InventoryHostGroupDescriptor() {
      @Override
      public String getService() {
        // service must be non-null when this runs, because a switch on a null String throws
        // NullPointerException.
        switch (service) {
          case TARGET_CLUSTER: return null;
          case TARGET_SERVER: return null;
          case SOURCE_SERVER: return null;
          default: return service;
        }
      }

      @Override
      public String getKey() {
        return key;
      }

      @Override
      public Supplier<Collection<String>> getHostSupplier() {
        // null is returned when no branch matches, for example TARGET_CLUSTER with component HOST,
        // or any other service. Callers must handle a missing supplier.
        Supplier<Collection<String>> supplier = null;
        if (StringUtils.equals(service, TARGET_CLUSTER)) {
          if (StringUtils.equals(component, WORKER_NODES)) {
            // Worker nodes are all target cluster hosts except the one whose name equals the
            // target server host, compared ignoring case. For example, hosts [m1, w1, w2] with
            // server host M1 yield [w1, w2].
            supplier = () -> targetCluster.getHosts().stream()
              .map(TargetClusterHost::getHostName)
              .filter(host -> !StringUtils.equalsIgnoreCase(host, targetCluster.getTargetServer().getHost()))
              .collect(Collectors.toList());;
          } else if (StringUtils.equals(component, MASTER_NODES)) {
            // Master nodes are just the target server host, as a single-element list.
            supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
          }
        } else if (StringUtils.equals(component, HOST)) {
          if (StringUtils.equals(service, TARGET_SERVER)) {
            // TARGET_SERVER with HOST yields the same single host as MASTER_NODES.
            supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
          } else if (StringUtils.equals(service, SOURCE_SERVER)) {
            // SOURCE_SERVER with HOST yields the source cluster's server host.
            supplier = () -> Collections.singletonList(sourceCluster.getSourceServer().getHost());
          }
        }
        return supplier;
      }
    };
  }
}
