/*
 * Describes an inventory host group holding every source cluster host except the source server's
 * own host. The host to exclude is read once at construction, while the host list is read from the
 * cluster each time the supplier is called. Because the service is null, InventoryHostGroupFactory
 * fills this group whatever services the cluster has.
 */
package com.wellerix.migration.cma.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class SourceClientsOnlyHostGroupDescriptor implements InventoryHostGroupDescriptor {

    private final String key;
    private final SourceCluster sourceCluster;
    final String targetServerHost;

    public SourceClientsOnlyHostGroupDescriptor(String key, SourceCluster sourceCluster) {
        this.key = key;
        this.sourceCluster = sourceCluster;
        // Captured once here and not trimmed, while the cluster host names it is compared against
        // are trimmed first.
        this.targetServerHost = sourceCluster.getSourceServer().getHost();
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        return this::getCmHostsWithoutTargetServer;
    }

    private List<String> getCmHostsWithoutTargetServer() {
        // Each name is trimmed before the comparison, so " srv1 " is dropped when the server host
        // is "srv1"; a cluster with no hosts yields an empty list, which InventoryUtils turns into
        // an empty group value.
        return sourceCluster.getHosts()
                .stream()
                .map(SourceClusterHost::getHostName)
                .map(String::trim)
                .filter(host -> !Objects.equals(targetServerHost, host))
                .collect(Collectors.toList());
    }
}
