/*
 * Creates inventory host-group descriptors as anonymous classes that return the captured key and
 * service name.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.Collection;
import java.util.function.Supplier;

public class DefaultInventoryHostGroupDescriptorFactory implements
    InventoryHostGroupDescriptorFactory {

  @Override
  public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component, Cluster sourceCluster, Cluster targetCluster) {
    // Each call returns a new descriptor whose getters return references captured from that call's
    // arguments, so later calls do not change earlier descriptors.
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
      public Supplier<Collection<String>> getHostSupplier() {
        return null;
      }
    };
  }
}
