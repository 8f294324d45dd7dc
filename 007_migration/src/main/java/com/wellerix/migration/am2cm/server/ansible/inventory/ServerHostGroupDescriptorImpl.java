/*
 * Describes the server inventory group as the single host of the CM server. Its null service means
 * InventoryHostGroupFactory fills this group whatever services the cluster has.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.cm.servers.CmServer;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class ServerHostGroupDescriptorImpl implements InventoryHostGroupDescriptor {
    private final CmServer cmServer;

    public ServerHostGroupDescriptorImpl(CmServer cmServer) {
        this.cmServer = cmServer;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public String getKey() {
        return "server";
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The host is read each time the supplier runs, not when the descriptor is built.
        return () -> Collections.singletonList(cmServer.getHost());
    }
}
