/*
 * Describes an inventory host group that contains only the target server's host and is not bound
 * to any service.
 */
package com.wellerix.migration.cma.commons.ansible.inventories.descriptors;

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
        // The host is read when the supplier is called, not at construction, and the singleton
        // list becomes one inventory line with the ssh settings appended.
        return () -> Collections.singletonList(targetServer.getHost());
    }
}
