/*
 * Describes the ambari_server inventory group as the single host of the given Ambari server. Its
 * null service means InventoryHostGroupFactory fills the group whatever services the cluster has.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class AmbariServerHostGroupDescriptor implements InventoryHostGroupDescriptor {
    private final AmbariServer ambariServer;

    public AmbariServerHostGroupDescriptor(AmbariServer ambariServer) {
        this.ambariServer = ambariServer;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public String getKey() {
        return "ambari_server";
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The host is read each time the supplier runs, not when the descriptor is built.
        return () -> Collections.singletonList(this.ambariServer.getHost());
    }
}
