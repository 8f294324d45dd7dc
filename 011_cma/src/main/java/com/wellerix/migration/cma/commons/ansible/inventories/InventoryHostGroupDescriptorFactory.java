/*
 * Builds an inventory host group descriptor from a key, a host type, a service, a name and the
 * source and target clusters that are in play.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

public interface InventoryHostGroupDescriptorFactory {
  InventoryHostGroupDescriptor create(
      String key,
      HostType hostType,
      String service,
      String name,
      SourceCluster sourceCluster,
      TargetCluster targetCluster);
}
