/*
 * Describes a host group of the source cluster's hosts, as returned by
 * HostUtils.getSourceClientsOnly-style lookup getSourceClusterHostsOnly, with the default SOURCE
 * host type.
 */
package com.wellerix.migration.cma.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.utils.HostUtils;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class SourceClientsOnlyHostGroupDescriptor implements InventoryHostGroupDescriptor {
  private final String key;
  private final SourceCluster sourceCluster;
  final String sourceServerHost;

  public SourceClientsOnlyHostGroupDescriptor(String key, SourceCluster sourceCluster) {
    this.key = key;
    this.sourceCluster = sourceCluster;
    // The source server is dereferenced here, so the cluster must already have a source server
    // when the descriptor is built.
    this.sourceServerHost = sourceCluster.getSourceServer().getHost();
  }

  @Override
  public String getService() {
    // No service, so the factory never filters this group out by cluster services.
    return null;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public Supplier<Collection<String>> getHostSupplier() {
    // The host list is fetched from the cluster on each supplier call, not at construction.
    return this::getHostsWithoutServer;
  }

  private List<String> getHostsWithoutServer() {
    return HostUtils.getSourceClusterHostsOnly(sourceCluster);
  }
}
