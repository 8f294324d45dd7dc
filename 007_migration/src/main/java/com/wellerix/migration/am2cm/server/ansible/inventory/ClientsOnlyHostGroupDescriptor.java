/*
 * Describes the clients_only inventory group: every CM cluster host except the CM server host. The
 * server host is read once in the constructor, while the cluster host list is read again each time
 * the supplier runs. The null service means InventoryHostGroupFactory always fills this group.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterHost;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ClientsOnlyHostGroupDescriptor implements InventoryHostGroupDescriptor {
    private final CmCluster cmCluster;
    /**
     * Captured as returned by the server, without trimming, and compared as is against each
     * trimmed cluster host name.
     */
    final String cmServerHost;

    public ClientsOnlyHostGroupDescriptor(CmCluster cmCluster) {
        this.cmCluster = cmCluster;
        // If getCmServer() returns null, this dereference throws NullPointerException during
        // construction.
        this.cmServerHost = this.cmCluster.getCmServer().getHost();
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public String getKey() {
        return "clients_only";
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        return this::getCmHostsWithoutCmServer;
    }

    /**
     * Returns every CM cluster host except the server host. Names are compared after trimming, so
     * " h1 " matches "h1" and is left out of the list.
     */
    private List<String> getCmHostsWithoutCmServer() {
        // Order follows the cluster's host list, and duplicate host names stay in the result; an
        // empty host list gives an empty list.
        return this.cmCluster.getHosts().stream()
                .map(CmClusterHost::getHostName)
                .map(String::trim)
                .filter(host -> !Objects.equals(cmServerHost, host))
                .collect(Collectors.toList());
    }
}
