/*
 * Describes one inventory host group: its key, an optional service and a deferred list of hosts.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Collection;
import java.util.function.Supplier;

public interface InventoryHostGroupDescriptor {
  String getService();

  String getKey();

  Supplier<Collection<String>> getHostSupplier();

  /**
   * SOURCE unless overridden, so the source SSH settings apply.
   */
  default HostType getHostGroupType() {
    return HostType.SOURCE;
  }
}
