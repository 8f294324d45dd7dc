/*
 * Signals that a CM cluster lookup found nothing. CmClusterService.getCmCluster throws the
 * two-argument form when no row matches the pair of server id and cluster id.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import static java.lang.String.format;

import com.wellerix.migration.am2cm.server.core.exceptions.NotFoundException;

public class CmClusterNotFoundException extends NotFoundException {
    public CmClusterNotFoundException() {
        super("Cm cluster not found!!");
    }

    public CmClusterNotFoundException(Long cmServerId, String clusterId) {
        super(format("Cm cluster (cmServerId: %s, clusterId: %s) not found!", cmServerId, clusterId));
    }

    /**
     * The message matches the two-argument form, and the cause is kept for callers that wrap a
     * lower-level failure.
     */
    public CmClusterNotFoundException(Long cmServerId, String clusterId, Throwable e) {
        super(format("Cm cluster (cmServerId: %s, clusterId: %s) not found!", cmServerId, clusterId), e);
    }
}
