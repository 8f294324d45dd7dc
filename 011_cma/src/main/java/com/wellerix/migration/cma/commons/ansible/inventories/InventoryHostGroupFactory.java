/*
 * Turns host group descriptors or plain host lists into keyed inventory groups whose value is the
 * hosts joined with SSH settings by InventoryUtils. It keeps the cluster's service set plus one
 * SSH setting string for source hosts and one for target hosts. Descriptor-based groups are
 * filtered by service. The key/host overloads are not filtered.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Getter;

public class InventoryHostGroupFactory {
  @Getter
  private final Set<String> clusterServices;
  private final String sourceSshSettings;
  private final String targetSshSettings;

  public InventoryHostGroupFactory(Set<String> clusterServices, String sourceSshSettings, String targetSshSettings) {
    this.clusterServices = clusterServices;
    this.sourceSshSettings = sourceSshSettings;
    this.targetSshSettings = targetSshSettings;
  }

  public InventoryHostGroup create(InventoryHostGroupDescriptor descriptor) {
    return create(descriptor.getKey(), descriptor.getService(), descriptor.getHostSupplier(), descriptor.getHostGroupType());
  }

  public InventoryHostGroup create(String key, String service, Supplier<Collection<String>> hostNames, HostType hostGroupType) {
    // TARGET picks the target settings; SOURCE, and also a null type, fall back to the source
    // settings.
    String sshKey = hostGroupType == HostType.TARGET ? targetSshSettings : sourceSshSettings;
    String hostsWithSSh = "";
    // A group is filled only when it names no service or a service the cluster runs, and it has a
    // host supplier. Otherwise it keeps the key with an empty value. The supplier is invoked only
    // in the filled case.
    if ((service == null || clusterServices.contains(service)) && hostNames != null) {
      hostsWithSSh = InventoryUtils.getHostsWithSsh(hostNames.get(), sshKey);
    }
    return InventoryHostGroup.builder().key(key).value(hostsWithSSh)
        .build();
  }

  /**
   * These overloads skip the service check and always use the source SSH settings.
   */
  public InventoryHostGroup create(String key, String host) {
    return create(key, Collections.singleton(host));
  }

  public InventoryHostGroup create(String key, Collection<String> hosts) {
    return InventoryHostGroup.builder().key(key).value(InventoryUtils.getHostsWithSsh(hosts, sourceSshSettings)).build();
  }
}
