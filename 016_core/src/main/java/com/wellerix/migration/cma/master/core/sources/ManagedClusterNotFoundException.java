/*
 * Builds the not-found error for a ManagedCluster, with a message naming whichever lookup key was
 * used: none, a server id, a server id with a cluster id, or a view id.
 */
package com.wellerix.migration.cma.master.core.sources;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ManagedClusterNotFoundException extends NotFoundException {

    public ManagedClusterNotFoundException() {
        super("ManagedCluster not found!!");
    }

    public ManagedClusterNotFoundException(Long serverId) {
        super("ManagedCluster not found with serverId %d!".formatted(serverId));
    }

    public ManagedClusterNotFoundException(Long serverId, String clusterId) {
        super("ManagedCluster (serverId: %d, clusterId: %s) not found!".formatted(serverId, clusterId));
    }

    /**
     * Takes a String, so this is the overload for a view id; the server id overloads take a Long.
     */
    public ManagedClusterNotFoundException(String viewId) {
        super("ManagedCluster not found with viewId %s!".formatted(viewId));
    }

}
