/*
 * Exception raised when a target cluster cannot be found, optionally naming the target server id
 * and cluster id in its message and keeping the underlying cause.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetClusterNotFoundException extends NotFoundException {

    public TargetClusterNotFoundException() {
        super("Target cluster not found!!");
    }

    public TargetClusterNotFoundException(Long targetServerId, String clusterId) {
        super(String.format("Target cluster (targetServerId: %s, clusterId: %s) not found!", targetServerId, clusterId));
    }

    /**
     * Same message as the two-argument form, but also keeps the cause so the original failure is
     * not lost.
     */
    public TargetClusterNotFoundException(Long targetServerId, String clusterId, Throwable e) {
        super(String.format("Target cluster (targetServerId: %s, clusterId: %s) not found!", targetServerId, clusterId), e);
    }

}
