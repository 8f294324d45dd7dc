/*
 * Builds inventory host group descriptors on demand as an anonymous class whose getters return the
 * values passed to create. Only a descriptor with the SOURCE host type gets a host lookup. Its
 * supplier asks the injected am2cm source client service for the hosts that run the given service
 * component in the source cluster, using that cluster's server and id.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.Collection;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class Am2CmInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {

  /**
   * Injected under the am2CmSourceClientService qualifier, which picks this bean by name among the
   * SourceClientService beans.
   */
  private final SourceClientService sourceClientService;

  public Am2CmInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider,
                                                  @Qualifier("am2CmSourceClientService") SourceClientService sourceClientService) {
    super(pluginDetailsProvider);
    this.sourceClientService = sourceClientService;
  }


  @Override
  public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component, SourceCluster sourceCluster, TargetCluster targetCluster) {
    return new InventoryHostGroupDescriptor() {
      @Override
      public String getService() {
        return service;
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
        // The lookup is deferred: the client is called only when the returned supplier is invoked,
        // and again on every invocation, since nothing caches the result.
        if (hostGroupType == HostType.SOURCE) {
          return () -> sourceClientService.getServiceComponentHosts(sourceCluster.getSourceServer(),
              sourceCluster.getClusterId(), service, component);
        }
        // Any host type other than SOURCE yields no supplier at all, so callers of getHostSupplier
        // must handle null.
        return null;
      }
    };
  }
}
