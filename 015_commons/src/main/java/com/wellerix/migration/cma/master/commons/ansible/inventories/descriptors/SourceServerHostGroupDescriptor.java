/*
 * Describes a source host group holding just the given server's host.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories.descriptors;

import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * Host group descriptor representing source server.
 */
public class SourceServerHostGroupDescriptor implements InventoryHostGroupDescriptor {

    private final String key;
    private final Server server;

    public SourceServerHostGroupDescriptor(String key, Server server) {
        this.key = key;
        this.server = server;
    }

    @Override
    public String getService() {
        // No service, so the factory always fills this group with the source SSH settings.
        return null;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The host is read on each supplier call, not when the descriptor is built.
        return () -> Collections.singletonList(server.getHost());
    }
}
