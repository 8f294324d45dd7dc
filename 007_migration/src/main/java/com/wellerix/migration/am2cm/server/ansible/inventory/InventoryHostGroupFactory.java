/*
 * Turns descriptors or explicit host lists into InventoryHostGroup key/value pairs, where the
 * value is the host lines joined by newlines, each with the SSH settings appended. The
 * service-gated overloads all lead to create(String, String, Supplier), which calls the supplier
 * only when the service is null or is in clusterServices. Otherwise the group keeps its key but
 * gets an empty value. The overloads that take host names directly skip this gate.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Supplier;

public class InventoryHostGroupFactory {
    private final Set<String> clusterServices;
    /**
     * Appended directly after each trimmed host name; no separator is added between them.
     */
    private final String sshSettings;


    public InventoryHostGroupFactory(Set<String> clusterServices, String sshSettings) {
        this.clusterServices = clusterServices;
        this.sshSettings = sshSettings;
    }

    public InventoryHostGroup create(InventoryHostGroupDescriptor descriptor) {
        return create(descriptor.getKey(), descriptor.getService(), descriptor.getHostSupplier());
    }

    public InventoryHostGroup create(String key, AmbariServices ambariService, Supplier<Collection<String>> hostNames) {
        return create(key, ambariService.name(), hostNames);
    }

    public InventoryHostGroup create(String key, String service, Supplier<Collection<String>> hostNames) {
        String hostsWithSSh = "";

        // Example: with clusterServices {HDFS} and service RANGER, the supplier is never called,
        // so no Ambari query is made and the value stays "".
        if (service == null || clusterServices.contains(service)) {
            hostsWithSSh = InventoryUtils.getHostsWithSsh(hostNames.get(), sshSettings);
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
     * Not gated by service. A null collection throws NullPointerException, because InventoryUtils
     * streams it.
     */
    public InventoryHostGroup create(String key, Collection<String> hosts) {
        return InventoryHostGroup.builder()
                .key(key)
                .value(InventoryUtils.getHostsWithSsh(hosts, sshSettings))
                .build();
    }

    public Set<String> getClusterServices() {
        return clusterServices;
    }
}
