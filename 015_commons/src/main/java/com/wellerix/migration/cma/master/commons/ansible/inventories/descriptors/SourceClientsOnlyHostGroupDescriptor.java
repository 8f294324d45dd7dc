/*
 * Describes a source host group holding the cluster's hosts as chosen by
 * HostUtils.getClusterHostsOnly, with no service and the default SOURCE side.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.utils.HostUtils;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class SourceClientsOnlyHostGroupDescriptor implements InventoryHostGroupDescriptor {
    private final String key;
    private final Cluster cluster;
    final String sourceServerHost;

    public SourceClientsOnlyHostGroupDescriptor(String key, Cluster cluster) {
        this.key = key;
        this.cluster = cluster;
        // The server is dereferenced here, so a cluster without a server fails at construction
        // rather than at lookup.
        this.sourceServerHost = cluster.getServer().getHost();
    }

    @Override
    public String getService() {
        // No service, so InventoryHostGroupFactory always fills this group.
        return null;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // Hosts are looked up when the supplier is called, so they reflect the cluster state at
        // that moment.
        return this::getHostsWithoutServer;
    }

    private List<String> getHostsWithoutServer() {
        return HostUtils.getClusterHostsOnly(cluster);
    }
}
