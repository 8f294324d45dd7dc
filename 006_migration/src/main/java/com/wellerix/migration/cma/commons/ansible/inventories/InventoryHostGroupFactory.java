package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Responsible for generating inventory host group objects.
 */
public class InventoryHostGroupFactory {

    /**
     * Services present on the cluster. A group bound to a service that is not in this set gets an
     * empty value.
     */
    private final Set<String> clusterServices;

    // Settings to be added after the host to enable ssh
    private final String sshSettings;

    public InventoryHostGroupFactory(Set<String> clusterServices, String sshSettings) {
        this.clusterServices = clusterServices;
        this.sshSettings = sshSettings;
    }

    public InventoryHostGroup create(InventoryHostGroupDescriptor inventoryHostGroupDescriptor) {
        return create(
                inventoryHostGroupDescriptor.getKey(),
                inventoryHostGroupDescriptor.getService(),
                inventoryHostGroupDescriptor.getHostSupplier()
        );
    }

    /**
     * The host supplier runs only when the group is kept, so host lookups are skipped for absent
     * services. A skipped group is still built, with its key and an empty value.
     */
    public InventoryHostGroup create(String key, String service, Supplier<Collection<String>> hostNames) {
        String hostsWithSSh = "";
        // only return hosts to the inventory host group when:
        // - the group is not bound to a service, or
        // - the cluster contains the service of the inventory host group
        if (service == null || clusterServices.contains(service)) {
            hostsWithSSh = InventoryUtils.getHostsWithSsh(hostNames.get(), sshSettings);
        }

        return InventoryHostGroup.builder()
                .key(key)
                .value(hostsWithSSh)
                .build();
    }

    /**
     * Value is host
     */
    public InventoryHostGroup create(String key, String host) {
        return create(key, Collections.singleton(host));
    }

    /**
     * Value is newline delimited hosts
     */
    public InventoryHostGroup create(String key, Collection<String> hosts) {
        // Unlike the supplier overload, this never checks a service. The given hosts are always
        // written.
        return InventoryHostGroup.builder()
                .key(key)
                .value(InventoryUtils.getHostsWithSsh(hosts, sshSettings))
                .build();
    }

    public Set<String> getClusterServices() {
        return clusterServices;
    }
}
