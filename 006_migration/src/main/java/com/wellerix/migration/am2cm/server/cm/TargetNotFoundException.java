/*
 * Signals, as a NotFoundException, that no target exists for a server and cluster id pair. For
 * server 3 and cluster c1 the message reads "Target (targetServerId: 3, clusterId: c1) not
 * found!", optionally with a cause.
 */
package com.wellerix.migration.am2cm.server.cm;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetNotFoundException extends NotFoundException {

    public TargetNotFoundException() {
        super("Target not found!!");
    }

    public TargetNotFoundException(final Long targetServerId, final String clusterId) {
        super(String.format("Target (targetServerId: %s, clusterId: %s) not found!", targetServerId, clusterId));
    }

    public TargetNotFoundException(final Long targetServerId, final String clusterId, final Throwable e) {
        super(String.format("Target (targetServerId: %s, clusterId: %s) not found!", targetServerId, clusterId), e);
    }
}
