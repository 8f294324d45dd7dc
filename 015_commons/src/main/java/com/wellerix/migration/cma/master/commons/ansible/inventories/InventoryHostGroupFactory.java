/*
 * Turns descriptors or raw host names into InventoryHostGroup entries whose value lists one host
 * per line, each followed by SSH settings. TARGET groups get the target settings; every other
 * group gets the source settings.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Getter;

/**
 * Represents the factory to generate host groups.
 */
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

    public InventoryHostGroup create(String key, String service, Supplier<Collection<String>> hostNames,
        HostType hostGroupType) {
        // Any type other than TARGET, including null, selects the source settings.
        String sshKey = (hostGroupType == HostType.TARGET) ? targetSshSettings : sourceSshSettings;
        String hostsWithSSh = "";

        // The group is filled only if it names no service or a service in clusterServices, and a
        // supplier exists; otherwise the value stays empty and the supplier is never called. For
        // example, service x with clusterServices {y} yields an empty group.
        if ((service == null || this.clusterServices.contains(service)) && hostNames != null) {
            hostsWithSSh = InventoryUtils.getHostsWithSsh(hostNames.get(), sshKey);
        }

        return InventoryHostGroup.builder()
            .key(key)
            .value(hostsWithSSh)
            .build();
    }

    public InventoryHostGroup create(String key, String host) {
        return create(key, Collections.singleton(host));

    }

    /**
     * Always uses the source SSH settings and never checks clusterServices.
     */
    public InventoryHostGroup create(String key, Collection<String> hosts) {
        return InventoryHostGroup.builder()
            .key(key)
            .value(InventoryUtils.getHostsWithSsh(hosts, sourceSshSettings))
            .build();
    }
}
