/*
 * Not-found error for a target cluster whose message can name the target server id and cluster id,
 * with an optional underlying cause.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetClusterNotFoundException extends NotFoundException {

    public TargetClusterNotFoundException() {
        super("Target cluster not found!!");
    }

    public TargetClusterNotFoundException( Long targetServerId, String clusterId ) {
        super("Target cluster (targetServerId: %s, clusterId: %s) not found!".formatted(targetServerId, clusterId));
    }
    /**
     * Same message as the two-argument form, with the lower-level failure kept as the cause.
     */
    public TargetClusterNotFoundException( Long targetServerId, String clusterId , Throwable e) {
        super("Target cluster (targetServerId: %s, clusterId: %s) not found!".formatted(targetServerId, clusterId), e);
    }
}
