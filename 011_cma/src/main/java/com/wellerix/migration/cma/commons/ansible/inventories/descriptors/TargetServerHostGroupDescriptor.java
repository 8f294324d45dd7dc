/*
 * Describes a single-host group holding the target server's host, typed TARGET.
 */
package com.wellerix.migration.cma.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class TargetServerHostGroupDescriptor implements InventoryHostGroupDescriptor {
  private final String key;
  private final TargetServer targetServer;

  public TargetServerHostGroupDescriptor(String key, TargetServer targetServer) {
    this.key = key;
    this.targetServer = targetServer;
  }

  @Override
  public String getService() {
    // Null service keeps the group enabled regardless of the cluster's services.
    return null;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public Supplier<Collection<String>> getHostSupplier() {
    // The host is read each time the supplier runs, so it reflects the server's host at that
    // moment. The result is a one-element list.
    return () -> Collections.singletonList(targetServer.getHost());
  }

  @Override
  public HostType getHostGroupType() {
    // TARGET makes InventoryHostGroupFactory attach the target SSH settings instead of the source
    // ones.
    return HostType.TARGET;
  }
}
