/*
 * Describes an inventory host group that contains only the source server's host and is not bound
 * to any service.
 */
package com.wellerix.migration.cma.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class SourceServerHostGroupDescriptor implements InventoryHostGroupDescriptor {

    private final String key;
    private final SourceServer sourceServer;

    public SourceServerHostGroupDescriptor(String key, SourceServer sourceServer) {
        this.key = key;
        this.sourceServer = sourceServer;
    }

    @Override
    public String getService() {
        // A null service makes InventoryHostGroupFactory include the host whatever services the
        // cluster has.
        return null;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The host is read each time the supplier is called, and the singleton list becomes one
        // inventory line with the ssh settings appended.
        return () -> Collections.singletonList(sourceServer.getHost());
    }
}
